/*
 * REST beans for version 1 of task management, read and written as XML through JAXB annotations
 * and partly through Jackson. TaskDetail.from copies an internal task detail into the REST bean
 * and builds its business data tree. To do so it walks the human task definition from
 * HumanTaskRegistry through categories, groups and features. It resolves each referenced id in
 * CaseDomainModelRegistry for the name, id and type, and takes each feature value from the task's
 * domain data by feature name. EditTaskRequest and CloseTaskRequest reuse the feature bean as a
 * flat list for incoming edits.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest.beans.v1;

import com.fasterxml.jackson.annotation.JsonValue;

import de.lanritro.x4.server.bpm.casemanagement.beans.FeatureValue;
import de.lanritro.x4.server.bpm.casemanagement.exception.HumanTaskConfigurationException;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseDomainModelRegistry;
import de.lanritro.x4.server.bpm.casemanagement.registry.HumanTaskRegistry;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.DetailedTaskInformation;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.NamedTaskElement;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseCategory;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeatureDataType;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseGroup;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskCategory;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskFeature;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

/**
 * Holds the v1 beans only as static nested classes; the private constructor keeps the holder
 * itself from being instantiated.
 */
public class TaskManagementBeansV1
{
  private TaskManagementBeansV1()
  {
  }

  /**
   * Serialised as the root element Task; all other task fields come from DetailedTaskInformation,
   * and only businessData is added here.
   */
  @XmlRootElement(name = "Task")
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class TaskDetail extends DetailedTaskInformation
  {
    @XmlElement(name = "BusinessData")
    public TaskBusinessData businessData;

    /**
     * Each field is copied by plain assignment, so any mutable object is shared with the source
     * instead of duplicated. Building the business data can throw IllegalStateException or
     * HumanTaskConfigurationException, and from passes either one to its caller.
     */
    public static TaskDetail from(de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail taskDetail)
    {
      TaskDetail bean = new TaskDetail();
      bean.actions = taskDetail.actions;
      bean.assignment = taskDetail.assignment;
      // A new builder is created for each conversion; it holds no state beyond its references to
      // the two registry singletons.
      bean.businessData = new TaskBusinessDataBuilder().build(taskDetail);
      bean.caseId = taskDetail.caseId;
      bean.comments = taskDetail.comments;
      bean.completed = taskDetail.completed;
      bean.created = taskDetail.created;
      bean.creator = taskDetail.creator;
      bean.deadline = taskDetail.deadline;
      bean.decliningAllowed = taskDetail.decliningAllowed;
      bean.description = taskDetail.description;
      bean.forwardingAllowed = taskDetail.forwardingAllowed;
      bean.humanTaskId = taskDetail.humanTaskId;
      bean.id = taskDetail.id;
      bean.keyIdentifier = taskDetail.keyIdentifier;
      bean.owner = taskDetail.owner;
      bean.reminder = taskDetail.reminder;
      bean.resubmission = taskDetail.resubmission;
      bean.state = taskDetail.state;
      bean.title = taskDetail.title;
      return bean;
    }

    /**
     * Turns the human task definition into the Category, Group and Feature tree by recursing from
     * categories down to features, and fills each feature from the task's domain data.
     */
    private static final class TaskBusinessDataBuilder
    {
      private final CaseDomainModelRegistry caseDomainModelRegistry      = CaseDomainModelRegistry.INSTANCE;
      private final HumanTaskRegistry       humanTaskRegistry            = HumanTaskRegistry.INSTANCE;

      public TaskBusinessData build(final de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail taskDetail)
      {
        TaskBusinessData businessData = new TaskBusinessData();
        businessData.setCategories(this.getTaskBusinessDataCategory(taskDetail));
        return businessData;
      }

      /**
       * A task whose humanTaskId is not in the registry fails here with an IllegalStateException
       * that carries no message.
       */
      private HumanTask getHumanTaskDefinition(final de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail taskDetail)
      {
        return this.humanTaskRegistry.getCaseManagementObject(taskDetail.humanTaskId).orElseThrow(IllegalStateException::new);
      }

      private List<TaskBusinessData.TaskBusinessDataCategory> getTaskBusinessDataCategory(final de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail taskDetail)
      {
        // Categories keep the order of the definition, and each one is converted with the same
        // taskDetail so its features can look up their values.
        return this.getHumanTaskDefinition(taskDetail).getBusinessData().getCategories().stream().map(e -> this.toTaskBusinessDataCategory(e, taskDetail))
            .collect(Collectors.toList());
      }

      private TaskBusinessData.TaskBusinessDataCategory toTaskBusinessDataCategory(final TaskCategory taskCategory,
          final de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail taskDetail)
      {
        // The refId must be a UUID string, otherwise UUID.fromString throws
        // IllegalArgumentException before the registry is asked; the same string is parsed again
        // for the bean id below.
        Optional<CaseCategory> caseCategory = this.caseDomainModelRegistry.getCaseCategory(UUID.fromString(taskCategory.getRefId()));

        if (!caseCategory.isPresent())
          throw new HumanTaskConfigurationException("Human task references a non-existing case category: " + taskCategory.getRefId());

        // The id comes from the task reference, the technical name from the case domain model and
        // the display name from the task definition.
        TaskBusinessData.TaskBusinessDataCategory category = new TaskBusinessData.TaskBusinessDataCategory(UUID.fromString(taskCategory.getRefId()),
            caseCategory.get().getName(), taskCategory.getDisplayName());
        category.setGroups(this.getTaskBusinessDataGroups(taskCategory, taskDetail));
        return category;
      }

      private List<TaskBusinessData.TaskBusinessDataGroup> getTaskBusinessDataGroups(final TaskCategory taskCategory,
          final de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail taskDetail)
      {
        // Every child of a task category is assumed to be a TaskGroup; any other child type makes
        // the cast throw ClassCastException.
        return taskCategory.getChildren().stream().map(TaskGroup.class::cast).map(e -> this.toTaskBusinessDataGroup(e, taskDetail))
            .collect(Collectors.toList());
      }

      private TaskBusinessData.TaskBusinessDataGroup toTaskBusinessDataGroup(final TaskGroup taskGroup,
          final de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail taskDetail)
      {
        Optional<CaseGroup> caseGroup = this.caseDomainModelRegistry.getCaseGroup(UUID.fromString(taskGroup.getRefId()));

        if (!caseGroup.isPresent())
          throw new HumanTaskConfigurationException("Human task references a non-existing case group: " + taskGroup.getRefId());

        TaskBusinessData.TaskBusinessDataGroup group = new TaskBusinessData.TaskBusinessDataGroup(UUID.fromString(taskGroup.getRefId()),
            caseGroup.get().getName(), taskGroup.getDisplayName());
        group.setFeatures(this.getTaskBusinessDataFeatures(taskGroup, taskDetail));
        return group;
      }

      private List<TaskBusinessData.TaskBusinessDataFeature> getTaskBusinessDataFeatures(final TaskGroup taskGroup,
          final de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail taskDetail)
      {
        // In the same way, every child of a task group must be a TaskFeature or the cast fails.
        return taskGroup.getChildren().stream().map(TaskFeature.class::cast).map(e -> this.toTaskBusinessDataFeature(e, taskDetail))
            .collect(Collectors.toList());
      }

      private TaskBusinessData.TaskBusinessDataFeature toTaskBusinessDataFeature(final TaskFeature taskFeature,
          final de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail taskDetail)
      {
        // Features are looked up through the generic getCaseManagementObject, typed here as
        // CaseFeature, unlike categories and groups, which use dedicated getters.
        Optional<CaseFeature> caseFeature = this.caseDomainModelRegistry.getCaseManagementObject(UUID.fromString(taskFeature.getRefId()));

        if (!caseFeature.isPresent())
          throw new HumanTaskConfigurationException("Human task references a non-existing case feature: " + taskFeature.getRefId());

        // The name comes from the case feature, not the task feature; that matters because the
        // value lookup below matches domain data entries on this name.
        TaskBusinessData.TaskBusinessDataFeature feature = new TaskBusinessData.TaskBusinessDataFeature(caseFeature.get().getName(),
            taskFeature.getDisplayName(), taskFeature.getReadOnly());
        // The id and data type also come from the case domain model, so the task definition cannot
        // override them.
        feature.setId(caseFeature.get().getUuid());
        feature.setType(caseFeature.get().getDataType());
        // the task's domain data must contain a value for every configured feature
        FeatureValue taskDetailFeature = taskDetail.domainData.stream().filter(e -> e.getName().equals(feature.getName())).findFirst()
            .orElseThrow(IllegalStateException::new);

        // The name match uses case-sensitive equals, and if several domain data entries share a
        // name, findFirst takes the earliest one in list order.
        feature.setValue(taskDetailFeature.getValue());
        return feature;
      }
    }
  }

