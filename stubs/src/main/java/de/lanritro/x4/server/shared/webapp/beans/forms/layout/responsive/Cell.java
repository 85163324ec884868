// Stand-in for the host server: a cell of a responsive layout.
package de.lanritro.x4.server.shared.webapp.beans.forms.layout.responsive;

import de.lanritro.x4.server.shared.webapp.beans.forms.UiElement;

import java.util.ArrayList;
import java.util.List;

public class Cell {

	private List<UiElement> content = new ArrayList<>();

	public List<UiElement> getContent() {
		return content;
	}
}
