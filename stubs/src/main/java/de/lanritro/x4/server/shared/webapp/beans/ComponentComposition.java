// Stand-in for the host server: a part of a master-detail component: components or tab groups.
package de.lanritro.x4.server.shared.webapp.beans;

import java.util.ArrayList;
import java.util.List;

public class ComponentComposition {

	private List<Component> components = new ArrayList<>();
	private List<TabGroup> tabs = new ArrayList<>();

	public List<Component> getComponents() {
		return components;
	}

	public void setComponents(List<Component> components) {
		this.components = components;
	}

	public List<TabGroup> getTabs() {
		return tabs;
	}

	public void setTabs(List<TabGroup> tabs) {
		this.tabs = tabs;
	}
}
