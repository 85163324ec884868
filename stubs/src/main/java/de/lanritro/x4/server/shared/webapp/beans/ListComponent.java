// Stand-in for the host server: a component listing data objects in columns.
package de.lanritro.x4.server.shared.webapp.beans;

import java.util.ArrayList;
import java.util.List;

public class ListComponent extends Component {

	private List<ListValueColumn> columns = new ArrayList<>();
	private String rowBackground;

	public List<ListValueColumn> getColumns() {
		return columns;
	}

	public String getRowBackground() {
		return rowBackground;
	}

	public void setRowBackground(String rowBackground) {
		this.rowBackground = rowBackground;
	}
}
