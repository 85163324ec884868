/*
 * Decision table expression whose input clauses, output clauses and rules are written in that
 * element order.
 */
package de.lanritro.x4.server.shared.rule;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tDecisionTable", propOrder = { "input", "output", "rule" })
public class TDecisionTable extends TExpression
{
	protected List<TInputClause> input;

	@XmlElement(required = true)
	protected List<TOutputClause> output;

	protected List<TDecisionRule> rule;

	public List<TInputClause> getInput()
	{
		// Each list getter creates its list on first access and returns it live, so callers fill
		// the table by adding to the returned lists.
		if(input == null)
		{
			input = new ArrayList<>();
		}
		return this.input;
	}

	public List<TOutputClause> getOutput()
	{
		if(output == null)
		{
			output = new ArrayList<>();
		}
		return this.output;
	}

	public List<TDecisionRule> getRule()
	{
		if(rule == null)
		{
			rule = new ArrayList<>();
		}
		return this.rule;
	}
}
