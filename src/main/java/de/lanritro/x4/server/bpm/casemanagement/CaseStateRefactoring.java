/*
 * Binds the UUID refactoring to CaseState collections; the superclass does all the reading,
 * matching and writing, and this subclass only picks the line matcher.
 */
package de.lanritro.x4.server.bpm.casemanagement;

import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Replaces references to case states in repository files.
 */
public class CaseStateRefactoring extends RepositoryCaseModelRefactoring<CaseState> {

	public CaseStateRefactoring(List<RepositoryPath> filesToLookup, Collection<CaseState> sourceModel, Collection<CaseState> targetModel,
			Function<RepositoryPath, InputStream> repositoryReadFunction, BiConsumer<RepositoryPath, InputStream> repositoryWriteFunction) {
		super(filesToLookup, sourceModel, targetModel, repositoryReadFunction, repositoryWriteFunction);
	}

	/**
	 * The return type names the inner CaseStateLineMatcher of the superclass; it is created on
	 * this instance, which as an inner class it needs.
	 */
	@Override
	protected RepositoryCaseModelRefactoring<CaseState>.CaseStateLineMatcher createLineMatcher() {
		return new CaseStateLineMatcher();
	}
	

}
