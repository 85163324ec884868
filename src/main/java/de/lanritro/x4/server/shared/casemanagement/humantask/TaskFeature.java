/*
 * Leaf node of a task's business data: it has no children and is the only node type whose
 * read-only flag can be true, taken from the readOnly attribute.
 */
package de.lanritro.x4.server.shared.casemanagement.humantask;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class TaskFeature extends TaskBusinessData
{
	/**
	 * False when left out.
	 */
	@XmlAttribute
	private Boolean readOnly;

	@Override
	public boolean getReadOnly()
	{
		return Boolean.TRUE.equals(readOnly);
	}

	@Override
	public List<TaskBusinessData> getChildren()
	{
		return Collections.emptyList();
	}
}
