/*
 * One row of a decision table: input entries followed by output entries, in that element order.
 */
package de.lanritro.x4.server.shared.rule;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tDecisionRule", propOrder = { "inputEntry", "outputEntry" })
public class TDecisionRule extends TDMNElement
{
	protected List<TUnaryTests> inputEntry;

	@XmlElement(required = true)
	protected List<TLiteralExpression> outputEntry;

	public List<TUnaryTests> getInputEntry()
	{
		// Created on first access, so callers can add to the returned live list even when nothing
		// was read; the output getter works the same way.
		if(inputEntry == null)
		{
			inputEntry = new ArrayList<>();
		}
		return this.inputEntry;
	}

	public List<TLiteralExpression> getOutputEntry()
	{
		if(outputEntry == null)
		{
			outputEntry = new ArrayList<>();
		}
		return this.outputEntry;
	}
}
