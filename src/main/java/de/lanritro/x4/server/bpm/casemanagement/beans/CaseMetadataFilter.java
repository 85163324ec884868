/*
 * Holds optional criteria for selecting case metadata, read from a "CaseMetadataFilter" XML
 * element. The criteria are a from/to date range, a process name, a case state and a technical
 * state. Any field may be absent, and isAnyFieldPresent tells callers whether at least one
 * criterion was supplied.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans;

import com.google.common.base.Strings;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CaseMetadataFilter")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlAccessorOrder(XmlAccessOrder.UNDEFINED)
public class CaseMetadataFilter {

    @XmlElement(name = "From")
    private Date from;

    @XmlElement(name = "To")
    private Date to;

    @XmlElement(name = "ProcessName")
    private String processName;

    @XmlElement(name = "CaseState")
    private String caseState;

    @XmlElement(name = "TechnicalState")
    private TechnicalState technicalState;

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getCaseState() {
        return caseState;
    }

    public void setCaseState(String caseState) {
        this.caseState = caseState;
    }

    public TechnicalState getTechnicalState() {
        return technicalState;
    }

    public void setTechnicalState(TechnicalState technicalState) {
        this.technicalState = technicalState;
    }

    /**
     * Strings count only when non-empty, so an empty process name or case state is treated like a
     * missing one. Dates and the technical state count whenever they are non-null. Example:
     * caseState "" with every other field null gives false, and adding a from date gives true.
     */
    public boolean isAnyFieldPresent() {
        return !Strings.isNullOrEmpty(caseState) ||
                from != null ||
                !Strings.isNullOrEmpty(processName) ||
                technicalState != null ||
                to != null;
    }
}
