// Stand-in for the host server: the document passed between process steps: bytes, encoding (charset name, may be
// null) and MIME type.
package de.lanritro.integration.util.x4documents;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class X4Document implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] data;
	private final String encoding;
	private final String mimeType;

	X4Document(byte[] data, String encoding, String mimeType) {
		this.data = data == null ? new byte[0] : data.clone();
		this.encoding = encoding;
		this.mimeType = mimeType;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getMimeType() {
		return mimeType;
	}

	public byte[] getAsByteArray() {
		return data.clone();
	}

	public InputStream getAsInputStream() {
		return new ByteArrayInputStream(data);
	}

	/** The text in the document's encoding (UTF-8 when none is set). */
	public String getAsString() {
		return new String(data, encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding));
	}

	public Document getAsDocument() throws DocumentException {
		return SAXReader.createDefault().read(getAsInputStream());
	}

	@Override
	public String toString() {
		return "X4Document[" + mimeType + ", " + encoding + ", " + data.length + " bytes]";
	}
}
