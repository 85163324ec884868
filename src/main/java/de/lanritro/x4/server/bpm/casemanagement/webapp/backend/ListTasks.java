/*
 * Answers a list request with one page of the authenticated user's tasks in the configured state,
 * each turned into a nested DataObject row for the client. execute takes limit and offset from a
 * Search request, getTaskList selects that page and counts all matches, and toListDataObject
 * builds each row. For every row the full task detail is loaded as well, to add its comments and
 * the business-data categories, groups and features from getValueProperties. getRowColor shades
 * each row by its position and, in open and in-progress lists, by its deadline.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import de.lanritro.x4.auth.api.AvailableUserAndGroupLookup;
import de.lanritro.x4.auth.api.User;
import de.lanritro.x4.server.bpm.casemanagement.beans.Assignment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Comment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskInformation;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.v1.TaskManagementBeansV1;
import de.lanritro.x4.server.dataaccess.Dates;
import de.lanritro.x4.server.dataaccess.SelectSettings;
import de.lanritro.x4.server.webapp.rest.beans.DataObject;
import de.lanritro.x4.server.webapp.rest.beans.Search;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;
import de.lanritro.x4.server.webapp.rest.beans.properties.BooleanProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.ColorProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.DataProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.DateTimeProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.DecimalProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.IntegerProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.StringProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.ThemeColor;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

/**
 * Lists the tasks of the authenticated user in a given state.
 */
public class ListTasks extends TaskManagementBackendExecution {
  /**
   * Appended after the human task id in each row's humanTaskUUID value; getHumanTaskId in the base
   * class keeps only the first 36 characters, so the postfix is dropped again when that value
   * comes back in a request.
   */
  private String postfix;
  /**
   * Passed to select and count, and also decides in getRowColor whether deadlines colour the rows:
   * only OPEN and IN_PROGRESS lists do.
   */
  private Task.TaskState state;
  
  public ListTasks(String postfix, Task.TaskState state) {
    this.postfix = postfix;
    this.state = state;
  }
  
  @Override
  public ServiceResponse execute(TaskRequest request) {
    SelectSettings settings = new SelectSettings();
    
    // Only a Search request carries paging; any other request keeps the limit and offset of a
    // freshly created SelectSettings.
    if (request.getRequest() instanceof Search) {
      Search s = (Search) request.getRequest();
      settings.setLimit(s.getLimit());
      settings.setOffset(s.getOffset());
    }
    
    return getTaskList(settings);
  }
  
