/*
 * Top node of a task's business data whose TaskGroup child elements are read into its children
 * list; it is never read-only.
 */
package de.lanritro.x4.server.shared.casemanagement.humantask;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class TaskCategory extends TaskBusinessData
{
	@XmlElement(name = "TaskGroup")
	private List<TaskGroup> children = new ArrayList<>();

	@Override
	public List<TaskGroup> getChildren()
	{
		return children;
	}
}
