// Stand-in for the host server: StAX input factories that are namespace aware and resolve no DTDs or external entities.
package de.lanritro.integration.util;

import javax.xml.stream.XMLInputFactory;

public final class X4XMLReaderFactory {

	private X4XMLReaderFactory() {
	}

	public static XMLInputFactory createXMLInputFactory() {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return factory;
	}
}
