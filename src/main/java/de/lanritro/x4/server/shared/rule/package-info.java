/**
 * JAXB model of DMN 1.1 decision definitions, in the style of classes generated from the DMN 1.1
 * schema.
 */
@XmlSchema(namespace = "http://www.omg.org/spec/DMN/20151101/dmn.xsd", elementFormDefault = XmlNsForm.QUALIFIED)
package de.lanritro.x4.server.shared.rule;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
