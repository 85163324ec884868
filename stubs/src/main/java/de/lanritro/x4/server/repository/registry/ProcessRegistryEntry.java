// Stand-in for the host server: a process file and its UUID (the root element's id attribute).
package de.lanritro.x4.server.repository.registry;

import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.util.Optional;
import java.util.UUID;

public class ProcessRegistryEntry {

	private final RepositoryPath processRepositoryPath;
	private final UUID processUuid;

	public ProcessRegistryEntry(RepositoryPath processRepositoryPath, UUID processUuid) {
		this.processRepositoryPath = processRepositoryPath;
		this.processUuid = processUuid;
	}

	public UUID getProcessUuid() {
		return processUuid;
	}

	/** The domainmodel file directly below the process, as the repository holds it now. */
	public Optional<RepositoryPath> getDomainModelRepositoryPath() {
		return RepositoryRegistry.getInstance().getRepository(processRepositoryPath.getRepository())
				.getProjectExplorer(processRepositoryPath.getProject()).getProject()
				.getAllFilesAndEmptyDirectories(processRepositoryPath).stream()
				.filter(p -> p.getFileType() == FileType.domainmodel)
				.filter(p -> p.getParentFile().map(processRepositoryPath::equals).orElse(false))
				.findFirst();
	}
}
