package de.lanritro.x4.server.shared.casemanagement.businessdata;

import de.lanritro.x4.server.shared.casemanagement.CaseData;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A node of the domain model tree: a category, a group or a feature.
 */
@XmlTransient
public abstract class CaseBusinessData extends CaseData
{
}
