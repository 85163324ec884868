// Stand-in for the host server: the base of the form elements and layouts; visible takes a binding or "true"/"false".
package de.lanritro.x4.server.shared.webapp.beans.forms;

public abstract class UiElement {

	private String visible;
	private Align horizontalAlign;

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public void setHorizontalAlign(Align horizontalAlign) {
		this.horizontalAlign = horizontalAlign;
	}
}
