// Stand-in for the host server: its content one below the other.
package de.lanritro.x4.server.shared.webapp.beans.forms.layout.flow;

import de.lanritro.x4.server.shared.webapp.beans.forms.layout.Layout;

public class FlowLayout extends Layout {
}
