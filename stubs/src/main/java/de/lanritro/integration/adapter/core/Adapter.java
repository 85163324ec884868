// Stand-in for the host server: an adapter. The engine creates one instance per step, calls init, binds the step's
// configuration values through the setters of getConfigurationBean(), calls the @AdapterOperation method, then cleanup.
package de.lanritro.integration.adapter.core;

import de.lanritro.x4.server.project.ProjectExplorer;

public interface Adapter {

	default void init(Status status, long actionId, ProjectExplorer projectExplorer) throws AdapterException {
	}

	Object getConfigurationBean();

	void cleanup() throws AdapterException;
}
