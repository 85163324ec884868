package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import de.lanritro.x4.server.bpm.casemanagement.beans.FeatureValue;
import de.lanritro.x4.server.bpm.casemanagement.mapper.BusinessDataElementAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Features in the simple form: one element per feature below Features, named after the feature,
 * with the value as its text, e.g. &lt;Features&gt;&lt;Amount&gt;12&lt;/Amount&gt;&lt;/Features&gt;.
 */
@XmlRootElement(name = "EditTask")
@XmlAccessorType(XmlAccessType.FIELD)
public class EditTaskRequest {

   @XmlElementWrapper(name = "Features")
   @XmlAnyElement
   @XmlJavaTypeAdapter(BusinessDataElementAdapter.class)
   private List<FeatureValue> features = new ArrayList<>();

   public List<FeatureValue> getFeatures() {
      return features;
   }

}
