// Stand-in for the host server: a component showing one data object in a form layout.
package de.lanritro.x4.server.shared.webapp.beans;

import de.lanritro.x4.server.shared.webapp.beans.forms.layout.Layout;

public class DetailComponent extends Component {

	private Layout rootLayout;

	public void setRootLayout(Layout rootLayout) {
		this.rootLayout = rootLayout;
	}
}