  /**
   * Has no root element of its own; it appears inside Task as the BusinessData element.
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class TaskBusinessData
  {
    /**
     * Written as a Categories wrapper holding one Category per entry; it starts as an empty list
     * so the getter is not null unless a caller passes null to the setter.
     */
    @XmlElementWrapper(name = "Categories")
    @XmlElement(name = "Category")
    private List<TaskBusinessDataCategory> categories = new ArrayList<>();

    public List<TaskBusinessDataCategory> getCategories()
    {
      return this.categories;
    }

    public void setCategories(final List<TaskBusinessDataCategory> categories)
    {
      this.categories = categories;
    }

    /**
     * The id, name and displayName are inherited from NamedTaskElement; the no-argument
     * constructor lets JAXB create instances when unmarshalling.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class TaskBusinessDataCategory extends NamedTaskElement
    {
      /**
       * Written as a Groups wrapper with one Group element per entry.
       */
      @XmlElementWrapper(name = "Groups")
      @XmlElement(name = "Group")
      private List<TaskBusinessDataGroup> groups = new ArrayList<>();

      public TaskBusinessDataCategory()
      {
      }

      public TaskBusinessDataCategory(final UUID id, final String name, final String displayName)
      {
        super(id, name, displayName);
      }

      public List<TaskBusinessDataGroup> getGroups()
      {
        return this.groups;
      }

