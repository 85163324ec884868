/*
 * Keeps a process-wide index, by UUID, of the case models in bpm files of BPM and LEGACY_BPM
 * projects, together with their states, categories, groups, features and human tasks. scan
 * rebuilds all six maps from scratch under the write lock, and every lookup runs through
 * withReadLock, so readers wait during a rebuild instead of seeing half-filled maps. Groups and
 * features are reached by walking the tree from category to group to feature, casting each child
 * to the type expected at that level. The only instance is INSTANCE.
 */
package de.lanritro.x4.server.bpm.casemanagement;

import de.lanritro.x4.server.project.ProjectPath;
import de.lanritro.x4.server.project.repository.InternalProjectExplorer;
import de.lanritro.x4.server.project.repository.Projects;
import de.lanritro.x4.server.shared.casemanagement.Case;
import de.lanritro.x4.server.shared.casemanagement.CaseData;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseCategory;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseGroup;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskBusinessData;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskCategory;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskFeature;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskGroup;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.ProjectType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CaseModelRegistry
{
	public static final CaseModelRegistry INSTANCE = new CaseModelRegistry();

	/**
	 * Guards all six HashMaps, which are not thread-safe themselves: scan takes the write lock,
	 * and every getter takes the read lock.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private CaseDefinitionReader caseDefinitionReader = new CaseDefinitionReader();

	private Map<UUID, CaseState> caseStateRegistry = new HashMap<>();
	private Map<UUID, CaseFeature> caseFeatureRegistry = new HashMap<>();
	private Map<UUID, CaseGroup> caseGroupRegistry = new HashMap<>();
	private Map<UUID, CaseCategory> caseCategoryRegistry = new HashMap<>();
	private Map<UUID, HumanTask> humanTaskRegistry = new HashMap<>();
	private Map<UUID, Case> caseRegistry = new HashMap<>();

	private CaseModelRegistry()
	{
	}

	public void scan()
	{
		lock.writeLock().lock();
		try
		{
			// Clearing first means definitions deleted from the repository disappear from the
			// index. Because this happens under the same write lock as the refill, lookups never
			// observe the empty state.
			caseStateRegistry.clear();
			caseFeatureRegistry.clear();
			caseGroupRegistry.clear();
			caseCategoryRegistry.clear();
			humanTaskRegistry.clear();
			caseRegistry.clear();

			List<InternalProjectExplorer> bpmProjects = Projects
					.getProjects(EnumSet.of(ProjectType.BPM,
							ProjectType.LEGACY_BPM));
			bpmProjects.forEach(this::checkProject);
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	public Optional<CaseState> getCaseState(UUID uuid)
	{
		return withReadLock(
				() -> Optional.ofNullable(caseStateRegistry.get(uuid)));
	}

	public Optional<CaseFeature> getCaseFeature(UUID featureUuid)
	{
		return withReadLock(() -> Optional
				.ofNullable(caseFeatureRegistry.get(featureUuid)));
	}

	public Optional<CaseFeature> getCaseFeatureByName(String featureName, UUID caseUuid)
	{
		// The search is scoped to one case. An unknown case UUID gives empty, and otherwise the
		// first feature whose name matches is returned.
		return withReadLock(() -> {
			Case caseModel = caseRegistry.get(caseUuid);
			if (caseModel == null)
			{
				return Optional.empty();
			}
			else
			{
				// The features come from a map, so there is no ordering guarantee: with duplicate
				// names within one case, which of them is returned is not fixed.
				return getCaseFeatures(caseModel).values().stream()
						.filter(e -> e.getName().equals(featureName))
						.findFirst();
			}
		});
	}

	public Optional<CaseGroup> getCaseGroup(UUID groupUuid)
	{
		return withReadLock(
				() -> Optional.ofNullable(caseGroupRegistry.get(groupUuid)));
	}

	public Optional<CaseCategory> getCaseCategory(UUID categoryUuid)
	{
		return withReadLock(() -> Optional
				.ofNullable(caseCategoryRegistry.get(categoryUuid)));
	}

	public Optional<HumanTask> getHumanTask(UUID uuid)
	{
		return withReadLock(
				() -> Optional.ofNullable(humanTaskRegistry.get(uuid)));
	}

	public List<TaskFeature> getEditableFeatures(HumanTask humanTask)
	{
		return withReadLock(() -> getHumanTaskFeatures(humanTask,
				e -> !e.getReadOnly()));
	}

	public List<TaskFeature> getReadOnlyFeatures(HumanTask humanTask)
	{
		return withReadLock(() -> getHumanTaskFeatures(humanTask,
				TaskBusinessData::getReadOnly));
	}

	/**
	 * The read lock is released in finally, even when the supplier throws.
	 */
	private <T> T withReadLock(Supplier<T> executeWithReturn)
	{
		lock.readLock().lock();
		try
		{
			return executeWithReturn.get();
		}
		finally
		{
			lock.readLock().unlock();
		}
	}

	private List<TaskFeature> getHumanTaskFeatures(HumanTask humanTask,
			Predicate<TaskFeature> taskFilter)
	{
		// Works on whatever HumanTask is passed in; it is not looked up in humanTaskRegistry.
		return humanTask.getBusinessData().getCategories().stream()
				.flatMap(this::getHumanTaskFeatures).filter(taskFilter)
				.collect(Collectors.toList());
	}

	private Stream<TaskFeature> getHumanTaskFeatures(TaskCategory category)
	{
		// Every child of a category is cast to TaskGroup, and every child of a group to
		// TaskFeature; any other child type fails with ClassCastException.
		return category.getChildren().stream().map(TaskGroup.class::cast)
				.flatMap(this::getHumanTaskFeatures);
	}

	private Stream<TaskFeature> getHumanTaskFeatures(TaskGroup group)
	{
		return group.getChildren().stream().map(TaskFeature.class::cast);
	}

	private void checkProject(InternalProjectExplorer projectExplorer)
	{
		getBpmProcesses(projectExplorer)
				.forEach(p -> checkBpmProcess(projectExplorer, p));
	}

	private void checkBpmProcess(InternalProjectExplorer projectExplorer,
			ProjectPath bpmPath)
	{
		// An unreadable file yields empty and contributes nothing. Entries from different files
		// that share a UUID overwrite each other, and the last one put wins.
		Optional<Case> caseModels = caseDefinitionReader
				.getCaseModel(projectExplorer, bpmPath);
		caseModels.ifPresent(e -> caseRegistry.put(e.getUuid(), e));
		caseModels.map(Case::getCaseStates).ifPresent(c -> c
				.forEach(e -> caseStateRegistry.put(e.getUuid(), e)));
		caseModels.map(this::getCaseFeatures)
				.ifPresent(m -> m.entrySet()
						.forEach(e -> caseFeatureRegistry.put(e.getKey(),
								e.getValue())));
		caseModels.map(this::getCaseGroups).ifPresent(
				s -> s.forEach(e -> caseGroupRegistry.put(e.getUuid(), e)));
		caseModels.map(Case::getCaseCategories).ifPresent(l -> l
				.forEach(e -> caseCategoryRegistry.put(e.getUuid(), e)));
		caseModels.map(Case::getHumanTasks).ifPresent(
				l -> l.forEach(e -> humanTaskRegistry.put(e.getUuid(), e)));
	}

	private List<ProjectPath> getBpmProcesses(
			InternalProjectExplorer project)
	{
		// The file type is decided only from the file name, not from the content.
		return project.getProjectContent().stream()
				.filter(path -> FileType.extractFileType(path.getFileName()) == FileType.bpm)
				.collect(Collectors.toList());
	}

	private Map<UUID, CaseFeature> getCaseFeatures(Case caseModel)
	{
		// Collectors.toMap throws IllegalStateException when two features in one case share a
		// UUID, and that exception propagates out of scan.
		return caseModel.getCaseCategories().stream()
				.flatMap(this::getCaseFeatures)
				.collect(Collectors.toMap(CaseData::getUuid, e -> e));
	}

	private Stream<CaseFeature> getCaseFeatures(CaseCategory category)
	{
		return category.getChildren().stream().map(CaseGroup.class::cast)
				.flatMap(this::getCaseFeatures);
	}

	private Stream<CaseFeature> getCaseFeatures(CaseGroup group)
	{
		return group.getChildren().stream().map(CaseFeature.class::cast);
	}

	private Stream<CaseGroup> getCaseGroups(Case caseModel)
	{
		return caseModel.getCaseCategories().stream()
				.flatMap(this::getCaseGroups);
	}

	/**
	 * Only the direct children of a category are collected; the features beneath them are gathered
	 * separately by getCaseFeatures.
	 */
	private Stream<CaseGroup> getCaseGroups(CaseCategory category)
	{
		return category.getChildren().stream().map(CaseGroup.class::cast);
	}
}
