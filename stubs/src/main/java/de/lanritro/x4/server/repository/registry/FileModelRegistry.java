// Stand-in for the host server: a registry of the models of one kind of repository file, by path.
package de.lanritro.x4.server.repository.registry;

import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

public interface FileModelRegistry<M> {

	void register(RepositoryPath path, M model);

	void unregister(RepositoryPath path);

	/** Registers the files of every project the registry covers. */
	void scanAndRegister();

	void scanAndRegister(Project project);
}
