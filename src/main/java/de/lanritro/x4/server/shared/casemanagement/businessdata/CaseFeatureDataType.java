package de.lanritro.x4.server.shared.casemanagement.businessdata;

/**
 * The constant names are written to XML as they are; upper-cased they name the value column of a
 * stored feature.
 */
public enum CaseFeatureDataType
{
	String, Boolean, DateTime, Decimal, Integer
}
