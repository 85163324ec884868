/*
 * Gives subclasses a random UUID id that is kept out of the XML, so an unmarshalled object gets a
 * fresh id unless setId assigns one.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans;

import de.lanritro.x4.server.dataaccess.IdObject;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class TransientUuidObject implements IdObject<UUID> {

    @XmlTransient
    private UUID uuid = UUID.randomUUID();

    @Override
    public UUID getId() {
        return this.uuid;
    }

    public void setId(UUID uuid) {
        this.uuid = uuid;
    }

}
