/*
 * Builds the second page of the task forwarding overlay, where the user chooses the concrete
 * assignee, an optional deadline and an optional comment. The actions list gets cancel first and
 * the forward action, which runs "java:forward", last, with the page content built in between. The
 * root flow layout receives, in order, a title, the assignment subtitle and dropdown box, the
 * deadline subtitle and box, and the comment subtitle and box.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.component.overlay;

import de.lanritro.x4.server.shared.webapp.beans.ComponentAction;
import de.lanritro.x4.server.shared.webapp.beans.CustomAction;
import de.lanritro.x4.server.shared.webapp.beans.DetailComponent;
import de.lanritro.x4.server.shared.webapp.beans.forms.Align;
import de.lanritro.x4.server.shared.webapp.beans.forms.Checkbox;
import de.lanritro.x4.server.shared.webapp.beans.forms.Dropdown;
import de.lanritro.x4.server.shared.webapp.beans.forms.Header;
import de.lanritro.x4.server.shared.webapp.beans.forms.TextBox;
import de.lanritro.x4.server.shared.webapp.beans.forms.TitleLevel;
import de.lanritro.x4.server.shared.webapp.beans.forms.UiElement;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.box.BoxLayout;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.flow.FlowLayout;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.grid.GridLayout;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.responsive.Cell;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.responsive.ResponsiveLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForwardComponentPage2 {

  /**
   * The overlay is named "forwardOverlay2" plus the postfix, and the cancel action targets the
   * given task list component.
   */
  public DetailComponent createComponent(String taskListComponentName, String postfix) {
    DetailComponent forwardOverlay = new DetailComponent();
    forwardOverlay.setName("forwardOverlay2" + postfix);

    // add actions
    List<ComponentAction> actions = new ArrayList<ComponentAction>();
    // The list is handed to the overlay while still empty. Cancel is added right after and the
    // forward action only near the end of the method, so the list ends as cancel then forward.
    forwardOverlay.setActions(actions);

    CustomAction cancel = new CustomAction();
    cancel.setDisplayName("Abbrechen");
    cancel.setComponentName(taskListComponentName);
    cancel.setIconUrl("icon:backspace");
    actions.add(cancel);

    // create content
    FlowLayout rootLayout = new FlowLayout();
    forwardOverlay.setRootLayout(rootLayout);

    Header forwardingHeader = new Header();
    forwardingHeader.setValue("Aufgabe weiterleiten");
    rootLayout.getContent().add(forwardingHeader);

    // add assignment headline
    Header forwardingAssignmentHeader = new Header();
    forwardingAssignmentHeader.setValue("Zuweisung");
    forwardingAssignmentHeader.setTitleLevel(TitleLevel.subtitle);
    rootLayout.getContent().add(forwardingAssignmentHeader);

    // dropdown for assignment selection (persons, teams)
    Dropdown selectAssignment = new Dropdown();
    // The options come from "#forwardingAssignmentList" and are each shown through
    // "#forwardingAssignmentListName". The chosen entry is bound to "#forwardingAssignment".
    selectAssignment.setOptionsList("#forwardingAssignmentList");
    selectAssignment.setDisplayProperty("#forwardingAssignmentListName");
    selectAssignment.setValue("#forwardingAssignment");

    BoxLayout assignmentGrid2Wrapper = new BoxLayout();
    assignmentGrid2Wrapper.setBorder(true);
    GridLayout assignmentGrid2 = new GridLayout();
    assignmentGrid2.setColumns(1);
    assignmentGrid2.setAlternatingRows(true);
    assignmentGrid2Wrapper.setContent(Arrays.<UiElement>asList(assignmentGrid2));
    assignmentGrid2.getContent().add(selectAssignment);

    rootLayout.getContent().add(assignmentGrid2Wrapper);

    // add deadline headline
    Header deadlineHeader = new Header();
    deadlineHeader.setTitleLevel(TitleLevel.subtitle);
    deadlineHeader.setValue("Fälligkeitsdatum");

    // The responsive layout gets two cells, each with default size 6 on desktop and 12 on mobile.
    // The first cell holds the checkbox and the second holds the date-time box.
    BoxLayout deadlineFlowWrapper = new BoxLayout();
    deadlineFlowWrapper.setBorder(true);
    ResponsiveLayout deadlineResponsiveLayout = new ResponsiveLayout();
    deadlineResponsiveLayout.setDefaultCellSizeDesktop(6);
    deadlineResponsiveLayout.setDefaultCellSizeMobile(12);
    deadlineResponsiveLayout.setHorizontalAlign(Align.left);

    Cell deadlineEnabledCheckboxCell = new Cell();
    Checkbox deadlineEnabledCheckbox = new Checkbox();
    deadlineEnabledCheckbox.setChecked("#forwardingDeadlineEnabled");
    deadlineEnabledCheckboxCell.getContent().add(deadlineEnabledCheckbox);
    deadlineResponsiveLayout.add(deadlineEnabledCheckboxCell);

    Cell deadlineTextboxCell = new Cell();
    TextBox deadlineTextbox = new TextBox();
    deadlineTextbox.setType(TextBox.Type.datetime);
    deadlineTextbox.setValue("#forwardingDeadline");
    // Visibility uses the same "#forwardingDeadlineEnabled" expression that the checkbox's checked
    // state is bound to, which ties the date field to that checkbox.
    deadlineTextbox.setVisible("#forwardingDeadlineEnabled");
    deadlineTextboxCell.getContent().add(deadlineTextbox);
    deadlineResponsiveLayout.add(deadlineTextboxCell);

    deadlineFlowWrapper.getContent().add(deadlineResponsiveLayout);
    // The deadline header is added only here, after its box is built. It is still added right
    // before that box, so the two stay adjacent in the root layout.
    rootLayout.getContent().add(deadlineHeader);
    rootLayout.getContent().add(deadlineFlowWrapper);

    Header commentHeader = new Header();
    commentHeader.setTitleLevel(TitleLevel.subtitle);
    commentHeader.setValue("Kommentar (optional)");

    BoxLayout commentGridWrapper = new BoxLayout();
    commentGridWrapper.setBorder(true);
    GridLayout commentGrid = new GridLayout();
    commentGrid.setColumns(1);
    commentGrid.setAlternatingRows(true);
    commentGridWrapper.setContent(Arrays.<UiElement>asList(commentGrid));

    // The multiline comment box sits in its own bordered box inside the bordered single-column
    // grid, so it ends up inside two nested borders.
    BoxLayout commentTextWrapper = new BoxLayout();
    commentTextWrapper.setBorder(true);
    TextBox commentText = new TextBox();
    commentText.setMultiline(true);
    commentText.setValue("#forwardingComment");
    commentTextWrapper.setContent(Arrays.<UiElement>asList(commentText));
    commentGrid.getContent().add(commentTextWrapper);


    // The forward action is added after cancel, making it the second and last entry in the actions
    // list.
    CustomAction forward = new CustomAction();
    forward.setDisplayName("Weiterleiten");
    forward.setProcess("java:forward");
    forward.setIconUrl("icon:forward");
    actions.add(forward);

    // The comment header and its wrapper are added last in the root layout.
    rootLayout.getContent().add(commentHeader);
    rootLayout.getContent().add(commentGridWrapper);

    return forwardOverlay;
  }
}
