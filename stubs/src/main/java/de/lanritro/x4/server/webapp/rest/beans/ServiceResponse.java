// Stand-in for the host server: the answer of a backend execution; componentName names the
// component the web app shows next (none: stay).
package de.lanritro.x4.server.webapp.rest.beans;

public abstract class ServiceResponse {

	private String componentName;

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
}
