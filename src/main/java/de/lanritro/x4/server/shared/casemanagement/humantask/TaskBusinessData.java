package de.lanritro.x4.server.shared.casemanagement.humantask;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A node of the business data a task shows. refId is the UUID of the domain model category, group
 * or feature it stands for.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class TaskBusinessData
{
	@XmlAttribute(required = true)
	private String refId;

	@XmlAttribute
	private String displayName;

	public String getRefId()
	{
		return refId;
	}

	public void setRefId(String refId)
	{
		this.refId = refId;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * Only features can be read-only.
	 */
	public boolean getReadOnly()
	{
		return false;
	}

	public abstract List<? extends TaskBusinessData> getChildren();
}