  private ServiceResponse getTaskList(SelectSettings settings) {
    // select returns just the requested page, while count gives the number of all matching tasks,
    // which goes into size so the client can page through the list.
    List<TaskInformation> select = getTaskManagement().select(state, getAuthenticatedUsername(), settings.getLimit(), settings.getOffset());
    int totalSize = getTaskManagement().count(state, getAuthenticatedUsername());
    ServiceSuccessResponse.OkList response  = new ServiceSuccessResponse.OkList();
    response.setSize(totalSize);
    List<DataProperty> body = new ArrayList<>();
    // Row numbers start at 1, so the first row counts as odd for the alternating row colour.
    for (int i = 0; i < select.size(); i++) {
      body.add(toListDataObject(select.get(i), i+1));
    }
    
    response.setBody(body);
    return response;
  }
  
  
  private DataObject toListDataObject(TaskInformation task, int index) {
    DataObject root = new DataObject();
    root.setProperty("dataObject");
    List<DataProperty> nested = new ArrayList<>();
    root.setProperties(nested);
    
    nested.add(new StringProperty("key", task.keyIdentifier));
    nested.add(new StringProperty("task", task.title));
    nested.add(new StringProperty("sender", task.owner));    
    // Group assignments get the team label; every other assignment type gets the personal label.
    nested.add(new StringProperty("assignmentTypeName", task.assignment.getType() == Assignment.Type.GROUP ? "Team" : "Persönlich"));
    // For a postfix P the value is the 36-character UUID followed by P and then _1;
    // SelectTaskDetailBackendExecution uses the whole value as component name, while
    // getHumanTaskId cuts it back to the UUID.
    nested.add(new StringProperty("humanTaskUUID", task.humanTaskId.toString() + postfix + "_1"));
    nested.add(new StringProperty("taskUUID", task.id.toString()));
    
    // deadline
    DateTimeProperty deadline;
    // A task without a deadline still gets a deadlineDisplay entry, only without a value, and
    // getRowColor then keeps the plain alternating colour.
    if (task.deadline == null) {
      deadline = new DateTimeProperty();
    } else {
      deadline = new DateTimeProperty(task.deadline);      
    }
    deadline.setProperty("deadlineDisplay");
    nested.add(deadline);
    
    // Uses the property just built, so the colour and the shown deadline come from the same value.
    nested.add(new ColorProperty("rowColor", getRowColor(deadline, index)));
    
    DateTimeProperty date = new DateTimeProperty(task.created);
    date.setProperty("date");
    nested.add(date);
    
    // wiedervorlage   
    DateTimeProperty resubmission;
    if (task.resubmission == null) {
      resubmission = new DateTimeProperty();
    } else {
      resubmission = new DateTimeProperty(task.resubmission);      
    }
    resubmission.setProperty("resubmission");
    nested.add(resubmission);
    
    // task detail
    TaskDetail taskDetail = getTaskManagement().getTask(task.id, getAuthenticatedUsername()).orElseThrow(
        () -> new IllegalStateException("Task detail must exist.")
    );
    // The detail is loaded once per listed task; if it is missing for this user, the exception
    // ends the whole request, and the base class turns it into an error response.
    List<Comment> comments = taskDetail.comments;
    // Tells the client whether comment entries follow; each comment is then added as its own
    // commentsList object in the same row.
    BooleanProperty showComment = new BooleanProperty(!comments.isEmpty());
    showComment.setProperty("showComments");
    nested.add(showComment);
    
    // comments
    comments.stream()
      .map(this::toDataObject)
      .forEach(nested::add)
    ;
    
    // completed
    if (task.completed != null && task.state == Task.TaskState.CLOSED) {
      // Reached only when the task itself is CLOSED and has a completion time; other rows carry no
      // completed entry at all.
      DateTimeProperty completed = new DateTimeProperty(task.completed);
      completed.setProperty("completed");
      nested.add(completed);
    }
    
    // add value properties of task data
    nested.addAll(getValueProperties(taskDetail));
    
    return root;
  }

  private ThemeColor getRowColor(DateTimeProperty deadline, int index) {
    // Example: index 1 gives _50 and index 2 gives _100, so the rows alternate.
    ThemeColor rowColor = isEven(index) ? ThemeColor._100 : ThemeColor._50;
    
    // Judged by the list's state, not by the row task's own state.
    if (deadline.getValue() != null && EnumSet.of(Task.TaskState.OPEN, Task.TaskState.IN_PROGRESS).contains(this.state)) {
      ZonedDateTime currentTime = Instant.now().atOffset(ZoneOffset.UTC).toZonedDateTime();
      
      // A deadline already passed wins over the same-day check; with now at 09:00 UTC, a deadline
      // at 18:00 UTC the same day gives _A400, and one on a later day keeps the alternating
      // colour.
      if (deadline.getValue().isBefore(currentTime)) {
        rowColor = ThemeColor._A700;
      } else if (isSameDay(currentTime, deadline.getValue())) {
        rowColor = ThemeColor._A400;
      }
    }
    
    return rowColor;
  }
  
  private boolean isEven(int index) {
    return index % 2 == 0;
  }
  
  private boolean isSameDay(ZonedDateTime date1, ZonedDateTime date2) {
    // Both values are truncated to the start of their day and compared with equals, which for
    // ZonedDateTime also compares the zone; the current time passed in is in UTC.
    return date1.truncatedTo(ChronoUnit.DAYS).equals(date2.truncatedTo(ChronoUnit.DAYS));
  }
  
