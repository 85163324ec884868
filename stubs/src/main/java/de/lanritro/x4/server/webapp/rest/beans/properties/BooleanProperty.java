// Stand-in for the host server: a yes/no value of a web-app body; the name is set separately.
package de.lanritro.x4.server.webapp.rest.beans.properties;

public class BooleanProperty extends DataProperty {

	private boolean value;

	public BooleanProperty() {
	}

	public BooleanProperty(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
