// Stand-in for the host server: reads and writes the model of one kind of repository file.
package de.lanritro.x4.server.repository.registry;

import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.InputStream;

public interface FileModelController<M> {

	M unmarshal(InputStream inputStream);

	InputStream marshal(M model);

	/** Gives the model the identifiers of a new file at path (in place) and returns it. */
	M updateObjectIdentifier(RepositoryPath path, M model);
}
