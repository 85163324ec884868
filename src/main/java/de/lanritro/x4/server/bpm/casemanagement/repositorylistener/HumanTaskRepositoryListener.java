/*
 * Keeps human-task related state current as repository events arrive. Every file event first runs
 * the base registry handling. It then checks that the paths involved are humantask files and, if
 * so, asks the debounce executor for a metadata scan. Writes and deletes also refresh the tasks
 * watchdog. Project updates and license loading request a scan for any file type.
 */
package de.lanritro.x4.server.bpm.casemanagement.repositorylistener;

import de.lanritro.x4.server.bpm.casemanagement.TasksWatchdog;
import de.lanritro.x4.server.bpm.casemanagement.registry.HumanTaskRegistry;
import de.lanritro.x4.server.bpm.casemanagement.webapp.HumanTaskMetadataRepository;
import de.lanritro.x4.server.repository.registry.FileRegistryRepositoryListener;
import de.lanritro.x4.server.shared.algorithms.DebounceExecutor;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.Project;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.time.Duration;

public class HumanTaskRepositoryListener extends FileRegistryRepositoryListener<HumanTask> {
  
  private final TasksWatchdog taskWatchdog = TasksWatchdog.INSTANCE;
  /**
   * All handlers below share this one executor and go through debouncedExecute, so scan requests
   * close together can be merged. The two durations configure its timing.
   */
  private final DebounceExecutor humanTaskMetadataScanner = new DebounceExecutor(this::scanHumanTaskMetadata, Duration.ofMillis(250), Duration.ofSeconds(1));
  
  public HumanTaskRepositoryListener() {
    super(HumanTaskRegistry.INSTANCE, HumanTaskRegistry.INSTANCE);
  }
  
  @Override
  public void afterWrite(RepositoryPath path, boolean existingFile) {
    super.afterWrite(path, existingFile);
    if (isFileTypeForRegistry(path)) {
      // Only writes and deletes refresh the watchdog; copy, import and move only request a scan.
      taskWatchdog.refresh();
      humanTaskMetadataScanner.debouncedExecute();
    }
  }
  
  /**
   * After copy.
   *
   * @param source the source
   * @param target the target
   */
  @Override
  public void afterCopy(RepositoryPath source, RepositoryPath target) {
    super.afterCopy(source, target);
    // Both ends must be humantask files, so a copy that changes the file type requests no scan.
    if (isFileTypeForRegistry(source) && isFileTypeForRegistry(target)) {
      humanTaskMetadataScanner.debouncedExecute();
    }
  }
  
  /**
   * After import.
   *
   * @param path the path
   */
  @Override
  public void afterImport(RepositoryPath path) {
    super.afterImport(path);
    if (isFileTypeForRegistry(path)) {
      humanTaskMetadataScanner.debouncedExecute();
    }
  }
  
  /**
   * After delete.
   *
   * @param path    the path
   * @param project the project
   */
  @Override
  public void afterDelete(RepositoryPath path, Project project) {
    super.afterDelete(path, project);
    if (isFileTypeForRegistry(path)) {
      taskWatchdog.refresh();
      humanTaskMetadataScanner.debouncedExecute();
    }
  }
  
  /**
   * After move.
   *
   * @param source the source
   * @param target the target
   */
  @Override
  public void afterMove(RepositoryPath source, RepositoryPath target) {
    super.afterMove(source, target);
    // As with copy, a move from or to another file type does not trigger a scan.
    if (isFileTypeForRegistry(source) && isFileTypeForRegistry(target)) {
      humanTaskMetadataScanner.debouncedExecute();
    }
  }
  
  /**
   * After updating a project.
   *
   * @param project the updated project
   */
  @Override
  public void projectUpdated(Project project) {
    super.projectUpdated(project);
    // Not tied to any path, so a scan is requested without a file-type check.
    humanTaskMetadataScanner.debouncedExecute();
  }
  
  /**
   * After loading a license.
   */
  @Override
  public void licenseLoaded() {
    super.licenseLoaded();
    humanTaskMetadataScanner.debouncedExecute();
  }
  
  private void scanHumanTaskMetadata() {
    // Runs through the debounce executor, not directly from the event handlers.
    HumanTaskMetadataRepository.INSTANCE.scanHumanTasks();
  }
  
  @Override
  protected boolean isFileTypeForRegistry(RepositoryPath path) {
    return FileType.humantask == path.getFileType();
  }
}
