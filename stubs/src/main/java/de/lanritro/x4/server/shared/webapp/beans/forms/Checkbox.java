// Stand-in for the host server: a check box bound to a Boolean.
package de.lanritro.x4.server.shared.webapp.beans.forms;

public class Checkbox extends UiElement {

	private String checked;
	private String displayName;
	private String enabled;

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
}
