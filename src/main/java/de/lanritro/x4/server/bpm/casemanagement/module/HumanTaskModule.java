/*
 * Opens a human task on the case whose id CaseManagementContext holds, so a case state module must
 * have run earlier in the same run. The task definition is found from the file_name parameter
 * through HumanTaskRegistry. An optional single process file placed directly below the definition
 * may override owner, assignee and deadline: it receives the defaults as XML and returns an
 * adjusted HumanTaskConfiguration. Debug threads get the case as XML instead of a task; otherwise
 * the task is opened, its ids go into the context and the savepoint process runs.
 */
package de.lanritro.x4.server.bpm.casemanagement.module;

import com.google.common.base.Strings;

import de.lanritro.integration.engine.module.workflow.Xworkflow;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.casemanagement.CaseManagementController;
import de.lanritro.x4.server.bpm.casemanagement.beans.Assignment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Case;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.beans.humantask.configuration.HumanTaskConfiguration;
import de.lanritro.x4.server.bpm.casemanagement.debug.DebugDetection;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseNotFoundException;
import de.lanritro.x4.server.bpm.casemanagement.exception.HumanTaskNotFoundException;
import de.lanritro.x4.server.bpm.casemanagement.registry.HumanTaskRegistry;
import de.lanritro.x4.server.bpm.casemanagement.utils.CaseManagementContext;
import de.lanritro.x4.server.project.repository.InternalProjectExplorer;
import de.lanritro.x4.server.project.repository.Repository;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.casemanagement.humantask.AssignedPermissionOwner;
import de.lanritro.x4.server.shared.casemanagement.humantask.Deadline;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Opens a human task on the current case and hands it to the savepoint process; outside debug runs
 * the input document is returned as the result.
 */
@RequiresLicense(violationReaction = Reaction.Execute)
public class HumanTaskModule extends Xworkflow {

  private static final long serialVersionUID = -1285393454351865316L;
  private static final String HUMAN_TASK_SAVEPOINT_PROCESS = "HumanTask/HandleHumanTask.wrf";
  /**
   * User id under which the savepoint process is executed, independent of the user running this
   * module.
   */
  private static final String SERVER_USER = "999";

  public void cleanUp() {
    // Do nothing
  }

  @Override
  public void executeAction() throws iXconException {
    // Both lookups fail with CaseNotFoundException, so nothing further runs without a persisted
    // case.
    UUID caseId = CaseManagementContext.INSTANCE.getCaseId()
        .orElseThrow(() -> new CaseNotFoundException("Case ID is missing in context."));
    Case caseInstance = CaseManagementController.INSTANCE.selectCase(caseId)
        .orElseThrow(() -> new CaseNotFoundException("Case does not exist in database."));
    // Kept because callDynamicConfigProcess replaces the input and result fields; input is
    // restored right after the call and result is set from this copy at the end.
    X4Document humanTaskInput = input;
    RepositoryPath humanTaskPath = getHumanTaskPath();
    HumanTask humanTask = getHumanTask(humanTaskPath);
    HumanTaskConfiguration dynamicConfig = null;
    Optional<RepositoryPath> dynamicConfigProcess = getDynamicConfigProcess(humanTaskPath);
    if (dynamicConfigProcess.isPresent()) {
      dynamicConfig = callDynamicConfigProcess(humanTask, dynamicConfigProcess.get());
      input = humanTaskInput;
    }

    // In a debug thread no task is opened and no savepoint runs; the result is the case serialized
    // as XML.
    if (DebugDetection.isDebugThread()) {
      status = 1;
      result = marshal(Case.class, caseInstance);

    } else {

      // The dynamic configuration is null when no override process exists, which makes every value
      // below fall back to the human task definition.
      Optional<HumanTaskConfiguration> potentialDynamicConfig = Optional.ofNullable(dynamicConfig);

      // A null or empty owner from the dynamic config also falls back to the definition's owner,
      // because emptyToNull turns "" into null and map then yields an empty Optional.
      String owner = potentialDynamicConfig.map(e -> Strings.emptyToNull(e.getOwner())).orElse(humanTask.getOwner());
      // A null assignee or deadline returned by the dynamic config likewise falls back to the
      // definition's value, since Optional.map turns null into an empty Optional.
      AssignedPermissionOwner asignee =
          potentialDynamicConfig.map(HumanTaskConfiguration::getAssignee)
              .orElse(humanTask.getAssignedUserGroup());
      Deadline deadline =
          potentialDynamicConfig.map(HumanTaskConfiguration::getDeadline)
              .orElse(humanTask.getDeadline());

      // The lambda fills the new task before openTask returns it, copying the external flag and
      // the human task UUID.
      Task newTask = CaseManagementController.INSTANCE.openTask(caseInstance, owner, task -> {
        task.setExternal(humanTask.isExternal());
        task.setHumanTaskUUID(humanTask.getUuid());
        if (asignee != null) {
          // The assignee's type name is upper-cased to select the Assignment.Type constant; a name
          // with no matching constant makes valueOf throw IllegalArgumentException.
          task.setAssignment(new Assignment(
              Assignment.Type.valueOf(asignee.getType().name().toUpperCase()), asignee.getName()));
        }
        if (deadline != null) {
          // A deadline without a calculated absolute value leaves the task without a deadline.
          deadline.getCalculatedAbsoluteDeadline()
              .ifPresent(task::setDeadline);
        }
      });

      // Task id and case process user must be in the context before the savepoint process runs.
      CaseManagementContext.INSTANCE.setTaskId(newTask);
      CaseManagementContext.INSTANCE.setCaseProcessUser(engineCTX.getUserId());
      executeAction(SERVER_USER, HUMAN_TASK_SAVEPOINT_PROCESS);
      // Overrides whatever the savepoint process left in result, so the module always hands on its
      // original input.
      result = humanTaskInput;
    }
  }

