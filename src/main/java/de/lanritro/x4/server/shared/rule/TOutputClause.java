/*
 * Output column of a decision table, described only by attributes: an optional name and a typeRef
 * qualified name, plus any foreign attributes inherited from TDMNElement.
 */
package de.lanritro.x4.server.shared.rule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tOutputClause")
public class TOutputClause extends TDMNElement
{
	@XmlAttribute(name = "name")
	protected String name;

	@XmlAttribute(name = "typeRef")
	protected QName typeRef;

	public void setName(String value)
	{
		this.name = value;
	}

	public void setTypeRef(QName value)
	{
		this.typeRef = value;
	}
}
