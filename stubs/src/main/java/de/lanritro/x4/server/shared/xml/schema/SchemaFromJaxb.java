// Stand-in for the host server: the XML schema of a JAXB context, generated in memory (JAXBContext.generateSchema).
package de.lanritro.x4.server.shared.xml.schema;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.DOMImplementationLS;
import org.xml.sax.SAXException;

public class SchemaFromJaxb {

	private static final String BASE = "jaxb-schema:/";

	public Schema generateSchema(JAXBContext jaxbContext) throws SAXException {
		Map<String, StringWriter> files = new LinkedHashMap<>();
		try {
			jaxbContext.generateSchema(new SchemaOutputResolver() {
				@Override
				public Result createOutput(String namespaceUri, String suggestedFileName) {
					StringWriter writer = new StringWriter();
					files.put(suggestedFileName, writer);
					StreamResult result = new StreamResult(writer);
					result.setSystemId(BASE + suggestedFileName);
					return result;
				}
			});
		} catch (IOException e) {
			throw new SAXException(e);
		}
		DOMImplementationLS ls;
		try {
			ls = (DOMImplementationLS) DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// the schema files import each other by file name: serve those from memory
		factory.setResourceResolver((type, namespaceUri, publicId, systemId, baseUri) -> {
			String name = systemId == null ? null : systemId.substring(systemId.lastIndexOf('/') + 1);
			if (name == null || !files.containsKey(name)) {
				return null;
			}
			LSInput input = ls.createLSInput();
			input.setStringData(files.get(name).toString());
			input.setSystemId(BASE + name);
			return input;
		});
		Source[] sources = files.entrySet().stream()
				.map(e -> new StreamSource(new StringReader(e.getValue().toString()), BASE + e.getKey())).toArray(Source[]::new);
		return factory.newSchema(sources);
	}
}