  /**
   * Returns the only file directly below the human task path, empty when there is none, and throws
   * when there are several. Example: with children "a.wrf" and "sub/b.wrf", only "a.wrf" has the
   * task path as parent and is returned.
   */
  private Optional<RepositoryPath> getDynamicConfigProcess(RepositoryPath humanTaskPath) {
    // TODO: Is there a better way to get the child files?
    Repository repository = RepositoryRegistry.getInstance().getRepository(humanTaskPath.getRepository());
    InternalProjectExplorer projectExplorer = repository.getProjectExplorer(humanTaskPath.getProject());
    List<RepositoryPath> humanTaskChilds =
        projectExplorer.getProject().getAllFilesAndEmptyDirectories(humanTaskPath)
            .stream().filter(e -> !humanTaskPath.equals(e))
            .collect(Collectors.toList());
    // The listing also contains deeper descendants, so only entries whose parent is the task path
    // are kept.
    List<RepositoryPath> directHumanTaskChilds = new ArrayList<>();
    for (RepositoryPath humanTaskChild : humanTaskChilds) {
      Optional<RepositoryPath> parent  = humanTaskChild.getParentFile();
      if (parent.isPresent() && parent.get().equals(humanTaskPath)) {
        directHumanTaskChilds.add(humanTaskChild);
      }
    }

    if (directHumanTaskChilds.size() > 1) {
      throw new IllegalArgumentException("There are more than one file below the human task file.");
    } else if (directHumanTaskChilds.size() == 1) {
      return Optional.of(directHumanTaskChilds.get(0));
    } else {
      return Optional.empty();
    }

  }

  /**
   * Builds the config input from the definition's owner, assignee and deadline, then runs the
   * override process under the engine's user and reads its result back as a
   * HumanTaskConfiguration.
   */
  private HumanTaskConfiguration callDynamicConfigProcess(HumanTask humanTask, RepositoryPath dynamicConfigProcess) throws iXconException {
    HumanTaskConfiguration configInput = new HumanTaskConfiguration();
    configInput.setOwner(humanTask.getOwner());
    configInput.setAssignee(humanTask.getAssignedUserGroup());
    configInput.setOwner(humanTask.getOwner());
    configInput.setDeadline(humanTask.getDeadline());
    // Replaces the module's input field so the executed process receives the config XML; the
    // caller restores it afterwards.
    input = marshal(HumanTaskConfiguration.class, configInput);
    executeAction(engineCTX.getUserId(), dynamicConfigProcess.toRepositoryPathString());
    // The result must be a HumanTaskConfiguration XML document, otherwise JAXB fails here.
    return JAXB.unmarshal(result.getAsInputStream(), HumanTaskConfiguration.class);
  }

  /**
   * Serializes the instance with a JAXB context created for its class on each call and wraps the
   * bytes as a UTF-8 application/xml document; JAXB errors become unchecked.
   */
  private X4Document marshal(Class<?> clazz, Object instance) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      JAXBContext.newInstance(clazz).createMarshaller().marshal(instance, baos);
      return X4DocumentFactory.createX4Document(baos.toByteArray(), StandardCharsets.UTF_8.name(),
          "application/xml");
    } catch (JAXBException e) {
      throw new RuntimeException(e);
    }
  }

  private RepositoryPath getHumanTaskPath() {
    // TODO: Own parameter for human task path?
    if (params.containsKey("file_name")) {
      String filePath = (String) params.get("file_name");
      // Splits on both slash and backslash. Example: "Proj/tasks/Approve" and "Proj\tasks\Approve"
      // both give "Proj" as the first segment and ["tasks", "Approve"] as the rest.
      String[] pathSegments = filePath.split("[/\\\\]");

      return new RepositoryPath(engineCTX.getUserId(), pathSegments[0], false, Arrays.copyOfRange(pathSegments, 1, pathSegments.length));
    } else {
      throw new HumanTaskNotFoundException("Parameter file_name is missing in the human task.");
    }
  }

  /**
   * Fails when the registry has no entry or an empty collection; otherwise the first element in
   * the collection's iteration order is used.
   */
  private HumanTask getHumanTask(RepositoryPath humanTaskPath) {
    Optional<Collection<HumanTask>> humanTasks = HumanTaskRegistry.INSTANCE.getCaseManagementObject(humanTaskPath);

    if (!humanTasks.isPresent() || humanTasks.get().isEmpty()) {
      throw new HumanTaskNotFoundException("Human task definition not found.");
    } else {
     return humanTasks.get().stream().findFirst().orElseThrow(() -> new HumanTaskNotFoundException("Human task definition not found."));
    }
  }

}
