/*
 * Holds one JAXB context per data format version and serialises beans to and from X4Document with
 * it. The private constructor and the shared INSTANCE mean both contexts are built once, when the
 * class is first used.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter;

import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.DataformatVersion;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.FeatureListWrapper;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.Information;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.v1.InformationV1;
import de.lanritro.x4.server.bpm.casemanagement.beans.Feature;
import de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.CloseTaskRequest;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.EditTaskRequest;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.v1.TaskManagementBeansV1;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class CaseManagementJaxbModel {

	public static final CaseManagementJaxbModel INSTANCE = new CaseManagementJaxbModel();

	private Map<DataformatVersion, JAXBContext> jaxb;

	/**
	 * V1 binds the legacy task beans plus FeatureListWrapper, Feature and InformationV1, while V2
	 * binds the current task beans and Information. Feature classes exist only in V1, which is why
	 * feature lists are always marshalled as V1. A JAXBException here is rethrown from the static
	 * initialiser, so class loading fails.
	 */
	private CaseManagementJaxbModel() {
		try {
			this.jaxb = new EnumMap<>(DataformatVersion.class);
			final JAXBContext legacyJaxbContext = JAXBContext.newInstance(
					TaskManagementBeansV1.TaskDetail.class, TaskManagementBeansV1.EditTaskRequest.class,
					TaskManagementBeansV1.CloseTaskRequest.class, FeatureListWrapper.class,
					Feature.class,
					InformationV1.class
			);
			final JAXBContext jaxbContext = JAXBContext.newInstance(
					TaskDetail.class,
					EditTaskRequest.class,
					CloseTaskRequest.class,
					Information.class
			);
			this.jaxb.put(DataformatVersion.V1, legacyJaxbContext);
			this.jaxb.put(DataformatVersion.V2, jaxbContext);
		} catch (JAXBException e) {
			throw new AdapterExecutionException(e);
		}
	}

	/**
	 * Produces formatted XML labelled as UTF-8 application/xml. A version without a context,
	 * including null, throws AdapterExecutionException before marshalling.
	 */
	public X4Document marshal(Object object, DataformatVersion version) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			final JAXBContext jaxbContext = this.jaxb.get(version);
			if (jaxbContext == null) {
				throw new AdapterExecutionException("No jaxb definition found for type: " + object.getClass());
			}
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(object, baos);
			return X4DocumentFactory.createX4Document(baos.toByteArray(), StandardCharsets.UTF_8.name(), "application/xml");
		} catch (JAXBException e) {
			throw new AdapterExecutionException(e);
		}
	}

	public <T> T unmarshal(X4Document input, Class<T> clazz, DataformatVersion version) {
		try {
			final JAXBContext jaxbContext = this.jaxb.get(version);
			if (jaxbContext == null) {
				throw new AdapterExecutionException("No jaxb definition found for type: " + clazz);
			}
			final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			final XMLInputFactory factory = XMLInputFactory.newFactory();
			// DTD support is switched off on the StAX factory before reading, so DOCTYPE
			// declarations in the input are not processed.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			final XMLStreamReader sr = factory.createXMLStreamReader(input.getAsInputStream());
			// Unmarshalling with an explicit class returns the bound value whatever the root
			// element is named, so callers get clazz even without a matching root declaration.
			return unmarshaller.unmarshal(sr, clazz).getValue();
		} catch (JAXBException | XMLStreamException e) {
			throw new AdapterExecutionException(e);
		}
	}

}
