// Stand-in for the host server: a project folder <repository.dir>/<repository>/<project>; its type comes from the
// one-line marker file ".projecttype" (BPM, LEGACY_BPM or ESB; BPM when absent).
package de.lanritro.x4.server.shared.project.beans;

import de.lanritro.x4.server.project.repository.Repository;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class Project {

	public static final String PROJECT_TYPE_MARKER = ".projecttype";

	private final String repository;
	private final String name;

	public Project(String repository, String name) {
		this.repository = repository;
		this.name = name;
	}

	public String getRepository() {
		return repository;
	}

	public String getName() {
		return name;
	}

	public ProjectType getProjectType() {
		Path marker = repository().getProjectFolder(name).resolve(PROJECT_TYPE_MARKER);
		try {
			return Files.isRegularFile(marker)
					? ProjectType.valueOf(new String(Files.readAllBytes(marker), StandardCharsets.UTF_8).trim())
					: ProjectType.BPM;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Every file and empty folder of the project. */
	public List<RepositoryPath> getAllFilesAndEmptyDirectories() {
		return repository().list(new RepositoryPath(repository, name, true, Collections.emptyList()));
	}

	/** root itself (if it exists) and all files and empty folders below it, children of a file included. */
	public List<RepositoryPath> getAllFilesAndEmptyDirectories(RepositoryPath root) {
		return repository().list(root);
	}

	private Repository repository() {
		return RepositoryRegistry.getInstance().getRepository(repository);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Project && repository.equals(((Project) o).repository) && name.equals(((Project) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(repository, name);
	}

	@Override
	public String toString() {
		return repository + "/" + name;
	}
}
