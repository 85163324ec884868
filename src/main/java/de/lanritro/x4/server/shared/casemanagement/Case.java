/*
 * JAXB model of one case definition under a Case root. It has a required uuid attribute converted
 * by UuidAdapter and three wrapped lists: case states, categories and human tasks. The getters
 * return the live lists, so callers such as CaseModelCloner change the case by editing those lists
 * in place; there are no setters for the lists.
 */
package de.lanritro.x4.server.shared.casemanagement;

import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseCategory;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A case definition embedded in a bpm file: its states, its domain model and its human tasks.
 */
@XmlRootElement(name = "Case")
@XmlAccessorType(XmlAccessType.FIELD)
public class Case
{
	@XmlAttribute(required = true)
	@XmlJavaTypeAdapter(UuidAdapter.class)
	private UUID uuid;

	/**
	 * The lists start empty, so a case read without a wrapper element still returns an empty list,
	 * never null.
	 */
	@XmlElementWrapper(name = "CaseStates")
	@XmlElement(name = "CaseState")
	private List<CaseState> caseStates = new ArrayList<>();

	@XmlElementWrapper(name = "CaseCategories")
	@XmlElement(name = "CaseCategory")
	private List<CaseCategory> caseCategories = new ArrayList<>();

	@XmlElementWrapper(name = "HumanTasks")
	@XmlElement(name = "HumanTask")
	private List<HumanTask> humanTasks = new ArrayList<>();

	public UUID getUuid()
	{
		return uuid;
	}

	public void setUuid(UUID uuid)
	{
		this.uuid = uuid;
	}

	public List<CaseState> getCaseStates()
	{
		return caseStates;
	}

	public List<CaseCategory> getCaseCategories()
	{
		return caseCategories;
	}

	public List<HumanTask> getHumanTasks()
	{
		return humanTasks;
	}
}
