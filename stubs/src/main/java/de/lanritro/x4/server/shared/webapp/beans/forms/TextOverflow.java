// Stand-in for the host server: how long text is shown.
package de.lanritro.x4.server.shared.webapp.beans.forms;

public enum TextOverflow {
	wordBreak
}
