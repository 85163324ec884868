// Stand-in for the host server: the address of a file or folder in a repository: repository (the user id),
// project and the segments below the project. A file with a known FileType can hold child files (private files);
// their segments follow the file's own segment, e.g. [a, Main.bpm, states.state] (see Repository for the folder form).
package de.lanritro.x4.server.shared.project.beans;

import de.lanritro.x4.server.project.repository.X4dbUrlStreamHandlerProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class RepositoryPath {

	private final String repository;
	private final String project;
	private final boolean directory;
	private final List<String> segments;

	/** @param directory true for a folder (the listings set it for empty folders) */
	public RepositoryPath(String repository, String project, boolean directory, String... segments) {
		this(repository, project, directory, Arrays.asList(segments));
	}

	public RepositoryPath(String repository, String project, boolean directory, List<String> segments) {
		this.repository = Objects.requireNonNull(repository, "repository");
		this.project = Objects.requireNonNull(project, "project");
		this.directory = directory;
		this.segments = Collections.unmodifiableList(Arrays.asList(segments.toArray(new String[0])));
	}

	public String getRepository() {
		return repository;
	}

	public String getProject() {
		return project;
	}

	public boolean isDirectory() {
		return directory;
	}

	public List<String> getSegments() {
		return segments;
	}

	/** The last segment with its extension (the project name for the project itself). */
	public String getFileName() {
		return segments.isEmpty() ? project : segments.get(segments.size() - 1);
	}

	public FileType getFileType() {
		return directory ? FileType.other : FileType.extractFileType(getFileName());
	}

	/** The file this one is a child of: the parent segment, if that is a file that can hold children. */
	public Optional<RepositoryPath> getParentFile() {
		if (segments.size() < 2 || !FileType.extractFileType(segments.get(segments.size() - 2)).canHoldChildren()) {
			return Optional.empty();
		}
		return Optional.of(subPath(segments.size() - 1));
	}

	/** The outermost process (bpm or process file) this file lives under, not the file itself. */
	public Optional<RepositoryPath> getParentRootProcess() {
		for (int i = 0; i < segments.size() - 1; i++) {
			if (FileType.extractFileType(segments.get(i)).isProcess()) {
				return Optional.of(subPath(i + 1));
			}
		}
		return Optional.empty();
	}

	/** A private file is a child of another file. */
	public boolean isPrivateFile() {
		return getParentFile().isPresent();
	}

	/** "project/seg/seg" */
	public String toRepositoryPathString() {
		return segments.isEmpty() ? project : project + "/" + String.join("/", segments);
	}

	/** x4db:/repository/project/seg/seg; openStream() reads the file from the repository. */
	public URL toX4dbUrl() {
		try {
			return new URL(null, "x4db:/" + repository + "/" + toRepositoryPathString(), X4dbUrlStreamHandlerProvider.HANDLER);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A path with these segments appended. */
	public RepositoryPath resolve(List<String> more, boolean isDirectory) {
		List<String> all = new ArrayList<>(segments);
		all.addAll(more);
		return new RepositoryPath(repository, project, isDirectory, all);
	}

	private RepositoryPath subPath(int length) {
		return new RepositoryPath(repository, project, false, segments.subList(0, length));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RepositoryPath)) {
			return false;
		}
		RepositoryPath other = (RepositoryPath) o;
		return repository.equals(other.repository) && project.equals(other.project) && segments.equals(other.segments);
	}

	@Override
	public int hashCode() {
		return Objects.hash(repository, project, segments);
	}

	@Override
	public String toString() {
		return "x4db:/" + repository + "/" + toRepositoryPathString();
	}
}
