/*
 * Concrete base of DMN expressions carrying an optional typeRef qualified name; @XmlSeeAlso adds
 * the decision table and literal expression subtypes to the JAXB context.
 */
package de.lanritro.x4.server.shared.rule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tExpression")
@XmlSeeAlso({ TDecisionTable.class, TLiteralExpression.class })
public class TExpression extends TDMNElement
{
	@XmlAttribute(name = "typeRef")
	protected QName typeRef;

	public void setTypeRef(QName value)
	{
		this.typeRef = value;
	}
}
