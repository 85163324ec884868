/*
 * Drives the task management REST service over HTTP against the started test server: listing by
 * state, reading in the V1 and V2 XML forms, the changes edit, cancel, forward, resubmit, decline
 * and close, document handling, and the access rules behind them. Once per class it writes two
 * external copies of the sample human task into the repository, each with its own UUID and changed
 * permission flags, waits for the repository's asynchronous processing, and deletes them after the
 * class. Each test empties the database, opens tasks by running a process that stops waiting at a
 * HumanTaskModule, then sends requests as test logins with basic authentication and checks status
 * codes and XPath results of the XML answers.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Sets;

import de.lanritro.integration.engine.ProcessDefinition;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.bpm.casemanagement.module.HumanTaskModule;
import de.lanritro.x4.server.bpm.start.StartBPMEvent;
import de.lanritro.x4.server.bpm.stop.StopBPMEvent;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TaskManagementServiceTest {

	/**
	 * Case state ids; after closing with APPROVE or REJECT the tests expect the case states
	 * "Approved" and "Rejected", and NEW gives "New".
	 */
	private static final String NEW = "005d0bd7-d80f-41a0-87f3-a4c564a25f08";
	private static final String APPROVE = "359314de-0365-49ec-9113-ede195320e04";
	private static final String REJECT = "04d1fe3a-7a56-49d3-ab0a-3d64ec2ab199";
	private static final String XML = "application/xml";
	private static final String OCTETS = "application/octet-stream";
	/**
	 * The service's versioned media types; readsATaskInV2AndV1 shows that plain application/xml is
	 * answered in the V2 form.
	 */
	private static final String V1 = TaskManagementMediaType.V1_APPLICATION_XML;
	private static final String V2 = TaskManagementMediaType.V2_APPLICATION_XML;
	/** External copies of the sample human task: one also allows deleting documents, one only shows them. */
	private static final RepositoryPath API_TASK = TestEnvironment.path(TestEnvironment.PROCESS, "approve-api.humantask");
	/**
	 * The sample task itself stays internal, so the service answers 404 for its tasks.
	 */
	private static final RepositoryPath INTERNAL_TASK = TestEnvironment.path(TestEnvironment.PROCESS, "approve.humantask");
	private static final RepositoryPath RESTRICTED_TASK = TestEnvironment.path(TestEnvironment.PROCESS, "restricted-api.humantask");

	/**
	 * One client for every request; it keeps no cookies, so each call authenticates only through
	 * its own Authorization header.
	 */
	private static final HttpClient HTTP = HttpClient.newHttpClient();
	/**
	 * Set once the environment is started; relative paths such as "tasks/..." are resolved against
	 * it.
	 */
	private static URI base;

	@BeforeClass
	public static void writeExternalHumanTasks() throws Exception {
		// The environment must be started first, both for the base URI and for the repository read
		// below.
		base = TestEnvironment.start().getBaseUri();
		String sample;
		try (InputStream in = TestEnvironment.repository().read(TestEnvironment.path(TestEnvironment.PROCESS, "approve.humantask"))) {
			// The copies are made external because the service refuses internal tasks with 404.
			sample = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("external=\"false\"", "external=\"true\"");
		}
		// A new task UUID per copy makes each copy a separate human task beside the sample; the
		// API copy also allows deleting documents.
		write(API_TASK, sample.replace("1e5f662e-8893-46bd-9672-24e1564ee46b", "6c0e3a51-55a2-4f0e-9d1b-7f3b2b8a1c01")
				.replace("deleteDocumentsAllowed=\"false\"", "deleteDocumentsAllowed=\"true\""));
		// The captured group keeps the flag's name, so in one pass forwardingAllowed="true"
		// becomes forwardingAllowed="false", and likewise for the other three flags.
		write(RESTRICTED_TASK, sample.replace("1e5f662e-8893-46bd-9672-24e1564ee46b", "6c0e3a51-55a2-4f0e-9d1b-7f3b2b8a1c02")
				.replaceAll("(addOrEditDocuments|forwarding|declining|resubmission)Allowed=\"true\"", "$1Allowed=\"false\""));
		// Waits until the repository has handled both writes, so the tests find the new human
		// tasks.
		RepositoryRegistry.getInstance().awaitAsync();
	}

	@AfterClass
	public static void removeExternalHumanTasks() {
		// Removes the copies so that later test classes see only the sample task.
		TestEnvironment.repository().delete(API_TASK);
		TestEnvironment.repository().delete(RESTRICTED_TASK);
		RepositoryRegistry.getInstance().awaitAsync();
	}

	@Before
	public void setUp() {
		// An empty database means the listed ids are exactly the tasks this test opened.
		TestEnvironment.cleanDatabase();
	}

	@Test
	public void listsTheUsersExternalTasksByState() throws Exception {
		// Two open tasks of the API copy plus one internal task, which must never appear in the
		// lists.
		String first = openTask(API_TASK).toString();
		String second = openTask(API_TASK).toString();
		openTask(INTERNAL_TASK);
		assertEquals(Set.of(first, second), ids(get("alice", "tasks/?state=OPEN", null)));
		// Without offset the limit does not cut the result here; only with an offset do pages of
		// one come back.
		assertEquals(Set.of(first, second), ids(get("bob", "tasks/?state=OPEN&limit=1", null)));
		Set<String> page1 = ids(get("bob", "tasks/?state=OPEN&limit=1&offset=0", null));
		Set<String> page2 = ids(get("bob", "tasks/?state=OPEN&limit=1&offset=1", null));
		assertEquals(1, page1.size());
		// The two pages of one must together give both tasks, in either order.
		assertEquals(Set.of(first, second), Sets.union(page1, page2));
		assertEquals(Set.of(), ids(get("alice", "tasks/?state=IN_PROGRESS", null)));
		// carol is not in the task's group and sees nothing.
		assertEquals(Set.of(), ids(get("carol", "tasks/?state=OPEN", null)));
		// The state parameter is required: without it the answer is 400.
		assertEquals(400, get("alice", "tasks/", null).statusCode());
		assertEquals(401, get(null, "tasks/?state=OPEN", null).statusCode());
		// Sent as login alice with password bob, which the server rejects like missing
		// credentials.
		assertEquals(401, get("alice:bob", "tasks/?state=OPEN", null).statusCode());
	}

	@Test
	public void readsATaskInV2AndV1() throws Exception {
		String task = "tasks/" + openTask(API_TASK);
		// The V2 media type and plain XML must give the same form.
		for (String v2 : new String[] { V2, XML }) {
			HttpResponse<String> response = get("alice", task, v2);
			assertEquals(200, response.statusCode());
			assertEquals("OPEN", xpath(response, "/Task/State"));
			assertEquals("accounting", xpath(response, "/Task/Assignment[@type='GROUP']"));
			assertEquals("Approved", xpath(response, "/Task/Actions/Action[@id='" + APPROVE + "']/@name"));
			// A new task's business data has Approved set to false.
			assertEquals("false", xpath(response, "/Task/BusinessData/Approved"));
		}
		HttpResponse<String> v1 = get("bob", task, V1);
		assertEquals(200, v1.statusCode());
		assertEquals("Approve invoice", xpath(v1, "/Task/Title"));
		// The V1 form lists features in groups and marks Amount as read-only.
		assertEquals("true", xpath(v1, "//Group[@name='Amounts']/Features/Feature[@name='Amount']/@readOnly"));
		assertEquals("false", xpath(v1, "//Feature[@name='Approved' and @type='Boolean']"));
		// unknown, not assigned to carol's groups, and an internal task: not found
		assertEquals(404, get("alice", "tasks/" + UUID.randomUUID(), V2).statusCode());
		assertEquals(404, get("carol", task, V2).statusCode());
		assertEquals(404, get("alice", "tasks/" + openTask(INTERNAL_TASK), V1).statusCode());
	}

	@Test
	public void changesTasksAndTheirCases() throws Exception {
		UUID id = openTask(API_TASK);
		String task = "tasks/" + id;
		// edit locks the task for alice and writes only the editable features
		assertEquals(204, put("alice", task + "/edit", V2, "<EditTask><Features><Approved>true</Approved><Amount>5</Amount></Features></EditTask>").statusCode());
		HttpResponse<String> edited = get("alice", task, V2);
		// Amount was sent as 5 but stays 0.0 because it is read-only; Approved becomes true and
		// the lock puts the task IN_PROGRESS.
		assertEquals("IN_PROGRESS|true|0.0", xpath(edited, "concat(/Task/State, '|', //Approved, '|', //Amount)"));
		// While alice holds the lock, the task is hidden from bob.
		assertEquals(404, get("bob", task, V2).statusCode());
		// Cancel gives the lock up, so bob then sees the task OPEN again.
		assertEquals(204, put("alice", task + "/cancel", null, null).statusCode());
		assertEquals("OPEN", xpath(get("bob", task, V2), "/Task/State"));
		// The V1 body names a feature by its name attribute rather than by an element of that
		// name.
		assertEquals(204, put("bob", task + "/edit", V1, "<EditTask><Features><Feature name=\"Approved\">false</Feature></Features></EditTask>").statusCode());
		assertEquals("IN_PROGRESS|false", xpath(get("bob", task, V2), "concat(/Task/State, '|', //Approved)"));
		// Forwarding to the user alice with a deadline and a message takes the task away from bob,
		// sets it OPEN again and stores the message as a comment created by bob.
		assertEquals(204, put("bob", task + "/forward", XML, "<ForwardTask><Message>yours</Message><Deadline>2030-01-01T10:00:00Z</Deadline>"
				+ "<Assignment type=\"USER\">alice</Assignment></ForwardTask>").statusCode());
		assertEquals(404, get("bob", task, V2).statusCode());
		HttpResponse<String> forwarded = get("alice", task, V2);
		assertEquals("OPEN|alice|2030-01-01T10:00:00Z|bob:yours", xpath(forwarded,
				"concat(/Task/State, '|', /Task/Assignment[@type='USER'], '|', /Task/Deadline, '|', //Comment/@creator, ':', //Comment/Message)"));
		// A resubmission date moves the task to the state RESUBMISSION.
		assertEquals(204, put("alice", task + "/resubmit", XML, "<ResubmitTask><Resubmission>2031-01-01T10:00:00Z</Resubmission></ResubmitTask>").statusCode());
		assertEquals("RESUBMISSION|2031-01-01T10:00:00Z", xpath(get("alice", task, V2), "concat(/Task/State, '|', /Task/Resubmission)"));
		// After declining, alice no longer sees the task; it is assigned to the user admin and
		// carries two comments, from the forward and the decline.
		assertEquals(204, put("alice", task + "/decline", XML, "<DeclineTask><Message>not mine</Message></DeclineTask>").statusCode());
		assertEquals(404, get("alice", task, V2).statusCode());
		assertEquals("OPEN|admin|2", xpath(get("admin", task, V2), "concat(/Task/State, '|', /Task/Assignment[@type='USER'], '|', count(//Comment))"));
		// Until the task is closed, the case keeps its state New and waits at the task's
		// savepoint.
		assertEquals("New/WAITING", caseState(id));
		// closing sets the action's case state and resumes the process, which ends the case
		assertEquals(204, put("admin", task + "/close", V2, "<CloseTask><Features><Approved>true</Approved></Features><Action>" + APPROVE + "</Action></CloseTask>").statusCode());
		assertEquals("CLOSED|true", xpath(get("admin", task, V2), "concat(/Task/State, '|', //Approved)"));
		assertEquals("Approved/FINISHED", caseState(id));
		// A closed task can't be edited or cancelled: both answer 400.
		assertEquals(400, put("admin", task + "/edit", null, null).statusCode());
		assertEquals(400, put("admin", task + "/cancel", null, null).statusCode());

		// A second task, closed straight from OPEN through the V1 form without being edited first.
		UUID v1 = openTask(API_TASK);
		assertEquals(204, put("alice", "tasks/" + v1 + "/close", V1, "<CloseTask><Features><Feature name=\"Approved\">true</Feature></Features>"
				+ "<Action>" + REJECT + "</Action></CloseTask>").statusCode());
		assertEquals("Rejected/FINISHED", caseState(v1));
		// Only this task is in alice's closed list; the first one was closed by admin after it had
		// been assigned to admin.
		assertEquals(Set.of(v1.toString()), ids(get("alice", "tasks/?state=CLOSED", null)));
		// The feature value sent with the close is stored.
		assertEquals("true", xpath(get("alice", "tasks/" + v1, V2), "//Approved"));
	}

	@Test
	public void keepsDocumentsOfTheTasksCase() throws Exception {
		String documents = "tasks/" + openTask(API_TASK) + "/documents/";
		// The POST creates scan.txt titled Scan; a second POST of the same file name, even by
		// another user, is a 409 conflict.
		assertEquals(204, call("alice", "POST", documents + "scan.txt?name=Scan", OCTETS, null, "hello".getBytes(StandardCharsets.UTF_8)).statusCode());
		assertEquals(409, call("bob", "POST", documents + "scan.txt?name=Other", OCTETS, null, new byte[] { 1 }).statusCode());
		// The restricted copy forbids adding documents.
		assertEquals(403, call("alice", "POST", "tasks/" + openTask(RESTRICTED_TASK) + "/documents/scan.txt?name=Scan", OCTETS, null, new byte[] { 1 }).statusCode());
		// Non-ASCII text checks that the bytes survive the Base64 round trip unchanged.
		byte[] data = "Grüße".getBytes(StandardCharsets.UTF_8);
		// PUT without a name replaces the content of the existing document.
		assertEquals(204, call("alice", "PUT", documents + "scan.txt", OCTETS, null, data).statusCode());
		// the metadata take the request's content type; no name or charset keeps the stored title or encoding
		assertEquals(204, call("alice", "PUT", documents + "scan.txt/metadata?name=Letter", XML + "; charset=UTF-8", null, null).statusCode());
		assertEquals(204, call("alice", "PUT", documents + "scan.txt/metadata", XML, null, null).statusCode());

		HttpResponse<String> document = get("bob", documents + "scan.txt", null);
		// CreatedBy stays alice though bob reads the document.
		assertEquals("scan.txt|Letter|application/xml|UTF-8|alice", xpath(document,
				"concat(/Document/FileName, '|', /Document/Title, '|', /Document/MimeType, '|', /Document/Encoding, '|', /Document/CreatedBy)"));
		assertArrayEquals(data, Base64.getDecoder().decode(xpath(document, "/Document/Data")));
		HttpResponse<String> metadata = get("bob", documents + "scan.txt/metadata", null);
		// The metadata form carries no Data element.
		assertEquals("Letter|application/xml|0", xpath(metadata, "concat(/Document/Title, '|', /Document/MimeType, '|', count(/Document/Data))"));
		// "metadata" without a file name lists all documents of the task.
		assertEquals("scan.txt", xpath(get("bob", documents + "metadata", null), "/Documents/Document/FileName"));

		// The API copy allows deleting documents.
		assertEquals(204, call("alice", "DELETE", documents + "scan.txt", null, null, null).statusCode());
		assertEquals("0", xpath(get("bob", documents + "metadata", null), "count(/Documents/Document)"));
		assertEquals(404, get("bob", documents + "scan.txt", null).statusCode());
	}

	@Test
	public void aLockedTaskIsOnlyTheEditors() throws Exception {
		UUID id = openTask(API_TASK);
		String task = "tasks/" + id;
		// An edit without a body only locks the task.
		assertEquals(204, put("alice", task + "/edit", null, null).statusCode());
		assertEquals(Set.of(id.toString()), ids(get("alice", "tasks/?state=IN_PROGRESS", null)));
		assertEquals(Set.of(), ids(get("bob", "tasks/?state=IN_PROGRESS", null)));
		// Every change by another user is answered 404 as if the task didn't exist, and the task
		// stays IN_PROGRESS for alice.
		assertEquals(404, put("bob", task + "/edit", null, null).statusCode());
		assertEquals(404, put("bob", task + "/cancel", null, null).statusCode());
		assertEquals(404, put("bob", task + "/decline", XML, "<DeclineTask/>").statusCode());
		assertEquals(404, put("bob", task + "/close", XML, "<CloseTask><Action>" + APPROVE + "</Action></CloseTask>").statusCode());
		assertEquals("IN_PROGRESS", xpath(get("alice", task, V2), "/Task/State"));
	}

	@Test
	public void refusesInvalidChangesAndKeepsTheTask() throws Exception {
		UUID id = openTask(API_TASK);
		String task = "tasks/" + id;
		// an existing case state that is no action of the task, no UUID, no assignee, no date
		assertEquals(400, put("alice", task + "/close", V2, "<CloseTask><Action>bed613ce-9c47-4431-b9be-ed6721323001</Action></CloseTask>").statusCode());
		// A name where the case state's UUID is required.
		assertEquals(400, put("alice", task + "/close", V1, "<CloseTask><Action>Approve</Action></CloseTask>").statusCode());
		// A forward without assignee and a resubmission without date.
		assertEquals(400, put("alice", task + "/forward", XML, "<ForwardTask><Message>?</Message></ForwardTask>").statusCode());
		assertEquals(400, put("alice", task + "/resubmit", XML, "<ResubmitTask><Message>?</Message></ResubmitTask>").statusCode());
		// None of the refused calls left a comment or changed the state.
		assertEquals("OPEN|0", xpath(get("alice", task, V2), "concat(/Task/State, '|', count(//Comment))"));
		assertEquals("New/WAITING", caseState(id));
		// what the human task does not allow
		String restricted = "tasks/" + openTask(RESTRICTED_TASK);
		// The restricted copy forbids forwarding, declining and resubmission, so these answer 400
		// and the group assignment stays.
		assertEquals(400, put("alice", restricted + "/forward", XML, "<ForwardTask><Assignment type=\"USER\">bob</Assignment></ForwardTask>").statusCode());
		assertEquals(400, put("alice", restricted + "/decline", XML, "<DeclineTask/>").statusCode());
		assertEquals(400, put("alice", restricted + "/resubmit", XML, "<ResubmitTask><Resubmission>2031-01-01T10:00:00Z</Resubmission></ResubmitTask>").statusCode());
		assertEquals("OPEN|accounting", xpath(get("alice", restricted, V2), "concat(/Task/State, '|', /Task/Assignment)"));
		// an internal task can't be changed through the API
		assertEquals(404, put("alice", "tasks/" + openTask(INTERNAL_TASK) + "/edit", null, null).statusCode());
	}

	@Test
	public void guardsTheDocuments() throws Exception {
		String documents = "tasks/" + openTask(API_TASK) + "/documents/";
		// A POST without Content-Type is refused with 400.
		assertEquals(400, call("alice", "POST", documents + "scan.txt?name=Scan", null, null, new byte[] { 1 }).statusCode());
		// No document has been stored yet, so reading, updating and changing metadata of scan.txt
		// answer 404.
		assertEquals(404, get("alice", documents + "scan.txt", null).statusCode());
		assertEquals(404, get("alice", documents + "scan.txt/metadata", null).statusCode());
		assertEquals(404, call("alice", "PUT", documents + "scan.txt", OCTETS, null, new byte[] { 1 }).statusCode());
		assertEquals(404, call("alice", "PUT", documents + "scan.txt/metadata?name=Letter", XML, null, null).statusCode());
		// the restricted human task shows documents only
		String restricted = "tasks/" + openTask(RESTRICTED_TASK) + "/documents/";
		// The restricted task refuses every change with 403 before a missing document could give
		// 404.
		assertEquals(403, call("alice", "PUT", restricted + "scan.txt", OCTETS, null, new byte[] { 1 }).statusCode());
		assertEquals(403, call("alice", "PUT", restricted + "scan.txt/metadata?name=Letter", XML, null, null).statusCode());
		assertEquals(403, call("alice", "DELETE", restricted + "scan.txt", null, null, null).statusCode());
		assertEquals("0", xpath(get("alice", restricted + "metadata", null), "count(/Documents/Document)"));
		// An internal task's documents aren't reachable through the API either.
		assertEquals(404, get("alice", "tasks/" + openTask(INTERNAL_TASK) + "/documents/metadata", null).statusCode());
	}

	private static void write(RepositoryPath path, String content) {
		TestEnvironment.repository().write(path, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
	}

	/** Runs the sample process up to the human task; the process then waits at the task's savepoint. */
	private static UUID openTask(RepositoryPath humanTask) {
		ProcessDefinition process = new ProcessDefinition()
				.module(StartBPMEvent.class, Map.of("CaseState", NEW))
				.module(HumanTaskModule.class, Map.of("file_name", TestEnvironment.PROJECT + "/" + TestEnvironment.PROCESS + "/" + humanTask.getFileName()))
				.module(StopBPMEvent.class, Map.of());
		X4engine engine = X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, process,
				X4DocumentFactory.createX4Document("<Invoice/>", "UTF-8", XML));
		// The process must be waiting at the human task, otherwise no task is open and TASK_ID is
		// missing.
		assertTrue(engine.isWaiting());
		// The TASK_ID placeholder holds the id of the task the HumanTaskModule opened.
		return UUID.fromString(engine.getEngineContext().getPlaceholders().get("TASK_ID"));
	}

	/** user: a login of stubs/users.properties (password = login) or "login:password"; null sends no credentials. */
	private static HttpResponse<String> call(String user, String method, String path, String contentType, String accept, byte[] body) throws Exception {
		// A null body sends an empty request, as for PUTs such as edit and cancel.
		HttpRequest.Builder request = HttpRequest.newBuilder(base.resolve(path))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		if (user != null) {
			// A bare login is sent with itself as password; "alice:bob" is sent as it is.
			String credentials = user.contains(":") ? user : user + ":" + user;
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		if (contentType != null) {
			request.header("Content-Type", contentType);
		}
		if (accept != null) {
			request.header("Accept", accept);
		}
		// The body is read as text even for error answers; callers then check only the status.
		return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static String xpath(HttpResponse<String> response, String expression) throws Exception {
		// Returns the expression's string value: a missing node gives an empty string and a count
		// gives its number as text, such as "0".
		return XPathFactory.newInstance().newXPath().evaluate(expression, new InputSource(new StringReader(response.body())));
	}

	private static Set<String> ids(HttpResponse<String> response) throws Exception {
		// Asserts 200 first, so a refused listing fails here and not as a wrong set of ids.
		assertEquals(200, response.statusCode());
		NodeList ids = (NodeList) XPathFactory.newInstance().newXPath().evaluate("/Tasks/Task/@id",
				new InputSource(new StringReader(response.body())), XPathConstants.NODESET);
		Set<String> result = new HashSet<>();
		for (int i = 0; i < ids.getLength(); i++) {
			result.add(ids.item(i).getNodeValue());
		}
		return result;
	}

	/** The case's state and technical state. */
	private static String caseState(UUID task) {
		// Joins the task to its case so the test sees the case behind a task, for example
		// "New/WAITING".
		return BAMDatabaseProvider.INSTANCE.getDatabase().findUnique(String.class,
				"SELECT C.STATE || '/' || C.TECHNICALSTATE FROM X4_CASES C JOIN X4_TASKS T ON T.CASE_UUID = C.UUID WHERE T.UUID = ?", task);
	}

	private static HttpResponse<String> get(String user, String path, String accept) throws Exception {
		return call(user, "GET", path, null, accept, null);
	}

	private static HttpResponse<String> put(String user, String path, String contentType, String body) throws Exception {
		// Bodies are sent as UTF-8 bytes.
		return call(user, "PUT", path, contentType, null, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
	}
}
