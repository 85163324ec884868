// Stand-in for the host server: a decimal value of a web-app body.
package de.lanritro.x4.server.webapp.rest.beans.properties;

public class DecimalProperty extends DataProperty {

	private double value;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
