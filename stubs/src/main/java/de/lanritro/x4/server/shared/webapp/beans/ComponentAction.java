// Stand-in for the host server: the base of a component's actions: the backend call to run (process) and/or the component to show next.
package de.lanritro.x4.server.shared.webapp.beans;

public abstract class ComponentAction {

	private String displayName;
	private String iconUrl;
	private String process;
	private String componentName;
	private boolean selectionNeeded;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public boolean isSelectionNeeded() {
		return selectionNeeded;
	}

	public void setSelectionNeeded(boolean selectionNeeded) {
		this.selectionNeeded = selectionNeeded;
	}
}
