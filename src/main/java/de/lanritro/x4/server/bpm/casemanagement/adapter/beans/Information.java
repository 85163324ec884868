/*
 * Builds the current-format case response, an "Information" element holding one "Case" and its
 * possible case states. setCaseObjectFromLegacyFormat turns a legacy case bean into the nested
 * Case type. It copies the base fields, tasks and state, and reduces each full feature to a plain
 * name/value pair. BusinessDataElementAdapter then marshals those pairs inside a "Features"
 * wrapper.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter.beans;

import de.lanritro.x4.server.bpm.casemanagement.beans.BusinessObject;
import de.lanritro.x4.server.bpm.casemanagement.beans.Feature;
import de.lanritro.x4.server.bpm.casemanagement.beans.FeatureValue;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.mapper.BusinessDataElementAdapter;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB bean representing the contents of a case related endpoint response.
 */
@XmlRootElement(name = "Information")
@XmlAccessorType(XmlAccessType.FIELD)
public class Information {

    @XmlElement(name = "Case")
    private Case caseObject;

    @XmlElement(name = "PossibleCaseStates")
    private StateListWrapper states;

    public Case getCaseObject() {
        return caseObject;
    }

    public void setCaseObject(Case caseObject) {
        this.caseObject = caseObject;
    }

    /**
     * Converts the legacy bean instead of storing it, so later changes to its features do not
     * reach this response. A null argument throws NullPointerException inside the conversion.
     */
    public void setCaseObjectFromLegacyFormat(
            de.lanritro.x4.server.bpm.casemanagement.beans.Case caseObject) {
        this.caseObject = new Case(caseObject);
    }

    public StateListWrapper getStates() {
        return states;
    }

    public void setStates(StateListWrapper states) {
        this.states = states;
    }

    /**
     * JAXB bean representing a case whose features are kept as simple
     * name/value pairs.
     */
    @XmlRootElement(name = "Case")
    @XmlAccessorType(XmlAccessType.FIELD)
    private static class Case extends BusinessObject {

        @XmlElementWrapper(name = "Tasks")
        @XmlElement(name = "Task")
        private List<Task> tasks;

        /**
         * Each value is marshalled through BusinessDataElementAdapter as an arbitrary element
         * rather than under a fixed element name.
         */
        @XmlElementWrapper(name = "Features")
        @XmlAnyElement()
        @XmlJavaTypeAdapter(BusinessDataElementAdapter.class)
        private List<FeatureValue> features;


        @XmlElement(name = "State")
        private String state;

        /**
         * Copied from the legacy case but kept out of the XML.
         */
        @XmlTransient
        private UUID defUUID;

        private Case() { }

        /**
         * The task list is shared with the legacy bean, while features are rebuilt into a new
         * list. A null feature list on the legacy bean throws NullPointerException.
         */
        private Case(de.lanritro.x4.server.bpm.casemanagement.beans.Case caseBean) {
            this.setId(caseBean.getId());
            this.setComments(caseBean.getComments());
            this.setCreated(caseBean.getCreated());
            this.setCreator(caseBean.getCreator());
            this.defUUID = caseBean.getDefUUID();
            this.state = caseBean.getState();
            this.tasks = caseBean.getTasks();
            this.features = this.transformFeaturesListToSimpleFormat(caseBean.getFeatures());
        }

        /**
         * Keeps only name and value, dropping each feature's type, id and relation, and preserves
         * list order. Example: a feature named "amount" with value "12" becomes
         * FeatureValue("amount", "12").
         */
        private List<FeatureValue> transformFeaturesListToSimpleFormat(
                List<Feature> features) {
            return features.stream().map(
                    f -> new FeatureValue(f.getName(), f.getValue()))
                    .collect(Collectors.toList());
        }
    }
}
