// Stand-in for the host server: listener of repository changes, registered with RepositoryRegistry.addListener.
// beforeX may replace the content, afterX runs after the change. Methods annotated @Asynchronous run off the
// caller's thread (RepositoryRegistry.awaitAsync() waits for them).
package de.lanritro.x4.server.project.repository;

import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface RepositoryListener {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	@interface Asynchronous {
	}

	/** @return the content to write (the given stream when unchanged) */
	InputStream beforeWrite(RepositoryPath path, boolean existingFile, InputStream inputStream);

	void afterWrite(RepositoryPath path, boolean existingFile);

	void afterDelete(RepositoryPath path, Project project);

	InputStreamProcessing beforeMove(RepositoryPath source, RepositoryPath target, InputStream inputStream);

	void afterMove(RepositoryPath source, RepositoryPath target);

	InputStreamProcessing beforeCopy(RepositoryPath source, RepositoryPath target, InputStream inputStream);

	void afterCopy(RepositoryPath source, RepositoryPath target);

	InputStreamProcessing beforeImport(RepositoryPath path, InputStream inputStream);

	void afterImport(RepositoryPath path);

	void projectUpdated(Project project);
}
