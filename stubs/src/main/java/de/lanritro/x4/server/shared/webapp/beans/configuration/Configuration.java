// Stand-in for the host server: the configuration of a web app.
package de.lanritro.x4.server.shared.webapp.beans.configuration;

import de.lanritro.x4.server.shared.webapp.beans.configuration.general.General;

public class Configuration {

	private General general;

	public General getGeneral() {
		return general;
	}

	public void setGeneral(General general) {
		this.general = general;
	}
}
