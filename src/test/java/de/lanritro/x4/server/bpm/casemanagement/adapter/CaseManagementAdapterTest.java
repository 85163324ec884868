/*
 * Tests CaseManagementAdapter operations that create or change a case's state and features, and
 * that read its states, features, comments and summary information. run chains several operations
 * as steps of one engine run. An operation without CaseId can therefore create a case that later
 * steps of the same run use, and the test then reads the case id and state from the engine
 * placeholders. Results are checked with Saxon XPath 2.0 and with SQL over X4_CASES and
 * X4_FEATURES. Failures must end the run with status -1 and an AdapterExecutionException.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.engine.ProcessDefinition;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Comment;
import de.lanritro.x4.server.bpm.casemanagement.dao.CommentDao;
import de.lanritro.x4.server.bpm.casemanagement.module.HumanTaskModule;
import de.lanritro.x4.server.bpm.start.StartBPMEvent;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;

import java.io.StringReader;
import java.util.Map;
import java.util.UUID;

import net.sf.saxon.xpath.XPathFactoryImpl;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;

public class CaseManagementAdapterTest {

	/**
	 * Four features of different kinds: a decimal, a boolean, a string, and a date-time with a
	 * +02:00 offset that is stored as 10:00 UTC.
	 */
	private static final String FEATURES = "<Features><Amount>12.5</Amount><Approved>true</Approved><Supplier>ACME</Supplier>"
		+ "<DueDate>2024-05-01T12:00:00+02:00</DueDate></Features>";

	@Before
	public void setUp() {
		TestEnvironment.start();
	}

	@Test
	public void setStateCreatesOrChangesTheCaseAndGetStatesListsTheStates() throws Exception {
		// Without CaseId, SetState makes a new case, and GetStates in the same run lists the
		// possible states in their defined order.
		X4engine created = run("<State>Approved</State>", "SetState", Map.of(), "GetStates", Map.of());
		assertEquals("New,Approved,Rejected,Escalated", xpath(created, "string-join(/States/State, ',')"));
		String caseId = created.getEngineContext().getPlaceholders().get("CASE_ID");
		assertEquals("Approved", created.getEngineContext().getPlaceholders().get("CASE_STATE"));
		assertEquals("Approved|b05d2855-9a8b-4b18-94bf-8f7ad2f6e19d|x4db:/admin/Invoices/InvoiceReceipt.bpm",
			sql("SELECT concat_ws('|', STATE, CASE_DEF_UUID, PROCESSDEFINITION) FROM X4_CASES WHERE UUID = ?::uuid", caseId));

		assertEquals(1, run("<State>Rejected</State>", "SetState", Map.of("CaseId", caseId)).getStatus());
		// an unknown state name fails and writes nothing, with and without CaseId
		String cases = sql("SELECT COUNT(*)::text FROM X4_CASES");
		assertFails(run("<State>Archived</State>", "SetState", Map.of()));
		assertFails(run("<State>Archived</State>", "SetState", Map.of("CaseId", caseId)));
		assertEquals(cases, sql("SELECT COUNT(*)::text FROM X4_CASES"));
		assertEquals("Rejected", sql("SELECT STATE FROM X4_CASES WHERE UUID = ?::uuid", caseId));
	}

	@Test
	public void setFeaturesStoresTypedValuesAndGetFeaturesReadsThemInBothFormats() throws Exception {
		// DataformatVersion V1 on the read gives Feature elements with name and type attributes,
		// here type Decimal for Amount.
		X4engine created = run(FEATURES, "SetFeatures", Map.of(), "GetFeatures", Map.of("DataformatVersion", "V1"));
		assertEquals("Decimal:12.5", xpath(created, "concat(/Features/Feature[@name='Amount']/@type, ':', /Features/Feature[@name='Amount'])"));
		String caseId = created.getEngineContext().getPlaceholders().get("CASE_ID");
		// Collapses the case's features, excluding rows with an integer value, into one line: MAX
		// and BOOL_OR pick the single value in each typed column, followed by the feature count
		// and the joined case's state.
		String values = "SELECT concat_ws('|', MAX(VALUE_DECIMAL), BOOL_OR(VALUE_BOOLEAN), MAX(VALUE_STRING), MAX(VALUE_DATETIME), COUNT(*), "
			+ "MAX(STATE)) FROM X4_FEATURES JOIN X4_CASES ON OBJECT_UUID = X4_CASES.UUID WHERE OBJECT_UUID = ?::uuid AND VALUE_INTEGER IS NULL";
		// Worked: 12.5, t for true, ACME, DueDate 12:00+02:00 stored as 10:00:00, 4 feature rows,
		// and a new case from SetFeatures in state New.
		assertEquals("12.5|t|ACME|2024-05-01 10:00:00|4|New", sql(values, caseId));

		// In the default format the input element is named after the feature, and GetFeatures
		// returns one element per feature, with DueDate in UTC marked Z.
		X4engine changed = run("<Supplier>Other</Supplier>", "SetFeature", Map.of("CaseId", caseId), "GetFeatures", Map.of("CaseId", caseId));
		assertEquals("12.5|true|Other|2024-05-01T10:00:00Z", xpath(changed, "string-join(for $f in ('Amount', 'Approved', 'Supplier', 'DueDate') return /Features/*[name() = $f], '|')"));
		// In V1 the feature is named by an attribute; SetFeature takes a single Feature element
		// and SetFeatures a Features list.
		run("<Feature name=\"Amount\">99</Feature>", "SetFeature", Map.of("CaseId", caseId, "DataformatVersion", "V1"));
		run("<Features><Feature name=\"Approved\">false</Feature></Features>", "SetFeatures", Map.of("CaseId", caseId, "DataformatVersion", "V1"));
		// Only Amount and Approved changed while the count stays 4, so setting a feature
		// overwrites its row instead of adding one.
		assertEquals("99|f|Other|2024-05-01 10:00:00|4|New", sql(values, caseId));

		// an unknown feature name fails: on a stored case nothing changes, without CaseId no case is made
		String cases = sql("SELECT COUNT(*)::text FROM X4_CASES");
		assertFails(run("<Colour>red</Colour>", "SetFeature", Map.of("CaseId", caseId)));
		assertFails(run("<Colour>red</Colour>", "SetFeature", Map.of()));
		assertEquals(cases, sql("SELECT COUNT(*)::text FROM X4_CASES"));
		assertEquals("99|f|Other|2024-05-01 10:00:00|4|New", sql(values, caseId));
	}

	@Test
	public void getCommentsAndGetInformationDescribeTheCase() throws Exception {
		// SetFeatures makes the case, then the human task step runs; the run is expected to stop
		// there with status 998, leaving a task row for the case.
		X4engine waiting = X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, new ProcessDefinition()
			.adapter(CaseManagementAdapter.class, "SetFeatures", Map.of())
			.module(HumanTaskModule.class, Map.of("file_name", "Invoices/InvoiceReceipt.bpm/approve.humantask")), xml(FEATURES));
		assertEquals(998, waiting.getStatus());
		String caseId = waiting.getEngineContext().getPlaceholders().get("CASE_ID");
		// One comment is tied to the case's task and one to the case itself.
		comment(sql("SELECT UUID::text FROM X4_TASKS WHERE CASE_UUID = ?::uuid", caseId), "on the task");
		comment(caseId, "on the case");

		// GetComments returns the comment on the case's task as well as the one on the case.
		assertEquals("on the case,on the task", xpath(run("<a/>", "GetComments", Map.of("CaseId", caseId)), "string-join(//Message, ',')"));
		// GetInformation holds the state, the features in default format, only the case's own
		// comment, and the four possible states.
		assertEquals("New|12.5|on the case|4", xpath(run("<a/>", "GetInformation", Map.of("CaseId", caseId)),
			"string-join(for $i in /Information return ($i/Case/State, $i/Case/Features/Amount, $i/Case/Comments/Comment/Message, "
				+ "count($i/PossibleCaseStates/State)), '|')"));
		assertEquals("New|Decimal|12.5", xpath(run("<a/>", "GetInformation", Map.of("CaseId", caseId, "DataformatVersion", "V1")),
			"string-join(for $c in /Information/Case return ($c/State, $c/Features/Feature[@name='Amount']/(@type, text())), '|')"));
		// an unknown case gives an empty Information
		assertEquals("0", xpath(run("<a/>", "GetInformation", Map.of("CaseId", UUID.randomUUID().toString())), "count(/Information/*)"));
	}

	/** Runs the adapter operations (operation, configuration, operation, configuration...) as steps of one process. */
	@SuppressWarnings("unchecked")
	private static X4engine run(String input, Object... steps) {
		ProcessDefinition process = new ProcessDefinition();
		// Steps alternate an operation name and its configuration map; the unchecked cast fails
		// with ClassCastException on other types, and an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < steps.length; i += 2) {
			process.adapter(CaseManagementAdapter.class, (String) steps[i], (Map<String, String>) steps[i + 1]);
		}
		return X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, process, xml(input));
	}

	private static void assertFails(X4engine engine) {
		assertEquals(-1, engine.getStatus());
		assertTrue(engine.getError() instanceof AdapterExecutionException);
	}

	private static X4Document xml(String text) {
		return X4DocumentFactory.createX4Document(text, "UTF-8", "text/xml");
	}

	private static void comment(String objectId, String message) {
		Comment comment = new Comment();
		// The relation UUID ties the comment to the case or the task; objectId must be UUID text,
		// or UUID.fromString throws IllegalArgumentException.
		comment.setRelationUuid(UUID.fromString(objectId));
		comment.setMessage(message);
		CommentDao.INSTANCE.persist(comment);
	}

	/** XPath 2 (Saxon) over the result document. */
	private static String xpath(X4engine engine, String expression) throws Exception {
		// Saxon's factory is created directly because the tests use XPath 2.0 functions such as
		// string-join and for expressions.
		return new XPathFactoryImpl().newXPath().evaluate(expression, new InputSource(new StringReader(engine.getResult().getAsString())));
	}

	private static String sql(String query, Object... arguments) {
		return BAMDatabaseProvider.INSTANCE.getDatabase().findUnique(String.class, query, arguments);
	}
}
