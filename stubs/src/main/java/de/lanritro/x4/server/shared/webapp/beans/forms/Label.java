// Stand-in for the host server: a text.
package de.lanritro.x4.server.shared.webapp.beans.forms;

public class Label extends UiElement {

	private String value;
	private TextOverflow textOverflow;

	public void setValue(String value) {
		this.value = value;
	}

	public void setTextOverflow(TextOverflow textOverflow) {
		this.textOverflow = textOverflow;
	}
}
