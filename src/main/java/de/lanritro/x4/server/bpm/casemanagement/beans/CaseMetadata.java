/*
 * One row of case statistics, written as a sequence of elements. The class has no root element, so
 * it is written inside an enclosing element. Dates go through ZonedDateTimeAdapter on their way to
 * XML. Only the start and end dates can be read back through getters; every other field has a
 * setter alone.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans;

import de.lanritro.x4.core.api.jaxb.ZonedDateTimeAdapter;

import java.time.ZonedDateTime;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Statistics row of one case. EndDate and Duration (milliseconds) are set only for closed cases.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseMetadata {

    @XmlElement(name = "CaseId")
    private UUID caseId;

    @XmlElement(name = "StartDate")
    @XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
    private ZonedDateTime startDate;

    @XmlElement(name = "EndDate")
    @XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
    private ZonedDateTime endDate;

    /**
     * A Long, so an unset duration stays null and writes no element, while setDuration takes a
     * primitive and boxes it.
     */
    @XmlElement(name = "Duration")
    private Long duration;

    @XmlElement(name = "CaseState")
    private String caseState;

    @XmlElement(name = "ProcessName")
    private String processName;

    @XmlElement(name = "TechnicalState")
    private TechnicalState technicalState;

    public void setCaseId(UUID caseId) {
        this.caseId = caseId;
    }

    public ZonedDateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(ZonedDateTime startDate) {
        this.startDate = startDate;
    }

    public ZonedDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(ZonedDateTime endDate) {
        this.endDate = endDate;
    }

    /**
     * Takes a primitive, so once called, the duration cannot be cleared back to null.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCaseState(String caseState) {
        this.caseState = caseState;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setTechnicalState(TechnicalState technicalState) {
        this.technicalState = technicalState;
    }
}
