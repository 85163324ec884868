// Stand-in for the host server: a heading.
package de.lanritro.x4.server.shared.webapp.beans.forms;

public class Header extends UiElement {

	private String value;
	private TitleLevel titleLevel;

	public void setValue(String value) {
		this.value = value;
	}

	public void setTitleLevel(TitleLevel titleLevel) {
		this.titleLevel = titleLevel;
	}
}
