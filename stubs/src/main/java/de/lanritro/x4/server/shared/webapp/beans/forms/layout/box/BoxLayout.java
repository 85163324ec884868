// Stand-in for the host server: a box around its content.
package de.lanritro.x4.server.shared.webapp.beans.forms.layout.box;

import de.lanritro.x4.server.shared.webapp.beans.forms.layout.Layout;

public class BoxLayout extends Layout {

	private boolean border;

	public void setBorder(boolean border) {
		this.border = border;
	}
}
