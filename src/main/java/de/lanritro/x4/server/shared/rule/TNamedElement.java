/*
 * Abstract base adding the required name attribute; @XmlSeeAlso brings the definitions and DRG
 * element types into the JAXB context.
 */
package de.lanritro.x4.server.shared.rule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tNamedElement")
@XmlSeeAlso({ TDefinitions.class, TDRGElement.class })
public abstract class TNamedElement extends TDMNElement
{
	@XmlAttribute(name = "name", required = true)
	protected String name;

	public void setName(String value)
	{
		this.name = value;
	}
}
