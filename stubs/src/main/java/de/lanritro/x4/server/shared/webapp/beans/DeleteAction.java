// Stand-in for the host server: deletes the selected entry.
package de.lanritro.x4.server.shared.webapp.beans;

public class DeleteAction extends ComponentAction {
}
