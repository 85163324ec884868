package de.lanritro.x4.server.shared.casemanagement.casestates;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a state file. The first state is the one a new case starts in.
 */
@XmlRootElement(name = "CaseStates")
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseStates
{
	@XmlElement(name = "CaseState")
	private List<CaseState> caseStates = new ArrayList<>();

	public List<CaseState> getCaseStates()
	{
		return caseStates;
	}
}
