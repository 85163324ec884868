/*
 * Middle node of a task's business data whose TaskFeature child elements are read into its
 * children list; it is never read-only.
 */
package de.lanritro.x4.server.shared.casemanagement.humantask;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class TaskGroup extends TaskBusinessData
{
	@XmlElement(name = "TaskFeature")
	private List<TaskFeature> children = new ArrayList<>();

	@Override
	public List<TaskFeature> getChildren()
	{
		return children;
	}
}
