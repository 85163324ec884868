// Stand-in for the host server: components shown as tabs, with a description.
package de.lanritro.x4.server.shared.webapp.beans;

import java.util.ArrayList;
import java.util.List;

public class TabGroup {

	private String description;
	private List<Component> components = new ArrayList<>();

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Component> getComponents() {
		return components;
	}
}
