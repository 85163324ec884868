/*
 * Binds the HumanTask root element of a task definition file by field access. Settings such as
 * uuid, title, owner and the permission flags are attributes, while description, assignee,
 * deadline, actions and business data are child elements written in propOrder sequence. The
 * Boolean flags stay null when their attribute is absent, and their getters read null as false.
 * Actions and business data start non-null, so a file without those elements still yields an empty
 * list and an empty BusinessData.
 */
package de.lanritro.x4.server.shared.casemanagement.humantask;

import de.lanritro.x4.server.shared.casemanagement.UuidAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Root of a human task file: the definition a task is opened from.
 */
@XmlRootElement(name = "HumanTask")
@XmlType(propOrder = { "description", "assignedUserGroup", "deadline", "actions", "businessData" })
@XmlAccessorType(XmlAccessType.FIELD)
public class HumanTask
{
	// Parsed through UuidAdapter, so surrounding whitespace is tolerated but malformed text makes
	// UUID.fromString throw.
	@XmlAttribute(required = true)
	@XmlJavaTypeAdapter(UuidAdapter.class)
	private UUID uuid;

	@XmlAttribute
	private String title;

	@XmlElement(name = "Description")
	private String description;

	@XmlAttribute
	private String owner;

	// Null when the file has no AssignedUserGroup element.
	@XmlElement(name = "AssignedUserGroup")
	private AssignedPermissionOwner assignedUserGroup;

	// Null when the file has no Deadline element.
	@XmlElement(name = "Deadline")
	private Deadline deadline;

	/**
	 * The flags are false when left out. External tasks are handled through the REST interface,
	 * the others in the web app.
	 */
	@XmlAttribute
	private Boolean external;

	// Nullable like external; absent means false through its getter.
	@XmlAttribute
	private Boolean showDocuments;

	@XmlAttribute
	private Boolean addOrEditDocumentsAllowed;

	@XmlAttribute
	private Boolean deleteDocumentsAllowed;

	@XmlAttribute
	private Boolean forwardingAllowed;

	@XmlAttribute
	private Boolean decliningAllowed;

	@XmlAttribute
	private Boolean resubmissionAllowed;

	@XmlElement(name = "Action")
	private List<Action> actions = new ArrayList<>();

	@XmlElement(name = "BusinessData")
	private BusinessData businessData = new BusinessData();

	public UUID getUuid()
	{
		return uuid;
	}

	public void setUuid(UUID uuid)
	{
		this.uuid = uuid;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getOwner()
	{
		return owner;
	}

	public AssignedPermissionOwner getAssignedUserGroup()
	{
		return assignedUserGroup;
	}

	public Deadline getDeadline()
	{
		return deadline;
	}

	// Boolean.TRUE.equals maps both null and false to false; the other flag getters use the same
	// rule.
	public boolean isExternal()
	{
		return Boolean.TRUE.equals(external);
	}

	public boolean isShowDocuments()
	{
		return Boolean.TRUE.equals(showDocuments);
	}

	public boolean isAddOrEditDocumentsAllowed()
	{
		return Boolean.TRUE.equals(addOrEditDocumentsAllowed);
	}

	public boolean isDeleteDocumentsAllowed()
	{
		return Boolean.TRUE.equals(deleteDocumentsAllowed);
	}

	public boolean isForwardingAllowed()
	{
		return Boolean.TRUE.equals(forwardingAllowed);
	}

	public boolean isDecliningAllowed()
	{
		return Boolean.TRUE.equals(decliningAllowed);
	}

	public boolean isResubmissionAllowed()
	{
		return Boolean.TRUE.equals(resubmissionAllowed);
	}

	public List<Action> getActions()
	{
		return actions;
	}

	public BusinessData getBusinessData()
	{
		return businessData;
	}
}
