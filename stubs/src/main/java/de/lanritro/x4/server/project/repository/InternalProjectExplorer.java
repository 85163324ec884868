// Stand-in for the host server: access to one project of a repository.
package de.lanritro.x4.server.project.repository;

import de.lanritro.x4.server.project.ProjectExplorer;
import de.lanritro.x4.server.project.ProjectPath;
import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

public class InternalProjectExplorer implements ProjectExplorer {

	private final Repository repository;
	private final Project project;

	public InternalProjectExplorer(Repository repository, String project) {
		this.repository = repository;
		this.project = new Project(repository.getName(), project);
	}

	@Override
	public Project getProject() {
		return project;
	}

	/** Every file and empty folder of the project (as Project.getAllFilesAndEmptyDirectories()). */
	public List<ProjectPath> getProjectContent() {
		return project.getAllFilesAndEmptyDirectories().stream().map(p -> new ProjectPath(p.getSegments()))
				.collect(Collectors.toList());
	}

	public InputStream read(ProjectPath path) {
		return repository.read(new RepositoryPath(repository.getName(), project.getName(), false, path.getSegments()));
	}
}
