/*
 * Binds the assignee of a human task from two attributes: whether it is a user or a group, and its
 * name.
 */
package de.lanritro.x4.server.shared.casemanagement.humantask;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The user or the group a task is assigned to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AssignedPermissionOwner
{
	/**
	 * Gives the nested enum its own schema type name instead of one derived from Type.
	 */
	@XmlType(name = "permissionOwnerType")
	public static enum Type
	{
		User, Group
	}

	@XmlAttribute(required = true)
	private Type type;

	@XmlAttribute(required = true)
	private String name;

	public Type getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}
}
