// Stand-in for the host server: rewrites the references in the content of one file.
package de.lanritro.x4.server.project.repository.refactoring;

import java.io.InputStream;
import java.util.Optional;

public interface FileAnalyzer<X> {

	/** The rewritten content, or empty when nothing changed. */
	Optional<InputStream> updateReferences(InputStream content, X search, X replaceWith);
}
