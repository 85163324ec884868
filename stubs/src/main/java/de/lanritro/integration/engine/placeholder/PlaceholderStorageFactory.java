// Stand-in for the host server: global placeholders from the settings: placeholder.<group>.<key>=<Type>:<value>
// (a value without "<Type>:" is a String). The keys come from the settings file and from system properties; each
// value is read through ServerSettings, so a system property overrides the file.
package de.lanritro.integration.engine.placeholder;

import de.lanritro.integration.server.ServerSettings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class PlaceholderStorageFactory {

	private static final String PREFIX = "placeholder.";

	private PlaceholderStorageFactory() {
	}

	public static PlaceholderStorage get() {
		return PlaceholderStorageFactory::readSettings;
	}

	private static Map<String, Collection<PlaceholderStorage.Placeholder>> readSettings()
		throws PlaceholderStorage.PlaceholderStorageException {
		Set<String> keys = new TreeSet<>(System.getProperties().stringPropertyNames());
		// the same file ServerSettings reads
		Path file = Paths.get(System.getProperty("x4.settings", "stubs/x4server.properties"));
		if (Files.isRegularFile(file)) {
			Properties properties = new Properties();
			try (InputStream in = Files.newInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new PlaceholderStorage.PlaceholderStorageException("Cannot read " + file, e);
			}
			keys.addAll(properties.stringPropertyNames());
		}
		Map<String, Collection<PlaceholderStorage.Placeholder>> all = new TreeMap<>();
		for (String key : keys) {
			int dot = key.indexOf('.', PREFIX.length());
			if (!key.startsWith(PREFIX) || dot < 0) {
				continue;
			}
			String value = ServerSettings.get(key);
			int colon = value.indexOf(':');
			String type = colon < 0 ? "String" : value.substring(0, colon);
			all.computeIfAbsent(key.substring(PREFIX.length(), dot), g -> new ArrayList<>())
				.add(new PlaceholderStorage.Placeholder(key.substring(dot + 1), type, colon < 0 ? value : value.substring(colon + 1)));
		}
		return all;
	}
}
