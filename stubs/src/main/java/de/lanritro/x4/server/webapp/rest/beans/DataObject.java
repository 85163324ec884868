// Stand-in for the host server: a named group of values in a web-app body.
package de.lanritro.x4.server.webapp.rest.beans;

import de.lanritro.x4.server.webapp.rest.beans.properties.DataProperty;

import java.util.ArrayList;
import java.util.List;

public class DataObject extends DataProperty {

	private List<DataProperty> properties = new ArrayList<>();

	public List<DataProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<DataProperty> properties) {
		this.properties = properties;
	}
}
