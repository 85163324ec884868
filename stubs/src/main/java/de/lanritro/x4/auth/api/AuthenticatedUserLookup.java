// Stand-in for the host server: the authenticated user is held per thread. The stand-in server's
// HTTP filter sets it for a request and clears it afterwards; tests and the engine set it to act as a user.
package de.lanritro.x4.auth.api;

import java.util.Optional;

public class AuthenticatedUserLookup {

	private static final ThreadLocal<AuthenticatedUser> CURRENT = new ThreadLocal<>();

	/**
	 * Sets the user of the current thread; {@code null} clears it.
	 */
	public static void setAuthenticatedUser(AuthenticatedUser user) {
		if (user == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(user);
		}
	}

	public Optional<AuthenticatedUser> getAutheticatedUser() {
		return Optional.ofNullable(CURRENT.get());
	}

	public AuthenticatedUser getAuthenticatedUserOrThrow() {
		return getAutheticatedUser()
				.orElseThrow(() -> new IllegalStateException("No user is authenticated on this thread"));
	}
}
