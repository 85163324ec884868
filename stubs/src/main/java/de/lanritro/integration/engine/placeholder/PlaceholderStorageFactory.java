// Stand-in for the host server: global placeholders from the settings: placeholder.<group>.<key>=<Type>:<value>
// (a value without "<Type>:" is a String), read through ServerSettings, so a system property overrides the file.
package de.lanritro.integration.engine.placeholder;

import de.lanritro.integration.server.ServerSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public final class PlaceholderStorageFactory {

	private static final String PREFIX = "placeholder.";

	private PlaceholderStorageFactory() {
	}

	public static PlaceholderStorage get() {
		return PlaceholderStorageFactory::readSettings;
	}

	private static Map<String, Collection<PlaceholderStorage.Placeholder>> readSettings() {
		Map<String, Collection<PlaceholderStorage.Placeholder>> all = new TreeMap<>();
		for (String key : ServerSettings.keys()) {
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
