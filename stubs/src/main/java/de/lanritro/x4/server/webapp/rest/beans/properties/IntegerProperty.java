// Stand-in for the host server: a whole-number value of a web-app body.
package de.lanritro.x4.server.webapp.rest.beans.properties;

public class IntegerProperty extends DataProperty {

	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
