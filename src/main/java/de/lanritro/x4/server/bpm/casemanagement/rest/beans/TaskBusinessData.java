/*
 * Defines the business-data tree that the REST layer sends with a task: categories hold groups,
 * groups hold features, and each feature carries a name, a display name, a read-only flag, a type
 * and a string value. JAXB maps the fields directly, and each list sits inside a plural wrapper
 * element such as `Categories`/`Category`.
 */
package de.lanritro.x4.server.bpm.casemanagement.rest.beans;

import com.fasterxml.jackson.annotation.JsonValue;

import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeatureDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
public class TaskBusinessData {

    @XmlElementWrapper(name = "Categories")
    @XmlElement(name = "Category")
    private List<TaskBusinessDataCategory> categories = new ArrayList<>();

    /**
     * Returns the field itself, not a copy, so callers can fill the tree by adding to the returned
     * lists.
     */
    public List<TaskBusinessDataCategory> getCategories() {
        return categories;
    }

    /**
     * Replaces the list outright; a null argument leaves the field null.
     */
    public void setCategories(List<TaskBusinessDataCategory> categories) {
        this.categories = categories;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class TaskBusinessDataCategory extends NamedTaskElement {
        @XmlElementWrapper(name = "Groups")
        @XmlElement(name = "Group")
        private List<TaskBusinessDataGroup> groups = new ArrayList<>();

        public TaskBusinessDataCategory() {
        }

        public TaskBusinessDataCategory(UUID id, String name, String displayName) {
            super(id, name, displayName);
        }

        public List<TaskBusinessDataGroup> getGroups() {
            return groups;
        }

        public void setGroups(List<TaskBusinessDataGroup> groups) {
            this.groups = groups;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class TaskBusinessDataGroup extends NamedTaskElement {
        @XmlElementWrapper(name = "Features")
        @XmlElement(name = "Feature")
        private List<TaskBusinessDataFeature> features = new ArrayList<>();

        public TaskBusinessDataGroup() {
        }

        public TaskBusinessDataGroup(UUID id, String name, String displayName) {
            super(id, name, displayName);
        }

        public List<TaskBusinessDataFeature> getFeatures() {
            return features;
        }

        public void setFeatures(List<TaskBusinessDataFeature> features) {
            this.features = features;
        }
    }

    /**
     * A feature is written as a `Feature` element whose attributes are `name`, `displayName`,
     * `readOnly` and `type`, with the value as its text content.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class TaskBusinessDataFeature {
        @XmlAttribute
        private String name;
        @XmlAttribute
        private String displayName;
        /**
         * Boxed, so the attribute is omitted from the XML while it is unset; only the setters and
         * the three-argument constructor assign it, and they always assign a non-null value.
         */
        @XmlAttribute
        private Boolean readOnly;
        @XmlAttribute
        private CaseFeatureDataType type;
        @XmlValue
        @JsonValue
        private String value;
        /**
         * Kept out of the XML entirely, so it is lost when a feature is round-tripped through
         * JAXB.
         */
        @XmlTransient
        private UUID id;

        /**
         * JAXB needs this no-argument constructor to build features while unmarshalling.
         */
        public TaskBusinessDataFeature() {
        }

        public TaskBusinessDataFeature(String name, String displayName, boolean readOnly) {
            this.name = name;
            this.displayName = displayName;
            this.readOnly = readOnly;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Treats an unset flag as not read-only.
         */
        public boolean isReadOnly() {
            return Boolean.TRUE.equals(readOnly);
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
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

        public void setValue(String value) {
            this.value = value;
        }

        public UUID getId() {
            return id;
        }

        public void setId(UUID id) {
            this.id = id;
        }
    }
}
