package de.lanritro.x4.server.bpm.casemanagement.migration;

import static org.junit.Assert.assertEquals;

import de.lanritro.x4.server.bootstrap.BootstrapListener;
import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;

import java.util.ServiceLoader;
import java.util.UUID;

import org.dalesbred.Database;
import org.junit.Test;

public class MapExistingCasesToNewUUIDTest {

	@Test
	public void serverStartMapsCasesOfOldDefinitionsToTheProcessUuidAndRemovesTheDefinitions() {
		TestEnvironment.start();
		// a process document whose root has no UUID id
		UUID noProcessId = definitionWithCase(TestEnvironment.path(TestEnvironment.PROCESS, "invoice.state").toX4dbUrl().toString());
		UUID mapped = definitionWithCase("x4db:/admin/Invoices/InvoiceReceipt.bpm");
		UUID undefined = definitionWithCase("UNDEFINED");
		UUID missing = definitionWithCase("x4db:/admin/Invoices/Missing.bpm");

		// the registered bootstrap listener, as the server start calls it
		ServiceLoader.load(BootstrapListener.class).stream().filter(p -> p.type() == MapExistingCasesToNewUUID.class)
			.findFirst().get().get().serverStarted();

		assertEquals("b05d2855-9a8b-4b18-94bf-8f7ad2f6e19d|0", caseDefinitionAndRows(mapped));
		// a definition without URL, one whose file is gone and one without process id stay for a later start
		assertEquals(undefined + "|1", caseDefinitionAndRows(undefined));
		assertEquals(missing + "|1", caseDefinitionAndRows(missing));
		assertEquals(noProcessId + "|1", caseDefinitionAndRows(noProcessId));
	}

	private static UUID definitionWithCase(String url) {
		UUID definition = UUID.randomUUID();
		db().update("INSERT INTO X4_CASE_DEFINITIONS (UUID, URL) VALUES (?, ?)", definition, url);
		db().update("INSERT INTO X4_CASES (UUID, STATE, CASE_DEF_UUID, TECHNICALSTATE) VALUES (?, 'New', ?, 'RUNNING')",
			UUID.nameUUIDFromBytes(definition.toString().getBytes()), definition);
		return definition;
	}

	/** "CASE_DEF_UUID of the case made with the definition|rows left of the definition". */
	private static String caseDefinitionAndRows(UUID definition) {
		return db().findUnique(String.class, "SELECT CASE_DEF_UUID || '|' || (SELECT COUNT(*) FROM X4_CASE_DEFINITIONS WHERE UUID = ?) "
			+ "FROM X4_CASES WHERE UUID = ?", definition, UUID.nameUUIDFromBytes(definition.toString().getBytes()));
	}

	private static Database db() {
		return BAMDatabaseProvider.INSTANCE.getDatabase();
	}
}
