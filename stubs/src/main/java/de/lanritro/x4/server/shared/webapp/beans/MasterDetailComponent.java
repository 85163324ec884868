// Stand-in for the host server: a component with a master (list) part, a detail (tabs) part and overlays.
package de.lanritro.x4.server.shared.webapp.beans;

import java.util.ArrayList;
import java.util.List;

public class MasterDetailComponent extends Component {

	private boolean defaultComponent;
	private List<Property> properties = new ArrayList<>();
	private ComponentComposition master;
	private ComponentComposition detail;
	private List<Overlay> overlay;

	public boolean isDefaultComponent() {
		return defaultComponent;
	}

	public void setDefaultComponent(boolean defaultComponent) {
		this.defaultComponent = defaultComponent;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public ComponentComposition getMaster() {
		return master;
	}

	public void setMaster(ComponentComposition master) {
		this.master = master;
	}

	public ComponentComposition getDetail() {
		return detail;
	}

	public void setDetail(ComponentComposition detail) {
		this.detail = detail;
	}

	public List<Overlay> getOverlay() {
		return overlay;
	}

	public void setOverlay(List<Overlay> overlay) {
		this.overlay = overlay;
	}
}
