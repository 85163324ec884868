/*
 * Describes one named, typed feature value of a case, marshalled as a "Feature" element with name
 * and type as attributes and the value as element text. The id, the definition UUID and the parent
 * case UUID are kept out of the XML. The case link is set through the HasParent relation methods.
 * The id is generated randomly unless setId replaces it.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans;

import de.lanritro.x4.server.dataaccess.IdObject;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeatureDataType;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

/**
 * Defines an instance feature from either a Domain feature or case definition feature.
 */
@XmlRootElement(name = "Feature")
@XmlAccessorType(XmlAccessType.FIELD)
public class Feature implements IdObject<UUID>, HasParent<Case> {
    private static final String DEFAULT_STRING_VALUE = "";

    /**
     * Generated per instance, so two features differ by id until one is assigned.
     */
    @XmlTransient
    private UUID uuid = UUID.randomUUID();

    @XmlAttribute
    private String name;

    @XmlAttribute
    private CaseFeatureDataType type;

    @XmlValue
    private String value = DEFAULT_STRING_VALUE;

    @XmlTransient
    private UUID defUUID;

    @XmlTransient
    private UUID parentId;

    @XmlTransient
    private UUID parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CaseFeatureDataType getType() {
        return type;
    }

    public void setType(CaseFeatureDataType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Maps null to the empty-string default, so this setter never stores null. Example:
     * setValue(null) makes getValue return "".
     */
    public void setValue(String value) {
        if (value == null) {
            this.value = DEFAULT_STRING_VALUE;
        } else {
            this.value = value;
        }
    }

    public UUID getDefUUID() {
        return defUUID;
    }

    public void setDefUUID(UUID defUUID) {
        this.defUUID = defUUID;
    }

    @Override
    public UUID getRelationUuid() {
        return parentId;
    }

    @Override
    public void setRelationUuid(UUID caseUUID) {
        this.parentId = caseUUID;
    }

    @Override
    public UUID getId() {
        return uuid;
    }

    public void setId(UUID uuid) {
        this.uuid = uuid;
    }
}
