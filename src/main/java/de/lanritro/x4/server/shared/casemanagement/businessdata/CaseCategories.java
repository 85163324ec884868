/*
 * JAXB root of a domain model file, collecting each CaseCategory element under the root into one
 * list.
 */
package de.lanritro.x4.server.shared.casemanagement.businessdata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a domain model file: categories, holding groups, holding features.
 */
@XmlRootElement(name = "CaseCategories")
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseCategories
{
	/**
	 * Starts empty, so a file with no categories yields an empty list, not null.
	 */
	@XmlElement(name = "CaseCategory")
	private List<CaseCategory> caseCategories = new ArrayList<>();

	public List<CaseCategory> getCaseCategories()
	{
		return caseCategories;
	}
}
