// Stand-in for the host server: base class of adapters whose configuration setters sit on the adapter itself.
package de.lanritro.integration.adapter.core;

public abstract class BaseAdapter implements Adapter {

	@Override
	public Object getConfigurationBean() {
		return this;
	}

	@Override
	public void cleanup() throws AdapterException {
	}
}
