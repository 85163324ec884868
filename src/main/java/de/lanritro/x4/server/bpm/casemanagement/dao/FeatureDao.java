/*
 * Stores typed feature values in X4_FEATURES, one row per feature, tied to its owner through
 * OBJECT_UUID and to its definition through FEATURE_DEF_UUID. Inserts and updates resolve the
 * definition from the owning case's definition and the feature name, then convert the string value
 * into the matching VALUE_* column. Reads do the reverse: mapRow takes name and type from the
 * registry definition and turns the typed column back into a string. Rows whose definition is
 * missing from the registry map to null, and selectAll and findFeatureByName drop them.
 */
package de.lanritro.x4.server.bpm.casemanagement.dao;

import com.google.common.base.Strings;

import de.lanritro.x4.server.bpm.casemanagement.beans.Case;
import de.lanritro.x4.server.bpm.casemanagement.beans.Feature;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseDomainModelRegistry;
import de.lanritro.x4.server.dataaccess.Dates;
import de.lanritro.x4.server.dataaccess.UuidRowMapper;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dalesbred.result.RowMapper;

public class FeatureDao extends ParentDependendDao<Feature> {

  /**
   * Shared single instance; the constructor is private.
   */
  public static final FeatureDao INSTANCE = new FeatureDao();

  private final CaseDomainModelRegistry caseDomainModelRegistry = CaseDomainModelRegistry.INSTANCE;

  private final UuidRowMapper featureDefUuidRowMapper = new UuidRowMapper("FEATURE_DEF_UUID");
  private final UuidRowMapper objectUuidRowMapper = new UuidRowMapper("OBJECT_UUID");

  private FeatureDao(){
    // nop but private
  }

  @Override
  public List<Feature> selectAll(UUID forParentId) {
    // mapRow returns null for rows whose definition the registry lacks, so those entries are
    // removed here.
    return filterNonNull(super.selectAll(forParentId));
  }

  @Override
  public List<Feature> selectAll() {
    return filterNonNull(super.selectAll());
  }

  @Override
  public int deleteAll(UUID caseOrFeatureDefinitionId) {
    // Matches rows owned by the id or rows pointing to it as their definition, so the same call
    // serves both a deleted case and a deleted feature definition; both placeholders bind the same
    // id.
    return getDatabase().update(
        createDeleteStatement() + " WHERE " + getFkColumnName() + " = ? OR FEATURE_DEF_UUID = ?",
        caseOrFeatureDefinitionId, caseOrFeatureDefinitionId);
  }

  @Override
  protected String getFkColumnName() {
    return "OBJECT_UUID";
  }

  public Optional<Feature> findFeatureByName(String featureName, UUID caseId) {
    // Names are not stored in the table, so every feature of the owner is loaded and matched by
    // name in memory; the first match wins.
    List<Feature> featureList = getDatabase().findAll(this, createSelectStatement() + " WHERE " + getFkColumnName() + " = ?", caseId);
    return filterNonNull(featureList).stream().filter(e -> featureNameMatches(e, featureName)).findFirst();
  }

  @Override
  public Optional<Feature> select(UUID objectId) {
    return getDatabase().findOptional(this, createSelectStatement() + " WHERE " + getIdColumnName() + " = ?", objectId);
  }

  @Override
  protected String createSelectStatement() {
    return "SELECT " + getTableName() + ".UUID, " +
      "VALUE_STRING, " +
      "VALUE_INTEGER, " +
      "VALUE_DECIMAL, " +
      "VALUE_BOOLEAN, " +
      "VALUE_DATETIME , " +
      "OBJECT_UUID, " +
      "FEATURE_DEF_UUID " +
      "FROM " + getTableName();
  }

  @Override
  protected void insert(Feature feature) {
    CaseFeature featureDefinition = lookupFeatureDefinition(feature);
    // The column comes from the data type's enum name, e.g. Decimal gives VALUE_DECIMAL and
    // DateTime gives VALUE_DATETIME, matching the columns in createSelectStatement.
    String valueColumnName = "VALUE_" + featureDefinition.getDataType().name().toUpperCase();
    // Only the column for the feature's type is written; the other VALUE_* columns are not part of
    // the insert.
    getDatabase().update(
      "INSERT INTO " + getTableName() + " (UUID, OBJECT_UUID, FEATURE_DEF_UUID, " + valueColumnName + ") " +
        "VALUES (?, ?, ?, ?)",
      feature.getId(),
      feature.getRelationUuid(),
      featureDefinition.getUuid(),
      getFeatureValue(feature, featureDefinition));
  }

  /**
   * String values pass through unchanged, even when empty, while the other types turn a null or
   * empty value into null, e.g. "" for Integer gives null and "42" gives 42. Unparsable numbers
   * such as "abc" throw NumberFormatException, while parseBoolean turns any text other than "true"
   * (ignoring case) into false.
   */
  private Object getFeatureValue(Feature feature, CaseFeature featureDefinition) {
    Object value;
    switch (featureDefinition.getDataType()) {
      case String:
        value = feature.getValue();
        break;
      case Boolean:
        value = getValue(feature, Boolean::parseBoolean);
        break;
      case DateTime:
        value = getValue(feature, Dates::toLocalDateTime);
        break;
      case Decimal:
        value = getValue(feature, Double::parseDouble);
        break;
      case Integer:
        value = getValue(feature, Integer::parseInt);
        break;
      default:
        throw new IllegalArgumentException("Data type is not supported.");
    }
    return value;
  }

