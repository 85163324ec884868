// Stand-in for the host server: shades of the web app's theme colour.
package de.lanritro.x4.server.webapp.rest.beans.properties;

public enum ThemeColor {
	_50, _100, _A400, _A700
}
