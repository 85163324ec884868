// Stand-in for the host server: the projects of all repositories below <repository.dir>.
package de.lanritro.x4.server.project.repository;

import de.lanritro.x4.server.shared.project.beans.ProjectType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class Projects {

	private Projects() {
	}

	public static List<InternalProjectExplorer> getProjects(EnumSet<ProjectType> projectTypes) {
		List<InternalProjectExplorer> result = new ArrayList<>();
		for (Repository repository : RepositoryRegistry.getInstance().getRepositories()) {
			for (InternalProjectExplorer explorer : repository.getProjectExplorers()) {
				if (projectTypes.contains(explorer.getProject().getProjectType())) {
					result.add(explorer);
				}
			}
		}
		return result;
	}
}
