// Stand-in for the host server: the side menu of a web app.
package de.lanritro.x4.server.shared.webapp.beans;

import de.lanritro.x4.server.shared.webapp.beans.forms.layout.Unit;

public class Menu {

	private Unit unit;
	private String width;

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public void setWidth(String width) {
		this.width = width;
	}
}
