// Stand-in for the host server: keeps a FileModelRegistry current with the repository. It is a repository listener
// and a bootstrap listener: serverStarted adds it to RepositoryRegistry; write, import and copy register the
// (target) file, delete unregisters it, move unregisters the source and registers the target; a copy gets new
// object identifiers for its target (FileModelController.updateObjectIdentifier in beforeCopy); projectUpdated
// (BPM and LEGACY_BPM projects) and licenseLoaded scan. Only files for which isFileTypeForRegistry holds count.
package de.lanritro.x4.server.repository.registry;

import de.lanritro.x4.server.bootstrap.BootstrapListener;
import de.lanritro.x4.server.exceptions.RepositoryException;
import de.lanritro.x4.server.project.repository.InputStreamProcessing;
import de.lanritro.x4.server.project.repository.Repository;
import de.lanritro.x4.server.project.repository.RepositoryListenerAdapter;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.ProjectType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileRegistryRepositoryListener<T> extends RepositoryListenerAdapter implements BootstrapListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileRegistryRepositoryListener.class);

	protected final FileModelRegistry<T> registry;
	protected final FileModelController<T> controller;

	protected FileRegistryRepositoryListener(FileModelRegistry<T> registry, FileModelController<T> controller) {
		this.registry = registry;
		this.controller = controller;
	}

	protected abstract boolean isFileTypeForRegistry(RepositoryPath path);

	@Override
	public void afterWrite(RepositoryPath path, boolean existingFile) {
		register(path);
	}

	@Override
	public InputStreamProcessing beforeImport(RepositoryPath path, InputStream inputStream) {
		return InputStreamProcessing.newInputStream(inputStream);
	}

	@Override
	public void afterImport(RepositoryPath path) {
		register(path);
	}

	@Override
	public InputStreamProcessing beforeCopy(RepositoryPath source, RepositoryPath target, InputStream inputStream) {
		if (isFileTypeForRegistry(source) && isFileTypeForRegistry(target)) {
			byte[] content = copyToByteArrayInputStream(inputStream);
			try {
				return InputStreamProcessing.newInputStream(controller.marshal(controller.updateObjectIdentifier(target, controller.unmarshal(new ByteArrayInputStream(content)))));
			} catch (RuntimeException e) {
				LOGGER.error("Cannot give the copy {} new identifiers", target, e);
				return InputStreamProcessing.newInputStream(new ByteArrayInputStream(content));
			}
		}
		return InputStreamProcessing.newInputStream(inputStream);
	}

	@Override
	public void afterCopy(RepositoryPath source, RepositoryPath target) {
		register(target);
	}

	@Override
	public InputStreamProcessing beforeMove(RepositoryPath source, RepositoryPath target, InputStream inputStream) {
		return InputStreamProcessing.newInputStream(inputStream);
	}

	@Override
	public void afterMove(RepositoryPath source, RepositoryPath target) {
		if (isFileTypeForRegistry(source)) {
			registry.unregister(source);
		}
		register(target);
	}

	@Override
	public void afterDelete(RepositoryPath path, Project project) {
		if (isFileTypeForRegistry(path)) {
			registry.unregister(path);
		}
	}

	@Override
	public void projectUpdated(Project project) {
		if (project.getProjectType() == ProjectType.BPM || project.getProjectType() == ProjectType.LEGACY_BPM) {
			try {
				registry.scanAndRegister(project);
			} catch (RuntimeException e) {
				LOGGER.error("Cannot scan project {}", project, e);
			}
		}
	}

	@Override
	public void serverStarted() {
		RepositoryRegistry.getInstance().addListener(this);
	}

	@Override
	public void serverShutdown() {
	}

	@Override
	public void licenseLoaded() {
		registry.scanAndRegister();
	}

	protected Repository getRepository(RepositoryPath path) {
		return RepositoryRegistry.getInstance().getRepository(path.getRepository());
	}

	protected Project getProject(RepositoryPath path) {
		return getRepository(path).getProjectExplorer(path.getProject()).getProject();
	}

	/** Reads the stream to its end and closes it. */
	protected byte[] copyToByteArrayInputStream(InputStream inputStream) {
		try (InputStream in = inputStream) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new RepositoryException(e.getMessage(), e);
		}
	}

	private void register(RepositoryPath path) {
		if (isFileTypeForRegistry(path)) {
			try (InputStream in = getRepository(path).read(path)) {
				registry.register(path, controller.unmarshal(in));
			} catch (IOException | RuntimeException e) {
				LOGGER.error("Cannot register {}", path, e);
			}
		}
	}
}
