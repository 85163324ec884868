/*
 * Connects case-state files to the shared case-model listener. It binds the base class to the
 * case-state registry singleton, accepts only state paths, and returns the refactoring task that
 * afterCopy and afterImport in the base class build and run.
 */
package de.lanritro.x4.server.bpm.casemanagement.repositorylistener;

import de.lanritro.x4.server.bpm.casemanagement.CaseStateRefactoring;
import de.lanritro.x4.server.bpm.casemanagement.RepositoryCaseModelRefactoring;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseStateRegistry;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseStates;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CaseStateRepositoryListener extends CaseModelRegistryRepositoryListener<CaseStates, CaseState> {
  
  public CaseStateRepositoryListener() {
    // This singleton serves as both registry and controller in the base class.
    super(CaseStateRegistry.INSTANCE);
  }
  
  @Override
  protected boolean isFileTypeForRegistry(RepositoryPath path) {
    // When this returns false, the base class does no refactoring for the event.
    return FileType.state == path.getFileType();
  }
  
  @Override
  protected RepositoryCaseModelRefactoring<CaseState> createRefactoringTask(List<RepositoryPath> filesToLookup,
          Collection<CaseState> sourceModel, Collection<CaseState> targetModel,
          Function<RepositoryPath, InputStream> repositoryReadFunction,
          BiConsumer<RepositoryPath, InputStream> repositoryWriteFunction) {
    // The source and target collections come from the registry entries of the copied or imported
    // paths.
    return new CaseStateRefactoring(filesToLookup, sourceModel, targetModel, repositoryReadFunction,
            repositoryWriteFunction);
  }
}
