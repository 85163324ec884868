// Stand-in for the host server: runs when an entry of a list is selected.
package de.lanritro.x4.server.shared.webapp.beans;

public class SelectAction extends ComponentAction {
}
