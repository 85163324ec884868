/*
 * Holds one case for XML output under a Case root element. Its tasks and features are wrapped in
 * Tasks and Features elements, and its state is written as a State element; creation data and
 * comments come from BusinessObject. defUUID and bpmX4dbUrl are @XmlTransient, so they stay in
 * memory only and never appear in the XML.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A case instance: its state, the case definition (the UUID of the case process) and the x4db URL
 * of that process, with its tasks and features.
 */
@XmlRootElement(name = "Case")
@XmlAccessorType(XmlAccessType.FIELD)
public class Case extends BusinessObject {

    @XmlElementWrapper(name = "Tasks")
    @XmlElement(name = "Task")
    private List<Task> tasks = new ArrayList<>();

    @XmlElementWrapper(name = "Features")
    @XmlElement(name = "Feature")
    private List<Feature> features = new ArrayList<>();

    /**
     * Holds the case state's name, which TaskManagementController.closeTask sets from the case
     * state of the chosen action before persisting the case.
     */
    @XmlElement(name = "State")
    private String state;

    @XmlTransient
    private UUID defUUID;

    @XmlTransient
    private String bpmX4dbUrl;

    public Case() {
    }

    /**
     * Sets the id through the inherited setter; tasks and features start as empty lists.
     */
    public Case(UUID id) {
        setId(id);
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(List<Feature> features) {
        this.features = features;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public UUID getDefUUID() {
        return defUUID;
    }

    public void setDefUUID(UUID defUUID) {
        this.defUUID = defUUID;
    }

    public String getBpmX4dbUrl() {
        return bpmX4dbUrl;
    }

    public void setBpmX4dbUrl(String bpmX4dbUrl) {
        this.bpmX4dbUrl = bpmX4dbUrl;
    }
}
