// Stand-in for the host server: repeats a template for each element of a list binding.
package de.lanritro.x4.server.shared.webapp.beans.forms;

public class ListControl extends UiElement {

	private String objectList;
	private int elementWidth;
	private UiElement listItemTemplate;

	public String getObjectList() {
		return objectList;
	}

	public void setObjectList(String objectList) {
		this.objectList = objectList;
	}

	public int getElementWidth() {
		return elementWidth;
	}

	public void setElementWidth(int elementWidth) {
		this.elementWidth = elementWidth;
	}

	public UiElement getListItemTemplate() {
		return listItemTemplate;
	}

	public void setListItemTemplate(UiElement listItemTemplate) {
		this.listItemTemplate = listItemTemplate;
	}
}
