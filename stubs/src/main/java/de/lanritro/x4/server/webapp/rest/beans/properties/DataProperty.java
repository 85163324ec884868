// Stand-in for the host server: one named value of a web-app request or response body.
package de.lanritro.x4.server.webapp.rest.beans.properties;

public abstract class DataProperty {

	private String property;

	protected DataProperty() {
	}

	protected DataProperty(String property) {
		this.property = property;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}
}
