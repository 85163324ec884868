// Stand-in for the host server: horizontal alignment.
package de.lanritro.x4.server.shared.webapp.beans.forms;

public enum Align {
	left
}
