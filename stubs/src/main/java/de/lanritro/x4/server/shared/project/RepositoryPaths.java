// Stand-in for the host server: builds repository paths from the process names the engine uses.
package de.lanritro.x4.server.shared.project;

import de.lanritro.x4.server.shared.project.beans.PathSegments;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.util.List;

public class RepositoryPaths {

	/** processName is "project/seg/.../file" (as Xworkflow.executeAction takes it). */
	public RepositoryPath toRepositoryPath(String userId, String processName) {
		List<String> segments = PathSegments.toPathSegments(processName);
		return new RepositoryPath(userId, segments.get(0), false, segments.subList(1, segments.size()));
	}
}
