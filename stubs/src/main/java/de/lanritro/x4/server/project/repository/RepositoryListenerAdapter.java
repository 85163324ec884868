// Stand-in for the host server: a repository listener that does nothing.
package de.lanritro.x4.server.project.repository;

import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.InputStream;

public class RepositoryListenerAdapter implements RepositoryListener {

	@Override
	public InputStream beforeWrite(RepositoryPath path, boolean existingFile, InputStream inputStream) {
		return inputStream;
	}

	@Override
	public void afterWrite(RepositoryPath path, boolean existingFile) {
	}

	@Override
	public void afterDelete(RepositoryPath path, Project project) {
	}

	@Override
	public InputStreamProcessing beforeMove(RepositoryPath source, RepositoryPath target, InputStream inputStream) {
		return InputStreamProcessing.noProcessing();
	}

	@Override
	public void afterMove(RepositoryPath source, RepositoryPath target) {
	}

	@Override
	public InputStreamProcessing beforeCopy(RepositoryPath source, RepositoryPath target, InputStream inputStream) {
		return InputStreamProcessing.noProcessing();
	}

	@Override
	public void afterCopy(RepositoryPath source, RepositoryPath target) {
	}

	@Override
	public InputStreamProcessing beforeImport(RepositoryPath path, InputStream inputStream) {
		return InputStreamProcessing.noProcessing();
	}

	@Override
	public void afterImport(RepositoryPath path) {
	}

	@Override
	public void projectUpdated(Project project) {
	}
}
