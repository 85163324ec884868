package de.lanritro.x4.server.bpm.casemanagement.repositorylistener;

import com.rits.cloning.Cloner;

import de.lanritro.x4.server.bpm.casemanagement.RepositoryCaseModelRefactoring;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseManagementRegistry;
import de.lanritro.x4.server.project.repository.Repository;
import de.lanritro.x4.server.project.repository.RepositoryListener;
import de.lanritro.x4.server.repository.registry.FileRegistryRepositoryListener;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Common class of case model (domain model and state model) listener.
 * <br/><br/>
 * Provides methods for handling the following events:
 * <ul>
 *   <li>copy registry object</li>
 *   <li>import registry object</li>
 * </ul>
 * 
 * @param <T> the registry case model type (state model or domain model)
 * @param <M> the parsed case model object (state model or domain model)
 */
public abstract class CaseModelRegistryRepositoryListener<T, M> extends FileRegistryRepositoryListener<T> {
  
  /**
   * One shared cloner. deepClone takes snapshots of registry objects so that later changes to the
   * registry cannot reach them.
   */
  private static final Cloner CLONER = Cloner.standard();
  
  protected final CaseManagementRegistry<M, T> caseManagementRegistry;
  
  protected CaseModelRegistryRepositoryListener(CaseManagementRegistry<M, T> registry) {
    // The same registry fills both base-class roles: registry and controller, which provides
    // marshal and object identifiers.
    super(registry, registry);
    this.caseManagementRegistry = registry;
  }
  
  @Override
  @RepositoryListener.Asynchronous
  public void afterCopy(RepositoryPath source, RepositoryPath target) {
    super.afterCopy(source, target);
    
    Optional<RepositoryPath> parentRootFile = target.getParentRootProcess();
    // Only files under a root process are refactored. Copies outside a root process get just the
    // base handling.
    if (isFileTypeForRegistry(target) && parentRootFile.isPresent()) {
      Repository repository = getRepository(target);
      Optional<Collection<M>> sourceModel = caseManagementRegistry.getCaseManagementObject(source);
      Optional<Collection<M>> targetModel = caseManagementRegistry.getCaseManagementObject(target);
      
      // If either model is missing from the registry, no references are rewritten.
      if (sourceModel.isPresent() && targetModel.isPresent()) {
        // Every file and empty directory beneath the root process is checked for references.
        List<RepositoryPath> filesToLookup = getProject(target).getAllFilesAndEmptyDirectories(parentRootFile.get());
        RepositoryCaseModelRefactoring<M> caseModelRefactoring = createRefactoringTask(filesToLookup, sourceModel.get(),
                targetModel.get(), repository::read, repository::write);
        caseModelRefactoring.update();
      }
    }
  }
  
  @Override
  @RepositoryListener.Asynchronous
  public void afterImport(RepositoryPath path) {
    super.afterImport(path);
    
    Optional<RepositoryPath> parentRootFile = path.getParentRootProcess();
    if (isFileTypeForRegistry(path) && parentRootFile.isPresent()) {
      Repository repository = getRepository(path);
      // Deep clones capture the state before import, so that updateObjectIdentifier and register
      // below cannot change the source side of the refactoring.
      Optional<T> sourceFileModel = caseManagementRegistry.get(path).map(CLONER::deepClone);
      Optional<Collection<M>> sourceModel = caseManagementRegistry.getCaseManagementObject(path).map(CLONER::deepClone);
      
      if (sourceFileModel.isPresent() && sourceModel.isPresent()) {
        // Order matters. New identifiers are registered and written back before the refactoring
        // reads the updated model as its target.
        T updatedFileModel = caseManagementRegistry.updateObjectIdentifier(path, sourceFileModel.get());
        registry.register(path, updatedFileModel);
        getRepository(path).write(path, controller.marshal(updatedFileModel));
        
        List<RepositoryPath> filesToLookup = getProject(path).getAllFilesAndEmptyDirectories(parentRootFile.get());
        RepositoryCaseModelRefactoring<M> caseModelRefactoring = createRefactoringTask(filesToLookup, sourceModel.get(),
                caseManagementRegistry.getCaseManagementObject(path).orElseThrow(IllegalStateException::new),
                repository::read, repository::write);
        caseModelRefactoring.update();
      }
    }
  }
  
  /**
   * Creates a RepositoryCaseModelRefactoring.
   * <br/><br/>
   * Implemented by CaseStateRefactoring and CaseDomainModelRefactoring.
   * 
   * @param filesToLookup list of files to check for references
   * @param sourceModel source Model object
   * @param targetModel target Model object
   * @param repositoryReadFunction a function to read a file from repository
   * @param repositoryWriteFunction a consumer to write a file to repository
   * @return the RepositoryCaseModelRefactoring
   */
  protected abstract RepositoryCaseModelRefactoring<M> createRefactoringTask(List<RepositoryPath> filesToLookup,
          Collection<M> sourceModel, Collection<M> targetModel, Function<RepositoryPath, InputStream> repositoryReadFunction,
          BiConsumer<RepositoryPath, InputStream> repositoryWriteFunction);
}
