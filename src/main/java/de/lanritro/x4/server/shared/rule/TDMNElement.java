/*
 * Base of every DMN element class, binding the id and label attributes; @XmlSeeAlso pulls the
 * listed subclasses into the JAXB context along with it.
 */
package de.lanritro.x4.server.shared.rule;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tDMNElement")
@XmlSeeAlso({ TNamedElement.class, TExpression.class, TInputClause.class, TOutputClause.class,
		TUnaryTests.class, TDecisionRule.class })
public abstract class TDMNElement
{
	@XmlAttribute(name = "id")
	protected String id;

	@XmlAttribute(name = "label")
	protected String label;

	/**
	 * Attributes from other namespaces, e.g. the kind and expression of a decision table column.
	 */
	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<>();

	public void setId(String value)
	{
		this.id = value;
	}

	public void setLabel(String value)
	{
		this.label = value;
	}

	// Returns the live map: attributes that no field claims are put here on unmarshal, and entries
	// added here are written as attributes on marshal.
	public Map<QName, String> getOtherAttributes()
	{
		return otherAttributes;
	}
}
