// Stand-in for the host server: the base of a component's actions: the backend call to run (process) and/or the component to show next.
package de.lanritro.x4.server.shared.webapp.beans;

public abstract class ComponentAction {

	private String displayName;
	private String iconUrl;
	private String process;
	private String componentName;
	private boolean selectionNeeded;

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public void setSelectionNeeded(boolean selectionNeeded) {
		this.selectionNeeded = selectionNeeded;
	}
}
