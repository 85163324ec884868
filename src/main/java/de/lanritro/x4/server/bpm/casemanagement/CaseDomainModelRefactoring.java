/*
 * Binds the UUID refactoring to the case domain model: CaseFeature collections are searched and
 * replaced, and the matcher used is DomainModelLineMatcher, which reads each feature's UUID
 * through CaseData::getUuid.
 */
package de.lanritro.x4.server.bpm.casemanagement;

import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CaseDomainModelRefactoring extends RepositoryCaseModelRefactoring<CaseFeature> {

	public CaseDomainModelRefactoring(List<RepositoryPath> filesToLookup, Collection<CaseFeature> sourceModel, Collection<CaseFeature> targetModel,
			Function<RepositoryPath, InputStream> repositoryReadFunction, BiConsumer<RepositoryPath, InputStream> repositoryWriteFunction) {
		super(filesToLookup, sourceModel, targetModel, repositoryReadFunction, repositoryWriteFunction);
	}

	/**
	 * Returns a matcher without old UUIDs; one that holds UUIDs is made from it through
	 * withSearch.
	 */
	@Override
	protected DomainModelLineMatcher createLineMatcher() {
		return new DomainModelLineMatcher();
	}

}
