// Stand-in for the host server: a user of the users file (ServerSettings users.file).
package de.lanritro.x4.auth.api;

import java.util.Collections;
import java.util.List;

public class User {

	private final String loginName;
	private final String password;
	private final String firstName;
	private final String lastName;
	private final List<String> groups;

	User(String loginName, String password, String firstName, String lastName, List<String> groups) {
		this.loginName = loginName;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.groups = Collections.unmodifiableList(groups);
	}

	public String getLoginName() {
		return loginName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public List<String> getGroups() {
		return groups;
	}

	boolean hasPassword(String candidate) {
		return password.equals(candidate);
	}

	@Override
	public String toString() {
		return loginName;
	}
}
