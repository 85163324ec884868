/*
 * Starts the shared test server and checks two effects of its start. The sample project's case
 * state with the given UUID must already be in the registry, and a task list request sent without
 * any credentials must be answered with HTTP 401.
 */
package de.lanritro.x4.server.bpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.server.StandInServer;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseStateRegistry;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

public class ServerStartTest {

	@Test
	public void startedServerKnowsTheSampleProjectAndGuardsTheTaskApi() throws Exception {
		StandInServer server = TestEnvironment.start();
		// projectUpdated at start registered the sample project's case states
		assertTrue(CaseStateRegistry.INSTANCE.getCaseManagementObject(java.util.UUID.fromString("005d0bd7-d80f-41a0-87f3-a4c564a25f08")).isPresent());
		// The connection sets no credentials. getResponseCode sends the request and returns the
		// status code without throwing on 401.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUri() + "tasks/?state=OPEN").openConnection();
		assertEquals(401, connection.getResponseCode());
	}
}
