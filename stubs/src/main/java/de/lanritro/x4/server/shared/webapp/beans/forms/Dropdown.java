// Stand-in for the host server: a choice among the entries of a list binding.
package de.lanritro.x4.server.shared.webapp.beans.forms;

public class Dropdown extends UiElement {

	private String value;
	private String optionsList;
	private String displayProperty;

	public void setValue(String value) {
		this.value = value;
	}

	public void setOptionsList(String optionsList) {
		this.optionsList = optionsList;
	}

	public void setDisplayProperty(String displayProperty) {
		this.displayProperty = displayProperty;
	}
}
