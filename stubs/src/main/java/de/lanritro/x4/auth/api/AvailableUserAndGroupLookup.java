// Stand-in for the host server: the users and groups of the users file (ServerSettings users.file, default
// stubs/users.properties), one user a line: <login>=<password>;<first>;<last>;<group1>,<group2>
// The file is read on every call, so edits show at once. This is a sign-in stand-in, not a security feature.
package de.lanritro.x4.auth.api;

import de.lanritro.integration.server.ServerSettings;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

public class AvailableUserAndGroupLookup {

	public Optional<User> findUserByLoginName(String loginName) {
		return getAllUsers().stream().filter(u -> u.getLoginName().equals(loginName)).findFirst();
	}

	/**
	 * The user with this login name and password, used by the stand-in server's HTTP Basic filter.
	 */
	public Optional<User> findUserByCredentials(String loginName, String password) {
		return findUserByLoginName(loginName).filter(u -> u.hasPassword(password));
	}

	/**
	 * All users, ordered by login name.
	 */
	public List<User> getAllUsers() {
		Properties lines = readUsersFile();
		List<User> users = new ArrayList<>();
		for (String login : lines.stringPropertyNames()) {
			String[] fields = Arrays.copyOf(lines.getProperty(login).split(";", -1), 4);
			List<String> groups = fields[3] == null ? new ArrayList<>()
					: Arrays.stream(fields[3].split(",")).map(String::trim).filter(g -> !g.isEmpty())
							.collect(Collectors.toList());
			users.add(new User(login.trim(), Objects.toString(fields[0], ""), Objects.toString(fields[1], "").trim(),
					Objects.toString(fields[2], "").trim(), groups));
		}
		users.sort(Comparator.comparing(User::getLoginName));
		return users;
	}

	/**
	 * All groups any user belongs to, ordered by name.
	 */
	public List<String> getAllGroups() {
		return getAllUsers().stream().flatMap(u -> u.getGroups().stream()).distinct().sorted()
				.collect(Collectors.toList());
	}

	private static Properties readUsersFile() {
		Path file = Paths.get(ServerSettings.get("users.file", "stubs/users.properties"));
		Properties lines = new Properties();
		if (Files.isRegularFile(file)) {
			try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				lines.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return lines;
	}
}
