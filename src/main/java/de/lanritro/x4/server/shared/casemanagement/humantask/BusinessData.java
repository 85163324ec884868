package de.lanritro.x4.server.shared.casemanagement.humantask;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The part of the domain model a task shows, and which features it may edit.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BusinessData
{
	@XmlElement(name = "TaskCategory")
	private List<TaskCategory> categories = new ArrayList<>();

	public List<TaskCategory> getCategories()
	{
		return categories;
	}
}
