// Stand-in for the host server: a column of a grid layout.
package de.lanritro.x4.server.shared.webapp.beans.forms.layout.grid;

import de.lanritro.x4.server.shared.webapp.beans.forms.Align;

public class ColumnDefinition {

	private int width;
	private Align horizontalAlign;

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHorizontalAlign(Align horizontalAlign) {
		this.horizontalAlign = horizontalAlign;
	}
}
