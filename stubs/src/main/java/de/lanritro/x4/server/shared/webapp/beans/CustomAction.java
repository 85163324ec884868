// Stand-in for the host server: an action with its own name and icon.
package de.lanritro.x4.server.shared.webapp.beans;

public class CustomAction extends ComponentAction {
}
