/*
 * Extends the detailed task information with the task's business data under a "Task" element. Its
 * "BusinessData" wrapper holds one arbitrary element per feature value, written by
 * BusinessDataElementAdapter. The full constructor passes everything except the business data to
 * the superclass.
 */
package de.lanritro.x4.server.bpm.casemanagement.beans;

import de.lanritro.x4.server.bpm.casemanagement.mapper.BusinessDataElementAdapter;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.DetailedTaskInformation;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.NamedTaskElement;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "Task")
@XmlAccessorType(XmlAccessType.FIELD)
public class TaskDetail extends DetailedTaskInformation{

    @XmlElementWrapper(name = "BusinessData")
    @XmlAnyElement()
    @XmlJavaTypeAdapter(BusinessDataElementAdapter.class)
    public List<FeatureValue> domainData = new ArrayList<>();

    public TaskDetail() { }

    public TaskDetail(Task task, Feature keyFeature, List<NamedTaskElement> actions,
                      List<FeatureValue> domainData, HumanTask taskDefinition, List<Comment> comments) {
            super(task, keyFeature, actions, taskDefinition, comments);
            this.domainData = domainData;
    }
}
