package de.lanritro.x4.server.shared.rule;

import javax.xml.bind.JAXBElement;

/**
 * Wraps DRG elements in their concrete element, so a decision is written as decision instead of
 * an abstract drgElement with an xsi:type.
 */
public class DefaultDmnObjectFactory
{
	private final ObjectFactory objectFactory = new ObjectFactory();

	public JAXBElement<TDecision> createDrgElement(TDecision value)
	{
		return objectFactory.createDecision(value);
	}
}
