// Stand-in for the host server: heading levels.
package de.lanritro.x4.server.shared.webapp.beans.forms;

public enum TitleLevel {
	subtitle
}