  /**
   * Builds one commentsList object holding the comment text and its creation time. The text is
   * prefixed by the author's first and last name when the login name resolves to a user, otherwise
   * by the raw login name.
   */
  private DataObject toDataObject(Comment e) {
    DataObject commentList = new DataObject();
    commentList.setProperty("commentsList");
    
    String userName = e.getCreator();
    
    AvailableUserAndGroupLookup usersAndGroups;
    usersAndGroups = new AvailableUserAndGroupLookup();
    // A new lookup is created for every comment; an unknown login name leaves userName unchanged.
    Optional<User> user = usersAndGroups.findUserByLoginName(userName);
    if (user.isPresent()) {
      userName = user.get().getFirstName() + " " + user.get().getLastName(); 
    }
    StringProperty comment = new StringProperty("comment", userName + ": " + e.getMessage());
    DateTimeProperty commentDateTime = new DateTimeProperty(Dates.fromDateInUTC(e.getCreated()));
    commentDateTime.setProperty("commentDateTime");
    commentList.setProperties(Arrays.asList(comment, commentDateTime));
    return commentList;
  }
  
  /**
   * Mirrors the task's business data as nested DataObjects named by ids, category, then group,
   * then one typed property per feature. The V1 bean holds values as strings, which are parsed
   * here by feature type.
   */
  private List<DataProperty> getValueProperties(TaskDetail taskDetail) {
    List<DataProperty> result = new ArrayList<>();

    for (TaskManagementBeansV1.TaskBusinessData.TaskBusinessDataCategory tc: TaskManagementBeansV1.TaskDetail.from(taskDetail).businessData.getCategories()) {
      DataObject catO = new DataObject();
      catO.setProperty(tc.getId().toString());
      catO.setProperties(new ArrayList<>());
      result.add(catO);
      
      for (TaskManagementBeansV1.TaskBusinessData.TaskBusinessDataGroup tg: tc.getGroups()) {
        DataObject group = new DataObject();
        group.setProperties(new ArrayList<>());
        catO.getProperties().add(group);
        group.setProperty(tg.getId().toString());
        
        for (TaskManagementBeansV1.TaskBusinessData.TaskBusinessDataFeature tf: tg.getFeatures()) {
          switch (tf.getType()) {
          case Decimal:
            DecimalProperty dp = new DecimalProperty();
            dp.setProperty(tf.getId().toString());
            // A null or malformed number throws here, and through the base class the whole list
            // becomes an error response; the Integer case below behaves the same.
            dp.setValue(Double.parseDouble(tf.getValue()));
            group.getProperties().add(dp);
            break;
          case Integer:
            IntegerProperty ip = new IntegerProperty();
            ip.setProperty(tf.getId().toString());
            ip.setValue(Integer.parseInt(tf.getValue()));
            group.getProperties().add(ip);
            break;
          case DateTime:
            // Converted to UTC so all date-times leave in the same zone as the deadline and
            // created values. A date never set stays without a value.
            DateTimeProperty dp2 = tf.getValue() == null || tf.getValue().isEmpty() ? new DateTimeProperty()
                : new DateTimeProperty(ZonedDateTime.parse(tf.getValue()).withZoneSameInstant(ZoneOffset.UTC));
            dp2.setProperty(tf.getId().toString());
            group.getProperties().add(dp2);
            break;
          case Boolean:
            BooleanProperty bp = new BooleanProperty();
            bp.setProperty(tf.getId().toString());
            // Boolean.parseBoolean yields true only for "true" in any letter case; null or any
            // other text becomes false.
            bp.setValue(Boolean.parseBoolean(tf.getValue()));
            group.getProperties().add(bp);
            break;
          // Every other feature type is passed through as its raw string value.
          default:
            StringProperty sp = new StringProperty();
            sp.setProperty(tf.getId().toString());
            sp.setValue(tf.getValue());
            group.getProperties().add(sp);
            break;
          }
        }
      }
    }
    
    return result;
  }

  public String getPostfix() {
    return postfix;
  }

  public void setPostfix(String postfix) {
    this.postfix = postfix;
  }

  public Task.TaskState getState() {
    return state;
  }

  public void setState(Task.TaskState state) {
    this.state = state;
  }

}
