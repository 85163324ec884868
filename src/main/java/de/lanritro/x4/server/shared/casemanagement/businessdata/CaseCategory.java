/*
 * Category node of the domain model whose CaseGroup child elements are read, in document order,
 * into its children list.
 */
package de.lanritro.x4.server.shared.casemanagement.businessdata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class CaseCategory extends CaseBusinessData
{
	@XmlElement(name = "CaseGroup")
	private List<CaseGroup> children = new ArrayList<>();

	/**
	 * Returns the live list.
	 */
	public List<CaseGroup> getChildren()
	{
		return children;
	}
}
