// Stand-in for the host server: finds and rewrites references in one line of a file.
package de.lanritro.x4.server.project.repository.refactoring;

public interface LineMatcher<X> {

	/** A matcher that searches for the given references. */
	LineMatcher<X> withSearch(X search);

	boolean find(String line);

	String replace(String line, X replaceWith);
}
