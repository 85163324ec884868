// Stand-in for the host server: the general settings of a web app (name, logo).
package de.lanritro.x4.server.shared.webapp.beans.configuration.general;

public class General {

	private String displayName;
	private String logoUrl;

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
