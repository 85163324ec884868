// Stand-in for the host server: a text value of a web-app body.
package de.lanritro.x4.server.webapp.rest.beans.properties;

public class StringProperty extends DataProperty {

	private String value;

	public StringProperty() {
	}

	public StringProperty(String property, String value) {
		super(property);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
