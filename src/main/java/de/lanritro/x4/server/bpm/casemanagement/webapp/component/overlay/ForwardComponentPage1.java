/*
 * Builds the first page of the task forwarding overlay, where the user picks whether the task goes
 * to a person or to a team. It has two actions, cancel and continue. Cancel points back at the
 * task list component passed in, and continue runs the "java:loadAssignments" process. The content
 * is a flow layout with a title, a subtitle, a hint label and a bordered single-column grid
 * holding two radio buttons.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.component.overlay;

import de.lanritro.x4.server.shared.webapp.beans.ComponentAction;
import de.lanritro.x4.server.shared.webapp.beans.CustomAction;
import de.lanritro.x4.server.shared.webapp.beans.DetailComponent;
import de.lanritro.x4.server.shared.webapp.beans.forms.Align;
import de.lanritro.x4.server.shared.webapp.beans.forms.Header;
import de.lanritro.x4.server.shared.webapp.beans.forms.Label;
import de.lanritro.x4.server.shared.webapp.beans.forms.RadioButton;
import de.lanritro.x4.server.shared.webapp.beans.forms.TextOverflow;
import de.lanritro.x4.server.shared.webapp.beans.forms.TitleLevel;
import de.lanritro.x4.server.shared.webapp.beans.forms.UiElement;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.box.BoxLayout;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.flow.FlowLayout;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.grid.GridLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForwardComponentPage1 {

  /**
   * The overlay name is "forwardOverlay1" followed by the postfix, so postfix "Main" gives
   * "forwardOverlay1Main". The task list component name is used only as the cancel target.
   */
  public DetailComponent createComponent(String taskListComponentName, String postfix) {
    DetailComponent forwardOverlay = new DetailComponent();
    forwardOverlay.setName("forwardOverlay1" + postfix);

    // add actions
    List<ComponentAction> actions = new ArrayList<ComponentAction>();

    CustomAction cancel = new CustomAction();
    cancel.setDisplayName("Abbrechen");
    cancel.setComponentName(taskListComponentName);
    cancel.setIconUrl("icon:backspace");


    // Unlike cancel, this action sets a process and no component name.
    CustomAction navigateToForwardPage2Action = new CustomAction();

    navigateToForwardPage2Action.setDisplayName("Weiter");
    navigateToForwardPage2Action.setIconUrl("icon:forward");
    navigateToForwardPage2Action.setProcess("java:loadAssignments");

    // Cancel is added before continue, so it is first in the list set on the overlay.
    actions.add(cancel);
    actions.add(navigateToForwardPage2Action);

    forwardOverlay.setActions(actions);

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


    // label
    Label assignmentDescriptionLabel = new Label();
    assignmentDescriptionLabel.setValue("Wählen Sie bitte Zuweisungsart aus.");
    assignmentDescriptionLabel.setHorizontalAlign(Align.left);
    assignmentDescriptionLabel.setTextOverflow(TextOverflow.wordBreak);
    rootLayout.getContent().add(assignmentDescriptionLabel);

    // assignment selection
    BoxLayout assignmentGridWrapper = new BoxLayout();
    // The grid sits in a bordered box and has one column with alternating rows, so each radio
    // button gets its own row.
    assignmentGridWrapper.setBorder(true);
    GridLayout assignmentGrid = new GridLayout();
    assignmentGrid.setAlternatingRows(true);
    assignmentGrid.setColumns(1);
    assignmentGridWrapper.setContent(Arrays.<UiElement>asList(assignmentGrid));


    RadioButton personalAssignment = new RadioButton();
    personalAssignment.setDisplayName("Persönlich");
    personalAssignment.setOptionValue("user");
    // Both radio buttons bind to the same "#forwardingAssignmentType" expression and differ only
    // in their option value: "user" here and "group" for the team button.
    personalAssignment.setValue("#forwardingAssignmentType");
    assignmentGrid.getContent().add(personalAssignment);

    RadioButton groupAssignment = new RadioButton();
    groupAssignment.setDisplayName("Team");
    groupAssignment.setOptionValue("group");
    groupAssignment.setValue("#forwardingAssignmentType");
    assignmentGrid.getContent().add(groupAssignment);

    rootLayout.getContent().add(assignmentGridWrapper);

    return forwardOverlay;
  }
}
