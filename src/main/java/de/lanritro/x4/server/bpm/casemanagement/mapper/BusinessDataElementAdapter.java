/*
 * Converts between FeatureValue name/value pairs and single DOM elements for JAXB. Unmarshalling
 * takes the element's local name as the feature name and its text content as the value.
 * Marshalling builds a new element named after the feature with the value as text, but only when
 * the name matches VALID_FEATURE_NAME; any other name raises a CaseManagementException.
 */
package de.lanritro.x4.server.bpm.casemanagement.mapper;

import de.lanritro.x4.server.bpm.casemanagement.beans.FeatureValue;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseManagementException;

import java.util.regex.Pattern;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BusinessDataElementAdapter extends XmlAdapter<Element, FeatureValue> {

  /**
   * Word characters only, not starting with a digit, so the name can serve as an element name:
   * "order_id" passes, "order id" and "1st_order" fail.
   */
  private static final Pattern VALID_FEATURE_NAME = Pattern.compile("^(?!\\d)\\w+$");

  @Override
  public FeatureValue unmarshal(Element element) {
    return new FeatureValue(element.getLocalName(), element.getTextContent());
  }

  @Override
  public Element marshal(FeatureValue value) throws ParserConfigurationException {
    // Example: a feature "amount" with value "12" becomes an element amount with text "12", while
    // a name such as "total sum" takes the else branch.
    if (VALID_FEATURE_NAME.matcher(value.getName()).matches()) {
      // Each call creates a new factory, builder and empty document; the returned element belongs
      // to that document but is not appended to it.
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document document = db.newDocument();

      Element element = document.createElement(value.getName());
      element.setTextContent(value.getValue());
      return element;
    } else {
      throw new CaseManagementException("The feature name \"" + value.getName() +
          "\" can't be used as XML element for the Simple Data Transfer.");
    }
  }
}
