// Stand-in for the host server: the user signed in on the current thread.
package de.lanritro.x4.auth.api;

import java.util.Collections;
import java.util.List;

public class AuthenticatedUser {

	private final String username;
	private final List<String> associatedGroups;

	public AuthenticatedUser(String username, List<String> associatedGroups) {
		this.username = username;
		this.associatedGroups = Collections.unmodifiableList(associatedGroups);
	}

	public String getUsername() {
		return username;
	}

	public List<String> getAssociatedGroups() {
		return associatedGroups;
	}

	@Override
	public String toString() {
		return username + " " + associatedGroups;
	}
}
