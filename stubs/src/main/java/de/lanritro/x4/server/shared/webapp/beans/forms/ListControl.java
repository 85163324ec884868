// Stand-in for the host server: repeats a template for each element of a list binding.
package de.lanritro.x4.server.shared.webapp.beans.forms;

public class ListControl extends UiElement {

	private String objectList;
	private int elementWidth;
	private UiElement listItemTemplate;

	public void setObjectList(String objectList) {
		this.objectList = objectList;
	}

	public void setElementWidth(int elementWidth) {
		this.elementWidth = elementWidth;
	}

	public void setListItemTemplate(UiElement listItemTemplate) {
		this.listItemTemplate = listItemTemplate;
	}
}
