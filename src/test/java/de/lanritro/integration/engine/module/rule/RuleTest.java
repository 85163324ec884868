/*
 * Integration test of the Rule module. Setup imports a DMN decision table into the repository as
 * t9-rule/kinds.rule, and teardown deletes that folder. Each test runs a three-module process on
 * an invoice with a chosen amount: start the case in state NEW, set the variable supplier to ACME,
 * then evaluate a rule file. The tests check the engine status and result, the note variable, the
 * case state and the stored features.
 */
package de.lanritro.integration.engine.module.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.ProcessDefinition;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.bpm.casemanagement.CaseManagementController;
import de.lanritro.x4.server.bpm.casemanagement.dao.FeatureDao;
import de.lanritro.x4.server.bpm.rules.exception.DmnModelNotFoundException;
import de.lanritro.x4.server.bpm.start.StartBPMEvent;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RuleTest {

	private static final String NEW = "005d0bd7-d80f-41a0-87f3-a4c564a25f08";
	private static final String APPROVED = "359314de-0365-49ec-9113-ede195320e04";
	private static final String APPROVED_FEATURE = "97a8a6f4-cfb8-4b83-97ef-5327fb8041e0";
	/**
	 * Imported relative to the test repository, but handed to the module with an Invoices/ prefix.
	 */
	private static final String RULE = "t9-rule/kinds.rule";

	@AfterClass
	public static void removeRule() {
		TestEnvironment.repository().delete(TestEnvironment.path("t9-rule"));
		RepositoryRegistry.getInstance().awaitAsync();
	}

	/**
	 * Imports a decision over one input of each kind (module input, variable, placeholder, case state, case feature
	 * by definition id) with one output of each kind (Results, variable, case state, case feature by name).
	 */
	@BeforeClass
	public static void start() {
		TestEnvironment.start();
		// Format arguments in order are typeRef, column kind, source expression and column label,
		// and the two default attributes land in the foreign attribute map of TDMNElement. For
		// example, the first input reads the number at /Invoice/Amount.
		String in = "<input><inputExpression typeRef=\"%s\" default:type=\"%s\" default:expression=\"%s\"><text>%s</text></inputExpression></input>";
		// Arguments are the output name, typeRef, column kind and target, which is the output
		// element, variable or case feature name.
		String out = "<output name=\"%s\" typeRef=\"%s\" default:type=\"%s\" default:expression=\"%s\"/>";
		// Rule one needs an amount of at least 1000, supplier ACME, limit 100, state NEW and
		// Approved false. It sets Route to manager, note to checked, the APPROVED state and
		// Approved true. Rule two needs only an amount of at least 5000. So 2000 matches rule one
		// alone, 6000 matches both and 10 matches none.
		String rule = "<definitions xmlns=\"http://www.omg.org/spec/DMN/20151101/dmn.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:default=\"default\" namespace=\"x\" name=\"x\">"
			+ "<decision id=\"id-1\" name=\"kinds\"><expression xsi:type=\"tDecisionTable\">"
			+ String.format(in, "number", "Input", "/Invoice/Amount", "Amount")
			+ String.format(in, "string", "Variable", "supplier", "Supplier")
			+ String.format(in, "number", "Placeholder", "PARAM_Global_Limit", "Limit")
			+ String.format(in, "string", "Case State", "", "State")
			+ String.format(in, "boolean", "Case Feature", APPROVED_FEATURE, "Approved")
			+ String.format(out, "Route", "string", "Output", "Route")
			+ String.format(out, "Note", "string", "Variable", "note")
			+ String.format(out, "Next", "string", "Case State", "Next")
			+ String.format(out, "Flag", "boolean", "Case Feature", "Approved")
			+ "<rule>" + entries("input", ">= 1000", "\"ACME\"", "100", "\"" + NEW + "\"", "false")
			+ entries("output", "\"manager\"", "\"checked\"", "\"" + APPROVED + "\"", "true") + "</rule>"
			+ "<rule>" + entries("input", ">= 5000", "-", "-", "-", "-")
			+ entries("output", "\"big\"", "\"big\"", "\"" + APPROVED + "\"", "true") + "</rule>"
			+ "</expression></decision></definitions>";
		TestEnvironment.repository().importFile(TestEnvironment.path("t9-rule", "kinds.rule"), new ByteArrayInputStream(rule.getBytes(StandardCharsets.UTF_8)));
		RepositoryRegistry.getInstance().awaitAsync();
	}

	private static String entries(String kind, String... texts) {
		StringBuilder b = new StringBuilder();
		for (String t : texts) {
			// Replaces < and > with entities so tests like >= 1000 stay valid XML text;
			// entries("output", "true") gives one outputEntry whose text is true.
			b.append("<").append(kind).append("Entry><text>").append(t.replace("<", "&lt;").replace(">", "&gt;")).append("</text></").append(kind).append("Entry>");
		}
		return b.toString();
	}

	/** Test step: sets each parameter as a text variable. */
	public static class SetVariables extends X4ModuleImpl {
		private static final long serialVersionUID = 1L;

		@Override
		public void executeAction() {
			// Stores each parameter value, cast to String, as a UTF-8 text/plain document under
			// its key, then passes the input document on unchanged with status 1.
			params.forEach((k, v) -> engineCTX.setObject(k, X4DocumentFactory.createX4Document((String) v, "UTF-8", "text/plain")));
			result = input;
			status = 1;
		}
	}

	/**
	 * Builds a fresh process and starts it with an invoice whose Amount element holds the given
	 * text.
	 */
	private static X4engine run(String fileName, String amount) {
		ProcessDefinition p = new ProcessDefinition()
			.module(StartBPMEvent.class, Map.of("CaseState", NEW))
			.module(SetVariables.class, Map.of("supplier", "ACME"))
			.module(Rule.class, Map.of("file_name", fileName));
		return X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, p,
			X4DocumentFactory.createX4Document("<Invoice><Amount>" + amount + "</Amount></Invoice>", "UTF-8", "text/xml"));
	}

	private static String caseState(X4engine engine) {
		return CaseManagementController.INSTANCE.selectCase(caseId(engine)).get().getState();
	}

	/**
	 * Reads the CASE_ID placeholder of the engine context; UUID.fromString fails if it is missing
	 * or malformed.
	 */
	private static UUID caseId(X4engine engine) {
		return UUID.fromString(engine.getEngineContext().getPlaceholders().get("CASE_ID"));
	}

	@Test
	public void evaluatesInputsAndWritesOutputsOfEachKind() throws Exception {
		// 2000 passes the amount test of rule one but not that of rule two, so only rule one
		// fires. Route goes into Results, note into a variable, the state moves to Approved and
		// the feature is stored.
		X4engine engine = run("Invoices/" + RULE, "2000");
		assertEquals(1, engine.getStatus());
		assertEquals("<Results><Result><Route>manager</Route></Result></Results>", engine.getResult().getAsDocument().getRootElement().asXML());
		assertEquals("checked", ((X4Document) engine.getEngineContext().getObject("note")).getAsString());
		assertEquals("Approved", caseState(engine));
		assertEquals(List.of("Approved=true"), FeatureDao.INSTANCE.selectAll(caseId(engine)).stream().map(f -> f.getName() + "=" + f.getValue()).collect(Collectors.toList()));
	}

	@Test
	public void statusZeroWithoutMatchingRuleAndMinusOneWithTheError() throws Exception {
		// 10 matches no rule: status 0, the input comes back unchanged and the case stays in New.
		X4engine noMatch = run("Invoices/" + RULE, "10");
		assertEquals(0, noMatch.getStatus());
		assertEquals("<Invoice><Amount>10</Amount></Invoice>", noMatch.getResult().getAsString());
		assertEquals("New", caseState(noMatch));

		// rules 1 and 2 both match: the UNIQUE hit policy fails the evaluation
		X4engine twoMatches = run("Invoices/" + RULE, "6000");
		assertEquals(-1, twoMatches.getStatus());
		assertTrue(twoMatches.getResult().getAsString(), twoMatches.getResult().getAsString().startsWith("ERROR: UNIQUE hit policy"));
		assertEquals("New", caseState(twoMatches));

		// A missing rule file yields status -1 with an Exception document naming
		// DmnModelNotFoundException.
		X4engine unknownFile = run("Invoices/t9-rule/unknown.rule", "2000");
		assertEquals(-1, unknownFile.getStatus());
		assertEquals(DmnModelNotFoundException.class.getName(), unknownFile.getResult().getAsDocument().valueOf("/Exception/Type"));
	}
}
