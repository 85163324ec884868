// Stand-in for the host server: its content in a grid of columns.
package de.lanritro.x4.server.shared.webapp.beans.forms.layout.grid;

import de.lanritro.x4.server.shared.webapp.beans.forms.layout.Layout;

import java.util.ArrayList;
import java.util.List;

public class GridLayout extends Layout {

	private int columns;
	private List<ColumnDefinition> columnDefinitions = new ArrayList<>();
	private boolean alternatingRows;

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setColumnDefinitions(List<ColumnDefinition> columnDefinitions) {
		this.columnDefinitions = columnDefinitions;
	}

	public void setAlternatingRows(boolean alternatingRows) {
		this.alternatingRows = alternatingRows;
	}
}
