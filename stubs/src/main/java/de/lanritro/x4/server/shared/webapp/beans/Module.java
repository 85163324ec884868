// Stand-in for the host server: a module of a web app: a path and its components.
package de.lanritro.x4.server.shared.webapp.beans;

import java.util.ArrayList;
import java.util.List;

public class Module {

	private String path;
	private String displayName;
	private List<Component> components = new ArrayList<>();

	public void setPath(String path) {
		this.path = path;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<Component> getComponents() {
		return components;
	}
}
