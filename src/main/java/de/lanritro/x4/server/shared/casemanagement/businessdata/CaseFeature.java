package de.lanritro.x4.server.shared.casemanagement.businessdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class CaseFeature extends CaseBusinessData
{
	@XmlAttribute
	private CaseFeatureDataType dataType = CaseFeatureDataType.String;

	/**
	 * The value a case has before anything was stored for this feature, as text; empty when the model gives none.
	 */
	@XmlAttribute
	private String defaultValue;

	public CaseFeatureDataType getDataType()
	{
		return dataType;
	}

	public String getDefaultValue()
	{
		return defaultValue == null ? "" : defaultValue;
	}
}
