/*
 * Connects domain-model files to the shared case-model listener. It binds the base class to the
 * domain-model registry singleton, limits handling to domainmodel paths, and supplies the
 * refactoring task the base class runs after a copy or import.
 */
package de.lanritro.x4.server.bpm.casemanagement.repositorylistener;

import de.lanritro.x4.server.bpm.casemanagement.CaseDomainModelRefactoring;
import de.lanritro.x4.server.bpm.casemanagement.RepositoryCaseModelRefactoring;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseDomainModelRegistry;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseCategories;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CaseDomainModelRepositoryListener extends CaseModelRegistryRepositoryListener<CaseCategories, CaseFeature> {
  
  public CaseDomainModelRepositoryListener() {
    // The same singleton is passed up as both registry and controller.
    super(CaseDomainModelRegistry.INSTANCE);
  }
  
  @Override
  protected boolean isFileTypeForRegistry(RepositoryPath path) {
    // Paths of other types still reach the base handlers but skip the case-model refactoring.
    return FileType.domainmodel == path.getFileType();
  }
  
  @Override
  protected RepositoryCaseModelRefactoring<CaseFeature> createRefactoringTask(List<RepositoryPath> filesToLookup,
          Collection<CaseFeature> sourceModel, Collection<CaseFeature> targetModel,
          Function<RepositoryPath, InputStream> repositoryReadFunction,
          BiConsumer<RepositoryPath, InputStream> repositoryWriteFunction) {
    // The base class calls update() on this task straight away, over every file under the parent
    // root process.
    return new CaseDomainModelRefactoring(filesToLookup, sourceModel, targetModel, repositoryReadFunction,
            repositoryWriteFunction);
  }
}
