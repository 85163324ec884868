// Stand-in for the host server: a theme colour value of a web-app body (e.g. a row background).
package de.lanritro.x4.server.webapp.rest.beans.properties;

public class ColorProperty extends DataProperty {

	private ThemeColor value;

	public ColorProperty(String property, ThemeColor value) {
		super(property);
		this.value = value;
	}
}
