// Stand-in for the host server: dom4j helpers.
package de.lanritro.integration.util.dom4j;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public final class DOM4jUtils {

	private DOM4jUtils() {
	}

	public static Document createDocumentWithRootElement(String rootElementName) {
		Document document = DocumentHelper.createDocument();
		document.addElement(rootElementName);
		return document;
	}
}