  private <R> R getValue(Feature value, Function<String, R> conveter) {
    // A null feature also yields null without calling the converter.
    return value!=null && !Strings.isNullOrEmpty(value.getValue()) ? conveter.apply(value.getValue()) : null;
  }

  @Override
  protected void update(Feature feature) {
    CaseFeature featureDefinition = lookupFeatureDefinition(feature);
    String valueColumnName = "VALUE_" + featureDefinition.getDataType().name().toUpperCase();

    // The incoming id is replaced by the id of the stored row found by name under the same owner;
    // if there is no such row, IllegalStateException is thrown.
    UUID featureId = findFeatureByName(feature.getName(), feature.getRelationUuid())
                       .map(Feature::getId)
                       .orElseThrow(IllegalStateException::new);

    feature.setId(featureId);

    // Hands the derived column and the converted value to the inherited update, along with the
    // feature that now carries the resolved id.
    update(getTableName(), valueColumnName, getFeatureValue(feature, featureDefinition), feature);
  }

  @Override
  protected String getTableName() {
    return "X4_FEATURES";
  }

  @Override
  public Feature mapRow(ResultSet resultSet) throws SQLException {
    Feature feature = new Feature();
    // The row's own id is read from its UUID column.
    feature.setId(UuidRowMapper.DEFAULT.mapRow(resultSet));
    feature.setDefUUID(featureDefUuidRowMapper.mapRow(resultSet));
    feature.setRelationUuid(objectUuidRowMapper.mapRow(resultSet));

    // Name and type come from the registry definition rather than the row; if the definition is
    // gone, the row maps to null.
    Optional<CaseFeature> caseFeature = caseDomainModelRegistry.getCaseManagementObject(feature.getDefUUID());
    if (caseFeature.isPresent()) {
      feature.setName(caseFeature.get().getName());
      feature.setType(caseFeature.get().getDataType());

      final String value;
      switch (feature.getType()) {
        case String:
          value = resultSet.getString("VALUE_STRING");
          break;
        case Boolean:
          // JDBC getters return false, 0.0 and 0 for SQL NULL, so an unset Boolean, Decimal or
          // Integer value reads back as "false", "0.0" or "0" rather than null.
          value = String.valueOf(resultSet.getBoolean("VALUE_BOOLEAN"));
          break;
        case DateTime:
          value = Dates.asZonedDateTimeString(dateAtUTC(resultSet, "VALUE_DATETIME"));
          break;
        case Decimal:
          value = String.valueOf(resultSet.getDouble("VALUE_DECIMAL"));
          break;
        case Integer:
          value = String.valueOf(resultSet.getInt("VALUE_INTEGER"));
          break;
        default:
          throw new IllegalArgumentException("Unsupported datatype.");
      }
      feature.setValue(value);
      return feature;

    } else {
      return null;
    }
  }

  public Optional<Feature> getFeatureByParentAndDefIds(UUID parentId, UUID defId) {
    String query = "SELECT UUID FROM " + getTableName() + " WHERE " +
        getFkColumnName() + " = ? AND FEATURE_DEF_UUID = ?" ;
    // Only the id is fetched first; the full row is then loaded through select so that it is
    // mapped by mapRow.
    Optional<UUID> uuid = getDatabase().findOptional(UuidRowMapper.DEFAULT, query, parentId, defId);
    if(uuid.isPresent()){
      return select(uuid.get());
    }
    return Optional.empty();
  }

  @Override
  protected boolean alreadyExists(Feature object) {
    // A relation is required because existence is checked by name within the owner, not by id.
    if(object.getRelationUuid() == null){
      throw new IllegalStateException("An assignment to a case is required!");
    }
    return findFeatureByName(object.getName(), object.getRelationUuid()).isPresent();
  }

  private boolean featureNameMatches(Feature feature, String featureName) {
    Optional<CaseFeature> caseFeature = caseDomainModelRegistry.getCaseManagementObject(feature.getDefUUID());
    return caseFeature.isPresent() && caseFeature.get().getName().equals(featureName);
  }

  private CaseFeature lookupFeatureDefinition(Feature feature) {
    // Loads the owning case, takes its definition id, and looks up the feature definition by name
    // within it; a missing case or a missing definition both raise IllegalStateException naming
    // the feature.
    return CaseDao.INSTANCE.select(feature.getRelationUuid())
      .map(Case::getDefUUID)
      .flatMap(e -> caseDomainModelRegistry.getCaseFeatureByName(feature.getName(), e))
      .orElseThrow(() -> new IllegalStateException("Feature definition not found: " + feature.getName()));
  }

  private List<Feature> filterNonNull(List<Feature> list) {
    // Builds a new list and leaves the input unchanged.
    return list.stream().filter(Objects::nonNull).collect(Collectors.toList());
  }
}
