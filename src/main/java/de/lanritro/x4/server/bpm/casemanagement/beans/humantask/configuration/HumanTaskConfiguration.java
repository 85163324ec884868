/*
 * Holds the owner, assignee and deadline that a human task's configuration process receives and
 * returns, bound to XML by JAXB. JAXB reads and writes the fields directly, and propOrder fixes
 * the child elements as Owner, Assignee, Deadline. The accessors only store and return values;
 * nothing is checked or defaulted, so an unset field stays null and JAXB leaves its element out.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans.humantask.configuration;

import de.lanritro.x4.server.shared.casemanagement.humantask.AssignedPermissionOwner;
import de.lanritro.x4.server.shared.casemanagement.humantask.Deadline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Input and result of a human task's configuration process: owner, assignee and deadline of the
 * task about to be opened.
 */
@XmlRootElement(name = "HumanTaskConfiguration")
@XmlType(propOrder = { "owner", "assignee", "deadline" })
@XmlAccessorType(XmlAccessType.FIELD)
public class HumanTaskConfiguration
{
	// The owner is a plain string, while the assignee is a structured AssignedPermissionOwner;
	// nothing here ties the two together.
	@XmlElement(name = "Owner")
	private String owner;

	@XmlElement(name = "Assignee")
	private AssignedPermissionOwner assignee;

	@XmlElement(name = "Deadline")
	private Deadline deadline;

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public AssignedPermissionOwner getAssignee()
	{
		return assignee;
	}

	public void setAssignee(AssignedPermissionOwner assignee)
	{
		this.assignee = assignee;
	}

	public Deadline getDeadline()
	{
		return deadline;
	}

	public void setDeadline(Deadline deadline)
	{
		this.deadline = deadline;
	}
}
