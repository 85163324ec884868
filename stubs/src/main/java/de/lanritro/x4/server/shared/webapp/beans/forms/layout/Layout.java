// Stand-in for the host server: the base of the layouts holding form elements.
package de.lanritro.x4.server.shared.webapp.beans.forms.layout;

import de.lanritro.x4.server.shared.webapp.beans.forms.UiElement;

import java.util.ArrayList;
import java.util.List;

public abstract class Layout extends UiElement {

	private List<UiElement> content = new ArrayList<>();

	public List<UiElement> getContent() {
		return content;
	}

	public void setContent(List<UiElement> content) {
		this.content = content;
	}
}
