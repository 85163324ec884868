/*
 * Converts between the Case element embedded in a bpm XML document and the JAXB-bound Case object.
 * Reading selects the element matching //Case, serialises it to a string and unmarshals it through
 * a StAX reader. Replacing marshals a Case back to XML and swaps it into a deep copy of the
 * document, leaving the input document as it was. One JAXBContext for Case is built per instance
 * and reused for every marshaller and unmarshaller. isCaseFilled tells whether a parsed model
 * carries any content.
 */
package de.lanritro.x4.server.bpm.casemanagement;

import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.x4.server.project.ProjectPath;
import de.lanritro.x4.server.project.repository.InternalProjectExplorer;
import de.lanritro.x4.server.shared.casemanagement.Case;
import de.lanritro.x4.server.shared.exception.xml.XmlParseException;
import de.lanritro.x4.server.shared.xml.XmlTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CaseDefinitionReader
{
	private static final Logger LOGGER = LoggerFactory
			.getLogger(CaseDefinitionReader.class);

	private static final String CASE_ELEMENT_XPATH = "//Case";

	private final XmlTools xmlTools = new XmlTools();

	private final JAXBContext jaxbContext;

	public CaseDefinitionReader()
	{
		try
		{
			jaxbContext = JAXBContext.newInstance(Case.class);
		}
		catch(JAXBException e)
		{
			// A JAXB setup failure becomes unchecked, so constructing the reader fails, and so
			// does initialising any field that creates one.
			throw new RuntimeException(e);
		}
	}

	public Optional<Document> replaceCaseDefinition(Document document,
			Case caseDefinition)
	{
		// The document is cloned first so the caller's document stays unchanged. The Case element
		// is then looked up in the clone so that replaceChild acts on the returned tree.
		Document result = (Document)document.cloneNode(true);
		Optional<Element> caseElement = extractCaseElementFromXmlDocument(result);
		if(caseElement.isPresent())
		{
			Node oldCaseElement = caseElement.get();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try
			{
				jaxbContext.createMarshaller().marshal(caseDefinition, baos);
				Document caseXml = xmlTools
						.readFrom(new ByteArrayInputStream(baos.toByteArray()));
				Node newCaseElement = caseXml.getDocumentElement()
						.cloneNode(true);
				// The new element belongs to the separately parsed caseXml document. It must be
				// adopted into result before insertion, otherwise replaceChild would reject a node
				// from another document.
				result.adoptNode(newCaseElement);
				oldCaseElement.getParentNode().replaceChild(newCaseElement,
						oldCaseElement);
				return Optional.of(result);
			}
			catch(JAXBException e)
			{
				throw new RuntimeException("Could not marshal case definition.",
						e);
			}
		}

		// With no Case element the clone is discarded and the caller gets empty.
		return Optional.empty();
	}

	public Optional<Case> getCaseModel(InternalProjectExplorer projectExplorer,
			ProjectPath bpmPath)
	{
		// Any failure while reading, parsing or unmarshalling is logged and turned into empty, so
		// a single bad file does not stop a registry scan.
		try (InputStream input = projectExplorer.read(bpmPath))
		{
			Document bpmWorkflow = xmlTools.readFrom(input);
			return extractCaseModelFromXmlDocument(bpmWorkflow);
		}
		catch(Exception e)
		{
			LOGGER.error("cannot read bpm process: " + bpmPath, e);
			return Optional.empty();
		}
	}

	public Optional<Case> extractCaseModelFromXmlDocument(Document bpmWorkflow)
	{
		Optional<Element> caseElement = extractCaseElementFromXmlDocument(
				bpmWorkflow);
		if(caseElement.isPresent())
		{
			// Unlike getCaseModel, an XmlParseException from unmarshalling propagates from here to
			// the caller.
			return Optional.of(unmarshallCaseModel(caseElement.get()));
		}

		return Optional.empty();
	}

	private Case unmarshallCaseModel(Element caseElement)
	{
		try
		{
			// The element is serialised to UTF-8 bytes and parsed again as a standalone stream,
			// because the unmarshal call here takes an XMLStreamReader.
			XMLStreamReader createXMLStreamReader = X4XMLReaderFactory
					.createXMLInputFactory()
					.createXMLStreamReader(
							new ByteArrayInputStream(xmlTools.asString(caseElement).getBytes(
									StandardCharsets.UTF_8)));
			return jaxbContext.createUnmarshaller()
					.unmarshal(createXMLStreamReader, Case.class).getValue();
		}
		catch(XMLStreamException | JAXBException e)
		{
			throw new XmlParseException(e);
		}
	}

	private Optional<Element> extractCaseElementFromXmlDocument(
			Document bpmWorkflow)
	{
		return xmlTools.selectOneElement(CASE_ELEMENT_XPATH, bpmWorkflow);
	}

	/**
	 * Returns false only when categories, states and human tasks are all empty. For example, one
	 * category with no states and no tasks gives true.
	 */
	public boolean isCaseFilled(Case caseManagement)
	{
		// if missing one of the following elements, the case model is
		// considered to be empty
		return !caseManagement.getCaseCategories().isEmpty()
				|| !caseManagement.getCaseStates().isEmpty()
				|| !caseManagement.getHumanTasks().isEmpty();
	}

}
