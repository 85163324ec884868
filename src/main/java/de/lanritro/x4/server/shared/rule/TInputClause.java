/*
 * Input column of a decision table whose single inputExpression child, a literal expression, gives
 * the value the column tests.
 */
package de.lanritro.x4.server.shared.rule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tInputClause", propOrder = { "inputExpression" })
public class TInputClause extends TDMNElement
{
	@XmlElement(required = true)
	protected TLiteralExpression inputExpression;

	public void setInputExpression(TLiteralExpression value)
	{
		this.inputExpression = value;
	}
}
