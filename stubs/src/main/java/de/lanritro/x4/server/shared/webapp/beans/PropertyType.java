// Stand-in for the host server: the types of a component's data properties.
package de.lanritro.x4.server.shared.webapp.beans;

public enum PropertyType {
	Complex, String, DateTime, Boolean, Integer, Decimal, List, Color
}
