// Stand-in for the host server: saves the component's data.
package de.lanritro.x4.server.shared.webapp.beans;

public class SaveAction extends ComponentAction {
}
