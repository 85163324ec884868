// Stand-in for the host server: splits a repository path string into its segments.
package de.lanritro.x4.server.shared.project.beans;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class PathSegments {

	private PathSegments() {
	}

	/** "p/a\b.bpm" -> [p, a, b.bpm]; slashes and backslashes separate, empty segments are dropped. */
	public static List<String> toPathSegments(String path) {
		return Arrays.stream(path.split("[/\\\\]")).filter(s -> !s.isEmpty()).collect(Collectors.toList());
	}
}
