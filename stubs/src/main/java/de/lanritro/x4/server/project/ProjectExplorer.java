// Stand-in for the host server: the view of one project that adapters get in init().
package de.lanritro.x4.server.project;

import de.lanritro.x4.server.shared.project.beans.Project;

public interface ProjectExplorer {

	Project getProject();
}
