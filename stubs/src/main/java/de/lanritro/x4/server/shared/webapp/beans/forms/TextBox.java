// Stand-in for the host server: an input field; without a type it takes text.
package de.lanritro.x4.server.shared.webapp.beans.forms;

public class TextBox extends UiElement {

	private String value;
	private Type type;
	private String enabled;
	private boolean multiline;

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

	public enum Type {
		datetime, number
	}
}
