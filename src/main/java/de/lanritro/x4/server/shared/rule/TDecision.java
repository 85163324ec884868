/*
 * Decision element holding at most one expression child.
 */
package de.lanritro.x4.server.shared.rule;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tDecision", propOrder = { "expression" })
public class TDecision extends TDRGElement
{
	// Resolved through ObjectFactory, so the child may be an expression or a decisionTable
	// element, and the JAXBElement keeps which name was used.
	@XmlElementRef(name = "expression", namespace = "http://www.omg.org/spec/DMN/20151101/dmn.xsd", type = JAXBElement.class, required = false)
	protected JAXBElement<? extends TExpression> expression;

	public void setExpression(JAXBElement<? extends TExpression> value)
	{
		this.expression = value;
	}
}
