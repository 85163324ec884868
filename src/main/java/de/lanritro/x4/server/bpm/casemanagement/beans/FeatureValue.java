package de.lanritro.x4.server.bpm.casemanagement.beans;

/**
 * A feature as a plain name/value pair; BusinessDataElementAdapter writes it as an element named
 * after the feature.
 */
public class FeatureValue {

    private String name;

    private String value;

    public FeatureValue() {
    }

    public FeatureValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
