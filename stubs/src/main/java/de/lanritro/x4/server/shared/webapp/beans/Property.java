// Stand-in for the host server: a property of a component's data: a name, a type and, for Complex and List, the nested properties.
package de.lanritro.x4.server.shared.webapp.beans;

import java.util.ArrayList;
import java.util.List;

public class Property {

	private String name;
	private PropertyType type;
	private String displayName;
	private List<Property> nested = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(PropertyType type) {
		this.type = type;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<Property> getNested() {
		return nested;
	}

	public void setNested(List<Property> nested) {
		this.nested = nested;
	}
}
