/*
 * Gives subclasses a UUID id that starts random and is marshalled as an "id" attribute, so
 * unmarshalling that attribute replaces the generated value.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans;

import de.lanritro.x4.server.dataaccess.IdObject;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class UuidObject implements IdObject<UUID> {

    @XmlAttribute(name = "id")
    private UUID uuid = UUID.randomUUID();

    @Override
    public UUID getId() {
        return this.uuid;
    }

    public void setId(UUID uuid) {
        this.uuid = uuid;
    }

}
