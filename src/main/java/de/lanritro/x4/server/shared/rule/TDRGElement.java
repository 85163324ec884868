/*
 * Abstract DRG element type; @XmlSeeAlso adds its one listed subtype, TDecision, to the JAXB
 * context.
 */
package de.lanritro.x4.server.shared.rule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tDRGElement")
@XmlSeeAlso({ TDecision.class })
public abstract class TDRGElement extends TNamedElement
{
}
