// Stand-in for the host server: the path of a file inside a project (segments below the project folder).
package de.lanritro.x4.server.project;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ProjectPath {

	private final List<String> segments;

	public ProjectPath(List<String> segments) {
		this.segments = Collections.unmodifiableList(segments);
	}

	public List<String> getSegments() {
		return segments;
	}

	public String getFileName() {
		return segments.isEmpty() ? "" : segments.get(segments.size() - 1);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ProjectPath && segments.equals(((ProjectPath) o).segments);
	}

	@Override
	public int hashCode() {
		return Objects.hash(segments);
	}

	@Override
	public String toString() {
		return String.join("/", segments);
	}
}
