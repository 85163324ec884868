// Stand-in for the host server's settings: reads the properties file named by the system property x4.settings
// (default stubs/x4server.properties); a system property of the same name overrides each value.
package de.lanritro.integration.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public final class ServerSettings {

	private static Properties properties;

	private ServerSettings() {
	}

	public static String get(String key) {
		return System.getProperty(key, load().getProperty(key));
	}

	/** The names of all settings: those of the file and the system properties. */
	public static Set<String> keys() {
		Set<String> keys = new TreeSet<>(load().stringPropertyNames());
		keys.addAll(System.getProperties().stringPropertyNames());
		return keys;
	}

	private static synchronized Properties load() {
		if (properties == null) {
			Properties loaded = new Properties();
			Path file = Paths.get(System.getProperty("x4.settings", "stubs/x4server.properties"));
			if (Files.isRegularFile(file)) {
				try (InputStream in = Files.newInputStream(file)) {
					loaded.load(in);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
			properties = loaded;
		}
		return properties;
	}

	public static String get(String key, String defaultValue) {
		String value = get(key);
		return value == null ? defaultValue : value;
	}
}
