package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * An element of a task's model with its id, its name in the case model and the display name the
 * human task gives it. All three are written as attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class NamedTaskElement {

   @XmlAttribute
   private UUID id;

   @XmlAttribute
   private String name;

   @XmlAttribute
   private String displayName;

   public NamedTaskElement() {
   }

   public NamedTaskElement(UUID id, String name, String displayName) {
      this.id = id;
      this.name = name;
      this.displayName = displayName;
   }

   public UUID getId() {
      return id;
   }

}
