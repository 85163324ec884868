package de.lanritro.x4.server.bpm.casemanagement.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * The user or group a task is assigned to, written as {@code <Assignment type="USER">name</Assignment>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Assignment {

    /**
     * The constant names are stored in ASSIGNED_TYPE and equal the model's assignee types
     * upper-cased.
     */
    public enum Type {USER, GROUP}

    @XmlAttribute
    private Type type;

    @XmlValue
    private String name;

    public Assignment() {
    }

    public Assignment(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
