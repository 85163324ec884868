// Stand-in for the host server: an XML document that cannot be read, parsed or queried (unchecked).
package de.lanritro.x4.server.shared.exception.xml;

public class XmlParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XmlParseException(Throwable cause) {
		super(cause);
	}
}
