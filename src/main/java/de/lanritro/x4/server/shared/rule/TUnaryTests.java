/*
 * Input entry of a rule: the required text child holds the test applied to that column's input.
 */
package de.lanritro.x4.server.shared.rule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUnaryTests", propOrder = { "text" })
public class TUnaryTests extends TDMNElement
{
	@XmlElement(required = true)
	protected String text;

	public void setText(String value)
	{
		this.text = value;
	}
}
