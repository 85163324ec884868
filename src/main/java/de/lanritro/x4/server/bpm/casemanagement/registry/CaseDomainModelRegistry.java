/*
 * Indexes domain-model files so case features can be found by UUID, by file path or by process,
 * and their categories and groups can be found by UUID. Extracting features from a CaseCategories
 * tree in getCaseFeatures also writes each category and group into the two maps here, so every
 * extraction must run under the write lock. Those two maps are rebuilt from all registered models
 * on unregister and on identifier updates, which keeps them in step with modelRegistry. Lookups by
 * process go through ProcessRegistry to the domain-model path of that process.
 */
package de.lanritro.x4.server.bpm.casemanagement.registry;

import de.lanritro.x4.server.repository.registry.ProcessRegistry;
import de.lanritro.x4.server.repository.registry.ProcessRegistryEntry;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseCategories;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseCategory;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseGroup;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CaseDomainModelRegistry extends CaseManagementRegistry<CaseFeature, CaseCategories> {

  public static final CaseDomainModelRegistry INSTANCE = new CaseDomainModelRegistry();

  private final ProcessRegistry processRegistry = ProcessRegistry.INSTANCE;

  /**
   * If two registered files share a UUID, the one indexed last is kept; during a rebuild that
   * order follows the HashMap iteration of modelRegistry.
   */
  private Map<UUID, CaseCategory> caseCategoryRegistry = new HashMap<>();
  private Map<UUID, CaseGroup> caseGroupRegistry = new HashMap<>();

  private CaseDomainModelRegistry() {
    super(CaseCategories.class);
  }

  @Override
  protected boolean isCaseManagementFile(RepositoryPath path) {
    return FileType.domainmodel == path.getFileType();
  }

  @Override
  protected List<CaseFeature> getCaseManagementObjectsFromModel(CaseCategories model) {
    return getCaseFeatures(model);
  }

  @Override
  protected UUID getCaseManagementObjectIdentifier(CaseFeature caseMananegmentObject) {
    return caseMananegmentObject.getUuid();
  }

  @Override
  protected void reassignCaseManagementObjectIdentifier(CaseFeature caseMananegmentObject, UUID uuid) {
    caseMananegmentObject.setUuid(uuid);
  }

  /**
   * The file's earlier categories and groups are dropped first, so those no longer in the model are
   * not found anymore.
   */
  @Override
  public void register(RepositoryPath path, CaseCategories model) {
    // The write lock is reentrant, so unregister and super.register can take it again inside, and
    // holding it across both hides the moment the file's categories are missing.
    lock.writeLock().lock();
    try {
      // unregister rebuilds the category and group maps without this file; super.register then
      // adds this model's ones back, so they win over duplicate UUIDs in other files.
      unregister(path);
      super.register(path, model);
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * Categories and groups are rebuilt from the models still registered, so a removed file's ones are dropped.
   */
  @Override
  public void unregister(RepositoryPath path) {
    super.unregister(path);
    indexRegisteredCategoriesAndGroups();
  }

  /**
   * The model is not registered, so its categories and groups are not kept.
   */
  @Override
  public CaseCategories updateObjectIdentifier(RepositoryPath path, CaseCategories model) {
    lock.writeLock().lock();
    try {
      // The base call walks the model through getCaseFeatures, which writes its categories and
      // groups into the maps; the rebuild right after discards them.
      super.updateObjectIdentifier(path, model);
      indexRegisteredCategoriesAndGroups();
      return model;
    } finally {
      lock.writeLock().unlock();
    }
  }

  public List<CaseCategory> getAllCaseCategories() {
    lock.readLock().lock();
    try {
      return new ArrayList<>(caseCategoryRegistry.values());
    } finally {
      lock.readLock().unlock();
    }
  }

  public Optional<CaseFeature> getCaseFeatureByName(String featureName, UUID processUuid) {
    // Empty when the process is unknown, has no domain-model path, or none of that file's features
    // has the name; the first match in file order wins.
    return getCaseFeaturesByProcessUUID(processUuid).flatMap(e -> findCaseFeatureByName(featureName, e));
  }

  public Optional<Collection<CaseFeature>> getCaseFeaturesByProcessUUID(UUID processUuid) {
    // getCaseManagementObject(path) always returns a present Optional, so a process whose
    // domain-model file is not registered yields an Optional of an empty list, not an empty
    // Optional.
    return processRegistry.getProcessRegistryEntryByProcessUuid(processUuid).flatMap(ProcessRegistryEntry::getDomainModelRepositoryPath)
        .flatMap(INSTANCE::getCaseManagementObject);
  }

  public Optional<CaseCategory> getCaseCategory(UUID categoryUuid) {
    lock.readLock().lock();
    try {
      return Optional.ofNullable(caseCategoryRegistry.get(categoryUuid));
    } finally {
      lock.readLock().unlock();
    }
  }

  public Optional<CaseGroup> getCaseGroup(UUID groupUuid) {
    lock.readLock().lock();
    try {
      return Optional.ofNullable(caseGroupRegistry.get(groupUuid));
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Runs under the write lock. The casts expect the tree to be categories, then
   * groups, then features; any other child type throws ClassCastException.
   */
  private List<CaseFeature> getCaseFeatures(CaseCategories model) {
    // Collected eagerly, so every category is indexed before its features are gathered.
    final List<CaseCategory> caseCategories = model.getCaseCategories().stream().map(CaseCategory.class::cast).collect(Collectors.toList());
    caseCategories.forEach(e -> caseCategoryRegistry.put(e.getUuid(), e));
    return caseCategories.stream().flatMap(this::getCaseFeatures).collect(Collectors.toList());
  }

  private Stream<CaseFeature> getCaseFeatures(CaseCategory category) {
    // The list is built before the stream is returned, so the groups are indexed even if the
    // caller never consumes the features.
    final List<CaseGroup> caseGroups = category.getChildren().stream().map(CaseGroup.class::cast).collect(Collectors.toList());
    caseGroups.forEach(e -> caseGroupRegistry.put(e.getUuid(), e));
    return caseGroups.stream().flatMap(this::getCaseFeatures);
  }

  private void indexRegisteredCategoriesAndGroups() {
    lock.writeLock().lock();
    try {
      caseCategoryRegistry.clear();
      caseGroupRegistry.clear();
      // Only the indexing side effect is used; the returned feature lists are discarded and
      // caseManagementObjectRegistry is untouched.
      modelRegistry.values().forEach(this::getCaseFeatures);
    } finally {
      lock.writeLock().unlock();
    }
  }

  private Stream<CaseFeature> getCaseFeatures(CaseGroup group) {
    return group.getChildren().stream().map(CaseFeature.class::cast);
  }

  private Optional<CaseFeature> findCaseFeatureByName(String featureName, Collection<CaseFeature> caseFeatures) {
    return caseFeatures.stream().filter(e -> e.getName().equals(featureName)).findFirst();
  }
}
