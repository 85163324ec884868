// Stand-in for the host server: rewrites references in a list of repository files; a file is written back only when
// its content changed; folders are skipped.
package de.lanritro.x4.server.project.repository.refactoring;

import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

public abstract class RepositoryAnalyzer<X> {

	protected void updateReferences(List<RepositoryPath> files, X search, X replaceWith,
			Function<RepositoryPath, InputStream> read, BiConsumer<RepositoryPath, InputStream> write,
			Function<RepositoryPath, FileAnalyzer<X>> analyzerFactory) {
		for (RepositoryPath file : files) {
			if (!file.isDirectory()) {
				Optional<InputStream> updated = analyzerFactory.apply(file).updateReferences(read.apply(file), search, replaceWith);
				updated.ifPresent(content -> write.accept(file, content));
			}
		}
	}
}
