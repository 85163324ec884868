/*
 * State entry of a state file; it adds no fields and binds only what it inherits.
 */
package de.lanritro.x4.server.shared.casemanagement.casestates;

import de.lanritro.x4.server.shared.casemanagement.CaseData;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class CaseState extends CaseData
{
}
