// Stand-in for the host server: cells whose sizes (of 12) depend on the screen.
package de.lanritro.x4.server.shared.webapp.beans.forms.layout.responsive;

import de.lanritro.x4.server.shared.webapp.beans.forms.UiElement;

import java.util.ArrayList;
import java.util.List;

public class ResponsiveLayout extends UiElement {

	private int defaultCellSizeDesktop;
	private int defaultCellSizeTablet;
	private int defaultCellSizeMobile;
	private List<Cell> cells = new ArrayList<>();

	public void setDefaultCellSizeDesktop(int defaultCellSizeDesktop) {
		this.defaultCellSizeDesktop = defaultCellSizeDesktop;
	}

	public void setDefaultCellSizeTablet(int defaultCellSizeTablet) {
		this.defaultCellSizeTablet = defaultCellSizeTablet;
	}

	public void setDefaultCellSizeMobile(int defaultCellSizeMobile) {
		this.defaultCellSizeMobile = defaultCellSizeMobile;
	}

	public void add(Cell cell) {
		cells.add(cell);
	}
}
