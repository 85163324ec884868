/*
 * Runs once the server has started and walks every row of X4_CASE_DEFINITIONS. For each definition
 * with a real URL it reads the process XML behind the URL and takes the UUID from the root
 * element's id attribute. Inside one DAO transaction it then repoints every case that references
 * the definition and deletes the definition row. The inner CaseDefinition bean and
 * CaseDefinitionDao exist only for this read, repoint and delete flow.
 */
package de.lanritro.x4.server.bpm.casemanagement.migration;

import de.lanritro.x4.server.bootstrap.BootstrapListenerAdapter;
import de.lanritro.x4.server.bpm.casemanagement.dao.Dao;
import de.lanritro.x4.server.dataaccess.IdObject;
import de.lanritro.x4.server.dataaccess.UuidRowMapper;
import de.lanritro.x4.server.shared.xml.XmlTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Maps the cases of the old case definitions, whose URL is an X4DB URL, to the id of the referenced
 * BPM process and deletes the old case definitions afterwards.
 */
public class MapExistingCasesToNewUUID extends BootstrapListenerAdapter {

  private static final Logger LOGGER = LoggerFactory.getLogger(MapExistingCasesToNewUUID.class);
  private CaseDefinitionDao caseDefinitionDao = new CaseDefinitionDao();

  private XmlTools xmlTools = new XmlTools();

  /**
   * Bootstrap hook; definitions are handled one by one, and because migrated rows are deleted,
   * later starts only see rows that were skipped or failed.
   */
  public void serverStarted() {
    caseDefinitionDao.selectAll().forEach(this::mapExistingCasesToNewUuid);
  }

  private void mapExistingCasesToNewUuid(CaseDefinition caseDefinition) {
    try {
      // Definitions marked "UNDEFINED" have no process to read, so they are left in place without
      // a warning.
      if ("UNDEFINED".equals(caseDefinition.getUrl())) {
        return;
      }
      // A malformed URL throws MalformedURLException, which is an IOException and ends in the
      // catch below.
      URL bpmUrl = new URL(caseDefinition.getUrl());

      try (InputStream inputStream = bpmUrl.openStream()) {
        Document processDocument = xmlTools.readFrom(inputStream);
        // Repointing and deleting share one transaction, so a definition row is removed only
        // together with the update of its cases.
        caseDefinitionDao.withVoidTransaction(() -> {
          caseDefinitionDao.updateCaseDefinitionUuids(caseDefinition,
              UUID.fromString(processDocument.getDocumentElement().getAttribute("id")));
          caseDefinitionDao.delete(caseDefinition.getId());
        });
      }
    } catch (IOException | IllegalArgumentException e) {
      // I/O errors and a process without a UUID id are skipped here; the definition stays and is
      // tried again on the next start.
      LOGGER.warn("X4DB URL {} is invalid. Migration of the BPM process will be skipped.",
          caseDefinition.getUrl());
    }
  }

  /**
   * Minimal row bean holding the definition UUID and its URL, filled only by mapRow.
   */
  private class CaseDefinition implements IdObject<UUID> {

    private UUID id;
    private String url;

    @Override
    public UUID getId() {
      return id;
    }

    public void setId(UUID id) {
      this.id = id;
    }

    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }
  }

  /**
   * DAO bound to X4_CASE_DEFINITIONS that selects, repoints cases and deletes, but never inserts
   * or updates definitions.
   */
  private class CaseDefinitionDao extends Dao<CaseDefinition> {

    /**
     * Updates every case whose CASE_DEF_UUID equals the old definition id; cases referencing other
     * definitions are untouched.
     */
    public void updateCaseDefinitionUuids(CaseDefinition caseDefinition, UUID caseProcessUuid) {
      getDatabase().update("UPDATE X4_CASES SET CASE_DEF_UUID = ? WHERE CASE_DEF_UUID = ?",
          caseProcessUuid, caseDefinition.getId());
    }

    @Override
    public CaseDefinition mapRow(ResultSet resultSet) throws SQLException {
      CaseDefinition caseDefinition = new CaseDefinition();
      // The id column is read through the shared UUID row mapper, and the URL comes from the URL
      // column.
      caseDefinition.setId(UuidRowMapper.DEFAULT.mapRow(resultSet));
      caseDefinition.setUrl(resultSet.getString("URL"));
      return caseDefinition;
    }

    @Override
    protected void insert(CaseDefinition object) {
      throw new UnsupportedOperationException("This should never be called.");
    }

    @Override
    protected void update(CaseDefinition object) {
      throw new UnsupportedOperationException("This should never be called.");
    }

    @Override
    protected String getTableName() {
      return "X4_CASE_DEFINITIONS";
    }
  }
}
