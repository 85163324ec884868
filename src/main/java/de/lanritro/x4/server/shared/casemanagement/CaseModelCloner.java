package de.lanritro.x4.server.shared.casemanagement;

import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseCategory;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseGroup;
import de.lanritro.x4.server.shared.casemanagement.humantask.Action;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskBusinessData;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskCategory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

/**
 * Copies case definitions, e.g. for a new or copied bpm file, which must not share UUIDs with its
 * source.
 */
public class CaseModelCloner
{
	private final JAXBContext jaxbContext;

	public CaseModelCloner()
	{
		try
		{
			jaxbContext = JAXBContext.newInstance(Case.class);
		}
		catch(JAXBException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A deep copy in which the case, its states, categories, groups, features and human tasks get
	 * new UUIDs. References inside the copy (task actions, deadlines and business data) are moved
	 * to the new UUIDs; references to anything outside the case are kept.
	 */
	public Case cloneWithNewUUIDs(Case source)
	{
		Case copy = deepCopy(source);
		Map<String, String> newIds = new HashMap<>();
		copy.setUuid(UUID.randomUUID());
		copy.getCaseStates().forEach(e -> renew(e, newIds));
		for(CaseCategory category : copy.getCaseCategories())
		{
			renew(category, newIds);
			for(CaseGroup group : category.getChildren())
			{
				renew(group, newIds);
				for(CaseFeature feature : group.getChildren())
				{
					renew(feature, newIds);
				}
			}
		}
		for(HumanTask humanTask : copy.getHumanTasks())
		{
			humanTask.setUuid(UUID.randomUUID());
			for(Action action : humanTask.getActions())
			{
				action.setRefId(newId(action.getRefId(), newIds));
			}
			if(humanTask.getDeadline() != null && humanTask.getDeadline().getContinueWithCaseState() != null)
			{
				humanTask.getDeadline().setContinueWithCaseState(
						UUID.fromString(newId(humanTask.getDeadline().getContinueWithCaseState().toString(), newIds)));
			}
			for(TaskCategory category : humanTask.getBusinessData().getCategories())
			{
				updateReferences(category, newIds);
			}
		}
		return copy;
	}

	private void renew(CaseData caseData, Map<String, String> newIds)
	{
		UUID uuid = UUID.randomUUID();
		if(caseData.getUuid() != null)
		{
			newIds.put(caseData.getUuid().toString(), uuid.toString());
		}
		caseData.setUuid(uuid);
	}

	private void updateReferences(TaskBusinessData taskBusinessData, Map<String, String> newIds)
	{
		taskBusinessData.setRefId(newId(taskBusinessData.getRefId(), newIds));
		for(TaskBusinessData child : taskBusinessData.getChildren())
		{
			updateReferences(child, newIds);
		}
	}

	private String newId(String refId, Map<String, String> newIds)
	{
		return refId == null ? null : newIds.getOrDefault(refId.trim().toLowerCase(), refId);
	}

	/**
	 * Round trip through XML, so the copy holds exactly what a bpm file can hold.
	 */
	private Case deepCopy(Case source)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			jaxbContext.createMarshaller().marshal(source, out);
			return jaxbContext.createUnmarshaller()
					.unmarshal(new StreamSource(new ByteArrayInputStream(out.toByteArray())), Case.class)
					.getValue();
		}
		catch(JAXBException e)
		{
			throw new IllegalStateException("Could not copy case definition.", e);
		}
	}
}
