// Stand-in for the host server: DOM helpers. Documents are parsed namespace-aware (external entities are not
// loaded); every failure is thrown as the unchecked XmlParseException.
package de.lanritro.x4.server.shared.xml;

import de.lanritro.x4.server.shared.exception.xml.XmlParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlTools {

	public Document readFrom(InputStream inputStream) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(inputStream);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new XmlParseException(e);
		}
	}

	public Document readFrom(URL url) {
		try (InputStream inputStream = url.openStream()) {
			return readFrom(inputStream);
		} catch (IOException e) {
			throw new XmlParseException(e);
		}
	}

	/** The document as UTF-8 bytes, with XML declaration. */
	public byte[] asBytes(Document document) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transform(document, new StreamResult(out), false);
		return out.toByteArray();
	}

	/** The node as a string, without XML declaration. */
	public String asString(Node node) {
		StringWriter out = new StringWriter();
		transform(node, new StreamResult(out), true);
		return out.toString();
	}

	/** The first element the XPath selects. */
	public Optional<Element> selectOneElement(String xpath, Document document) {
		return firstElement(selectNodes(xpath, document, null, null));
	}

	/** The first element the XPath selects; prefix stands for namespaceUri in the expression. */
	public Optional<Element> selectOneElement(String xpath, Document document, String prefix, String namespaceUri) {
		return firstElement(selectNodes(xpath, document, prefix, namespaceUri));
	}

	public NodeList selectNodes(String xpath, Document document) {
		return selectNodes(xpath, document, null, null);
	}

	public List<Node> convertToListNodes(NodeList nodeList) {
		List<Node> nodes = new ArrayList<>(nodeList.getLength());
		for (int i = 0; i < nodeList.getLength(); i++) {
			nodes.add(nodeList.item(i));
		}
		return nodes;
	}

	private NodeList selectNodes(String xpath, Document document, String prefix, String namespaceUri) {
		XPath xPath = XPathFactory.newInstance().newXPath();
		if (prefix != null) {
			xPath.setNamespaceContext(new NamespaceContext() {
				@Override
				public String getNamespaceURI(String p) {
					return prefix.equals(p) ? namespaceUri : XMLConstants.NULL_NS_URI;
				}

				@Override
				public String getPrefix(String uri) {
					return namespaceUri.equals(uri) ? prefix : null;
				}

				@Override
				public Iterator<String> getPrefixes(String uri) {
					return namespaceUri.equals(uri) ? Collections.singletonList(prefix).iterator() : Collections.emptyIterator();
				}
			});
		}
		try {
			return (NodeList) xPath.evaluate(xpath, document, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new XmlParseException(e);
		}
	}

	private static Optional<Element> firstElement(NodeList nodes) {
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				return Optional.of((Element) nodes.item(i));
			}
		}
		return Optional.empty();
	}

	private static void transform(Node node, Result result, boolean omitDeclaration) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
			transformer.transform(new DOMSource(node), result);
		} catch (TransformerException e) {
			throw new XmlParseException(e);
		}
	}
}
