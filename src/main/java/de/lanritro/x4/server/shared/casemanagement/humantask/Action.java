package de.lanritro.x4.server.shared.casemanagement.humantask;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A way to close a task: refId is the UUID of the case state the case moves to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Action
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
}
