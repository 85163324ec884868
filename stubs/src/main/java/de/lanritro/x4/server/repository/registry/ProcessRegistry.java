// Stand-in for the host server: the process files (FileType bpm and process) by path and by process UUID, the
// UUID being the root element's id attribute. RepositoryRegistry always has it as its first listener, so it follows
// every repository change and every reported project (projectUpdated rescans that project).
package de.lanritro.x4.server.repository.registry;

import de.lanritro.x4.server.project.repository.RepositoryListenerAdapter;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;
import de.lanritro.x4.server.shared.xml.XmlTools;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessRegistry extends RepositoryListenerAdapter {

	public static final ProcessRegistry INSTANCE = new ProcessRegistry();

	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessRegistry.class);

	private final Map<RepositoryPath, ProcessRegistryEntry> byPath = new HashMap<>();
	private final Map<UUID, ProcessRegistryEntry> byUuid = new HashMap<>();
	private final XmlTools xmlTools = new XmlTools();

	private ProcessRegistry() {
	}

	public synchronized Optional<ProcessRegistryEntry> getProcessRegistryEntry(RepositoryPath path) {
		return Optional.ofNullable(byPath.get(path));
	}

	public synchronized Optional<ProcessRegistryEntry> getProcessRegistryEntryByProcessUuid(UUID processUuid) {
		return Optional.ofNullable(byUuid.get(processUuid));
	}

	public Optional<UUID> getProcessUuid(RepositoryPath path) {
		return getProcessRegistryEntry(path).map(ProcessRegistryEntry::getProcessUuid);
	}

	@Override
	public void afterWrite(RepositoryPath path, boolean existingFile) {
		update(path);
	}

	@Override
	public void afterImport(RepositoryPath path) {
		update(path);
	}

	@Override
	public void afterCopy(RepositoryPath source, RepositoryPath target) {
		update(target);
	}

	@Override
	public void afterMove(RepositoryPath source, RepositoryPath target) {
		remove(source);
		update(target);
	}

	@Override
	public void afterDelete(RepositoryPath path, Project project) {
		remove(path);
	}

	@Override
	public synchronized void projectUpdated(Project project) {
		for (RepositoryPath path : byPath.keySet().toArray(new RepositoryPath[0])) {
			if (path.getRepository().equals(project.getRepository()) && path.getProject().equals(project.getName())) {
				remove(path);
			}
		}
		project.getAllFilesAndEmptyDirectories().forEach(this::update);
	}

	private synchronized void update(RepositoryPath path) {
		if (!path.getFileType().isProcess() || path.isDirectory()) {
			return;
		}
		remove(path);
		try (InputStream in = RepositoryRegistry.getInstance().getRepository(path.getRepository()).read(path)) {
			String id = xmlTools.readFrom(in).getDocumentElement().getAttribute("id");
			ProcessRegistryEntry entry = new ProcessRegistryEntry(path, UUID.fromString(id));
			byPath.put(path, entry);
			byUuid.put(entry.getProcessUuid(), entry);
		} catch (Exception e) {
			LOGGER.debug("Process {} has no UUID in its root element's id attribute: {}", path, e.toString());
		}
	}

	private synchronized void remove(RepositoryPath path) {
		ProcessRegistryEntry entry = byPath.remove(path);
		if (entry != null && byUuid.remove(entry.getProcessUuid(), entry)) {
			// another file with the same UUID (e.g. the source of a copy) is found by it again
			byPath.values().stream().filter(e -> e.getProcessUuid().equals(entry.getProcessUuid())).findFirst()
					.ifPresent(e -> byUuid.put(e.getProcessUuid(), e));
		}
	}
}
