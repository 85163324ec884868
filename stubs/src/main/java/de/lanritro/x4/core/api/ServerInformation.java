// Stand-in for the host server: facts about the machine the server runs on.
package de.lanritro.x4.core.api;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class ServerInformation {

	private ServerInformation() {
	}

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}
}
