/*
 * Builds the "new document" overlay. It is a detail component named NewDocumentTitleOverlay with
 * one upload action that runs the "java:addDocument" process. Below the action is a flow layout
 * with a prompt label and a text box for the document title.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.component.overlay;

import de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementUtil;
import de.lanritro.x4.server.shared.webapp.beans.DetailComponent;
import de.lanritro.x4.server.shared.webapp.beans.UploadAction;
import de.lanritro.x4.server.shared.webapp.beans.forms.Label;
import de.lanritro.x4.server.shared.webapp.beans.forms.TextBox;
import de.lanritro.x4.server.shared.webapp.beans.forms.layout.flow.FlowLayout;

public class DocumentComponent {
  /**
   * One helper instance per component object; createComponent uses it for both of its bindings.
   */
  private TaskManagementUtil util = new TaskManagementUtil();

  public DetailComponent createComponent() {
    DetailComponent overlay = new DetailComponent();
    overlay.setTitle("Neues Dokument");
    overlay.setName("NewDocumentTitleOverlay");

    UploadAction addAction = new UploadAction();
    // The upload needs no selected row. Its file id is a binding the helper builds from
    // "dataObject" and "taskUUID", while the title box uses a single-argument binding.
    addAction.setSelectionNeeded(false);
    addAction.setProcess("java:addDocument");
    addAction.setFileId(util.createBinding("dataObject", "taskUUID"));
    overlay.getActions().add(addAction);

    // create content
    FlowLayout rootLayout = new FlowLayout();
    overlay.setRootLayout(rootLayout);

    // add label
    Label label = new Label();
    label.setValue("Bitte geben Sie den Titel für das Dokument an");
    rootLayout.getContent().add(label);

    // add text box
    TextBox titleBox = new TextBox();
    titleBox.setValue(util.createBinding("newDocumentTitle"));
    rootLayout.getContent().add(titleBox);

    return overlay;
  }
}
