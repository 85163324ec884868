// Stand-in for the host server: a column of a list component: a binding and where it shows on a small screen.
package de.lanritro.x4.server.shared.webapp.beans;

public class ListValueColumn {

	private String value;
	private MobileListPosition mobilePosition;

	public ListValueColumn() {
	}

	public ListValueColumn(MobileListPosition mobilePosition) {
		this.mobilePosition = mobilePosition;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setMobilePosition(MobileListPosition mobilePosition) {
		this.mobilePosition = mobilePosition;
	}
}
