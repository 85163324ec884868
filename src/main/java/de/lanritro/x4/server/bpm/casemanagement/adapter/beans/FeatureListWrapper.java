/*
 * Wraps features in a Features root element for JAXB, one Feature element per entry. JAXB uses the
 * no-argument constructor when reading, and getFeatures then returns the list it filled.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter.beans;

import de.lanritro.x4.server.bpm.casemanagement.beans.Feature;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * POJO for wrapping a list of features (V1 data format).
 */
@XmlRootElement(name = "Features")
@XmlAccessorType(XmlAccessType.FIELD)
public class FeatureListWrapper {

    @XmlElement(name = "Feature")
    private List<Feature> features = new ArrayList<>();

    public FeatureListWrapper() { }

    public FeatureListWrapper(final List<Feature> features) {
        this.features = features;
    }

    /**
     * Returns the stored list itself, so changes to it show in what is written.
     */
    public List<Feature> getFeatures() {
        return features;
    }
}
