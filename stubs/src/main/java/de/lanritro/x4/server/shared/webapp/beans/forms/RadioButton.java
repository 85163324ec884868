// Stand-in for the host server: one option of a choice bound to value.
package de.lanritro.x4.server.shared.webapp.beans.forms;

public class RadioButton extends UiElement {

	private String value;
	private String optionValue;
	private String displayName;

	public void setValue(String value) {
		this.value = value;
	}

	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
