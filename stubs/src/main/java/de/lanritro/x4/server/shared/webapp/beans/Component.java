// Stand-in for the host server: the base of the components of a module; process names its backend call ("java:<id>").
package de.lanritro.x4.server.shared.webapp.beans;

import java.util.ArrayList;
import java.util.List;

public abstract class Component {

	private String name;
	private String displayName;
	private String title;
	private String path;
	private String iconUrl;
	private String process;
	private List<ComponentAction> actions = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public List<ComponentAction> getActions() {
		return actions;
	}

	public void setActions(List<ComponentAction> actions) {
		this.actions = actions;
	}
}