      public void setGroups(final List<TaskBusinessDataGroup> groups)
      {
        this.groups = groups;
      }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class TaskBusinessDataGroup extends NamedTaskElement
    {
      /**
       * Written as a Features wrapper with one Feature element per entry.
       */
      @XmlElementWrapper(name = "Features")
      @XmlElement(name = "Feature")
      private List<TaskBusinessDataFeature> features = new ArrayList<>();

      public TaskBusinessDataGroup()
      {
      }

      public TaskBusinessDataGroup(final UUID id, final String name, final String displayName)
      {
        super(id, name, displayName);
      }

      public List<TaskBusinessDataFeature> getFeatures()
      {
        return this.features;
      }

      public void setFeatures(final List<TaskBusinessDataFeature> features)
      {
        this.features = features;
      }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class TaskBusinessDataFeature
    {
      @XmlAttribute
      private String                 name;
      @XmlAttribute
      private String                 displayName;
      /**
       * Kept boxed, so it stays null when unmarshalled input has no readOnly attribute; the
       * constructor and setter only ever store true or false.
       */
      @XmlAttribute
      private Boolean                readOnly;
      @XmlAttribute
      private CaseFeatureDataType    type;
      @XmlValue
      @JsonValue
      private String                 value;
      /**
       * Excluded from XML; the builder sets it from the case feature so server code can identify
       * the feature without sending the id.
       */
      @XmlTransient
      private UUID                   id;

      public TaskBusinessDataFeature()
      {
      }

      public TaskBusinessDataFeature(final String name, final String displayName, final boolean readOnly)
      {
        super();
        this.name = name;
        this.displayName = displayName;
        this.readOnly = readOnly;
      }

      public String getName()
      {
        return this.name;
      }

      public void setName(final String name)
      {
        this.name = name;
      }

      public String getDisplayName()
      {
        return this.displayName;
      }

      public void setDisplayName(final String displayName)
      {
        this.displayName = displayName;
      }

      /**
       * A missing readOnly value counts as false.
       */
      public boolean isReadOnly()
      {
        return Boolean.TRUE.equals(this.readOnly);
      }

      public void setReadOnly(final boolean readOnly)
      {
        this.readOnly = readOnly;
      }

      public CaseFeatureDataType getType()
      {
        return this.type;
      }

      public void setType(final CaseFeatureDataType type)
      {
        this.type = type;
      }

      public String getValue()
      {
        return this.value;
      }

      public void setValue(final String value)
      {
        this.value = value;
      }

      public UUID getId()
      {
        return this.id;
      }

      public void setId(final UUID id)
      {
        this.id = id;
      }
    }
  }

  /**
   * Incoming edit payload under the root element EditTask: a flat Features list without the
   * category and group nesting of TaskBusinessData.
   */
  @XmlRootElement(name = "EditTask")
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class EditTaskRequest
  {
    @XmlElementWrapper(name = "Features")
    @XmlElement(name = "Feature")
    private List<TaskBusinessData.TaskBusinessDataFeature> features = new ArrayList<>();

    public List<TaskBusinessData.TaskBusinessDataFeature> getFeatures()
    {
      return this.features;
    }

    public void setFeatures(final List<TaskBusinessData.TaskBusinessDataFeature> features)
    {
      this.features = features;
    }
  }

  /**
   * Root element CloseTask; it inherits the Features list from EditTaskRequest and adds a single
   * Action element.
   */
  @XmlRootElement(name = "CloseTask")
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class CloseTaskRequest extends EditTaskRequest
  {
    @XmlElement(name = "Action")
    private String action;

    public String getAction()
    {
      return this.action;
    }

    public void setAction(final String action)
    {
      this.action = action;
    }
  }
}
