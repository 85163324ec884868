package de.lanritro.x4.server.shared.casemanagement;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A named part of a case definition (state, category, group or feature), identified by its UUID.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CaseData
{
	@XmlAttribute(required = true)
	@XmlJavaTypeAdapter(UuidAdapter.class)
	private UUID uuid;

	@XmlAttribute
	private String name;

	public UUID getUuid()
	{
		return uuid;
	}

	public void setUuid(UUID uuid)
	{
		this.uuid = uuid;
	}

	public String getName()
	{
		return name;
	}
}
