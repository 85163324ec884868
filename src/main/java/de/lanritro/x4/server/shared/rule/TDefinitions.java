/*
 * Binds the DMN definitions root element: its namespace attribute plus the DRG elements it
 * contains, each kept in a JAXBElement so the concrete element name survives reading and writing.
 */
package de.lanritro.x4.server.shared.rule;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tDefinitions", propOrder = { "drgElement" })
@XmlRootElement(name = "definitions")
public class TDefinitions extends TNamedElement
{
	// Element reference resolved through ObjectFactory, so a decision child is accepted through
	// its substitution for drgElement.
	@XmlElementRef(name = "drgElement", namespace = "http://www.omg.org/spec/DMN/20151101/dmn.xsd", type = JAXBElement.class, required = false)
	protected List<JAXBElement<? extends TDRGElement>> drgElement;

	@XmlAttribute(name = "namespace", required = true)
	@XmlSchemaType(name = "anyURI")
	protected String namespace;

	// Created on first access; add entries as JAXBElement wrappers, for example from
	// ObjectFactory.createDecision.
	public List<JAXBElement<? extends TDRGElement>> getDrgElement()
	{
		if(drgElement == null)
		{
			drgElement = new ArrayList<>();
		}
		return this.drgElement;
	}

	public void setNamespace(String value)
	{
		this.namespace = value;
	}
}
