/*
 * Marks a human task step for saving: doOpen asks the engine context of the running process to
 * force a savepoint at its next transition, using a new HumanTaskSavepointStorage, and hands its
 * input back unchanged. The adapter keeps no state and exposes no configuration bean.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.x4.server.bpm.casemanagement.savepoint.HumanTaskSavepointStorage;
import de.lanritro.x4.server.project.ProjectExplorer;

public class HumanTaskManagement implements Adapter {
    @Override
    public void init(Status status, long actionId, ProjectExplorer projectExplorer) throws AdapterException {}

    @Override
    public void cleanup() throws AdapterException {}

    @Override
    public Object getConfigurationBean() {
        return null;
    }

    public X4Document doOpen(X4Document input) {
        ProcessContext.getEngineContext().setForceSavepointAtNextTransition(new HumanTaskSavepointStorage());
        return input;
    }
}
