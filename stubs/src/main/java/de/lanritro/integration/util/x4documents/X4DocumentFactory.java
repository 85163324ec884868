// Stand-in for the host server: creates X4Documents.
package de.lanritro.integration.util.x4documents;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class X4DocumentFactory {

	private X4DocumentFactory() {
	}

	public static X4Document createX4Document(byte[] data, String encoding, String mimeType) {
		return new X4Document(data, encoding, mimeType);
	}

	public static X4Document createX4Document(InputStream in, String encoding, String mimeType) {
		try (InputStream stream = in) {
			return new X4Document(stream.readAllBytes(), encoding, mimeType);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static X4Document createX4Document(String text, String encoding, String mimeType) {
		Charset charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
		return new X4Document(text.getBytes(charset), charset.name(), mimeType);
	}

	/** The document as UTF-8 XML. */
	public static X4Document createX4Document(Document document) {
		document.setXMLEncoding(StandardCharsets.UTF_8.name());
		return createX4Document(document.asXML(), StandardCharsets.UTF_8.name(), "application/xml");
	}

	/** An error document: {@code <Exception><Type>class</Type><Message>message</Message></Exception>}. */
	public static X4Document createX4Document(Exception exception) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("Exception");
		root.addElement("Type").setText(exception.getClass().getName());
		root.addElement("Message").setText(String.valueOf(exception.getMessage()));
		return createX4Document(document);
	}
}
