/*
 * Builds the resubmission overlay, titled "Wiedervorlage anlegen", where the user enters a date
 * and an optional comment. Its actions are cancel, which targets the given task list component,
 * and then OK, which runs the "java:resubmit" process. The content is a flow layout with a
 * two-column grid holding a prompt label and a date-time box. After the grid come a comment
 * subtitle and a multiline text box bound to "#resubmissionComment".
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.component.overlay;

import de.lanritro.x4.server.shared.webapp.beans.ComponentAction;
import de.lanritro.x4.server.shared.webapp.beans.CustomAction;
import de.lanritro.x4.server.shared.webapp.beans.DetailComponent;
import de.lanritro.x4.server.shared.webapp.beans.forms.Align;
import de.lanritro.x4.server.shared.webapp.beans.forms.Header;
import de.lanritro.x4.server.shared.webapp.beans.forms.Label;
import de.lanritro.x4.server.shared.webapp.beans.forms.TextBox;
import de.lanritro.x4.server.shared.webapp.beans.forms.TitleLevel;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.flow.FlowLayout;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.grid.ColumnDefinition;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.grid.GridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This class creates the component for resubmission mechanism.
 */
public class ResubmissionComponent {

  public DetailComponent createComponent(String taskListComponentName, String postfix) {
    DetailComponent resubmissionOverlay = new DetailComponent();
    resubmissionOverlay.setTitle("Wiedervorlage anlegen");
    // The name is "resubmissionOverlay" plus the postfix, so postfix "X" gives
    // "resubmissionOverlayX".
    resubmissionOverlay.setName("resubmissionOverlay" + postfix);

    CustomAction cancel = new CustomAction();
    cancel.setDisplayName("Abbrechen");
    cancel.setComponentName(taskListComponentName);
    cancel.setIconUrl("icon:backspace");

    CustomAction resubmit = new CustomAction();
    resubmit.setDisplayName("OK");
    resubmit.setProcess("java:resubmit");
    resubmit.setIconUrl("icon:done");

    List<ComponentAction> actions = new ArrayList<>();
    actions.add(cancel);
    actions.add(resubmit);
    resubmissionOverlay.setActions(actions);

    FlowLayout rootLayout = new FlowLayout();
    resubmissionOverlay.setRootLayout(rootLayout);

    // create content
    GridLayout gridLayout = new GridLayout();
    // There are two column definitions in list order: the left one gets width 3 and the right one
    // width 2. The label is added first and the date box second, so they go into the grid's
    // content in that order.
    gridLayout.setColumns(2);
    ColumnDefinition leftColumn = new ColumnDefinition();
    leftColumn.setWidth(3);
    ColumnDefinition rightColumn = new ColumnDefinition();
    rightColumn.setWidth(2);
    ArrayList<ColumnDefinition> columnDefinitions = new ArrayList<>();
    columnDefinitions.add(leftColumn);
    columnDefinitions.add(rightColumn);
    gridLayout.setColumnDefinitions(columnDefinitions);

    Label label = new Label();
    label.setValue("Bitte geben Sie ein Datum zur Wiedervorlage ein:");
    label.setHorizontalAlign(Align.left);
    gridLayout.getContent().add(label);

    TextBox resubmissionDate = new TextBox();
    resubmissionDate.setType(TextBox.Type.datetime);
    // The date-time entry is bound to "#resubmissionDate".
    resubmissionDate.setValue("#resubmissionDate");
    gridLayout.getContent().add(resubmissionDate);
    rootLayout.getContent().add(gridLayout);

    Header commentHeader = new Header();
    commentHeader.setTitleLevel(TitleLevel.subtitle);
    commentHeader.setValue("Kommentar (optional)");
    // Unlike the date row, the comment header and text box go straight into the root layout, with
    // no grid or bordered wrapper.
    rootLayout.getContent().add(commentHeader);

    TextBox comment = new TextBox();
    comment.setMultiline(true);
    comment.setValue("#resubmissionComment");
    rootLayout.getContent().add(comment);
    return resubmissionOverlay;
  }
}
