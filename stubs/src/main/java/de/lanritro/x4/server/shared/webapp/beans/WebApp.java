// Stand-in for the host server: the model of a web app: its path, its menu and its modules.
package de.lanritro.x4.server.shared.webapp.beans;

import java.util.ArrayList;
import java.util.List;

public class WebApp {

	private String path;
	private Menu menu;
	private List<Module> modules = new ArrayList<>();

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public List<Module> getModules() {
		return modules;
	}
}
