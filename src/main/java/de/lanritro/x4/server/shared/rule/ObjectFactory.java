/*
 * Declares the DMN elements that JAXB resolves element references against, and each create method
 * wraps a value in a JAXBElement carrying the element's qualified name. decision is declared as a
 * substitute for drgElement, and decisionTable as one for expression. Fields bound by reference to
 * those heads therefore accept and keep the concrete element names.
 */
package de.lanritro.x4.server.shared.rule;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Element factory in the style of one generated from the DMN 1.1 schema: the abstract heads
 * drgElement and expression, and the concrete decision and decisionTable that substitute them.
 */
@XmlRegistry
public class ObjectFactory
{
	/**
	 * Must match the namespace of package-info and of the element references in TDecision and
	 * TDefinitions, or these declarations do not match those elements.
	 */
	private static final String DMN_NAMESPACE = "http://www.omg.org/spec/DMN/20151101/dmn.xsd";

	private final static QName _DrgElement_QNAME = new QName(DMN_NAMESPACE, "drgElement");
	private final static QName _Decision_QNAME = new QName(DMN_NAMESPACE, "decision");
	private final static QName _Expression_QNAME = new QName(DMN_NAMESPACE, "expression");
	private final static QName _DecisionTable_QNAME = new QName(DMN_NAMESPACE, "decisionTable");

	@XmlElementDecl(namespace = DMN_NAMESPACE, name = "drgElement")
	public JAXBElement<TDRGElement> createDrgElement(TDRGElement value)
	{
		// A null scope makes this a global element declaration.
		return new JAXBElement<>(_DrgElement_QNAME, TDRGElement.class, null, value);
	}

	@XmlElementDecl(namespace = DMN_NAMESPACE, name = "decision", substitutionHeadNamespace = DMN_NAMESPACE, substitutionHeadName = "drgElement")
	public JAXBElement<TDecision> createDecision(TDecision value)
	{
		return new JAXBElement<>(_Decision_QNAME, TDecision.class, null, value);
	}

	@XmlElementDecl(namespace = DMN_NAMESPACE, name = "expression")
	public JAXBElement<TExpression> createExpression(TExpression value)
	{
		return new JAXBElement<>(_Expression_QNAME, TExpression.class, null, value);
	}

	@XmlElementDecl(namespace = DMN_NAMESPACE, name = "decisionTable", substitutionHeadNamespace = DMN_NAMESPACE, substitutionHeadName = "expression")
	public JAXBElement<TDecisionTable> createDecisionTable(TDecisionTable value)
	{
		return new JAXBElement<>(_DecisionTable_QNAME, TDecisionTable.class, null, value);
	}
}
