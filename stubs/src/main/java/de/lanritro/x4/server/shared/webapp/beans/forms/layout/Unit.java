// Stand-in for the host server: units of sizes.
package de.lanritro.x4.server.shared.webapp.beans.forms.layout;

public enum Unit {
	pixels
}
