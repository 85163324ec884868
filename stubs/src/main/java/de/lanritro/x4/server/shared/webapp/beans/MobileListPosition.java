// Stand-in for the host server: where a list column shows on a small screen.
package de.lanritro.x4.server.shared.webapp.beans;

public enum MobileListPosition {
	topLeft, topRight, bottomLeft, bottomRight
}
