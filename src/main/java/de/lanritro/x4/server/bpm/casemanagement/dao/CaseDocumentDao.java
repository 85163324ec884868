/*
 * Stores documents attached to a case in CASE_DOCUMENTS, keyed by UUID and linked to their case
 * through CASE_UUID. The metadata selects list every column except DATA, so content is not loaded,
 * and mapRow ignores the resulting missing column. Writers take CREATED_BY or UPDATED_BY from the
 * object, falling back to the current user, and always stamp the time with nowAtUTC. Lookups and
 * deletes by file name are scoped by both the case and the file name.
 */
package de.lanritro.x4.server.bpm.casemanagement.dao;

import de.lanritro.x4.server.bpm.casemanagement.beans.CaseDocument;
import de.lanritro.x4.server.dataaccess.UuidRowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class CaseDocumentDao extends ParentDependendDao<CaseDocument> {

	public final static CaseDocumentDao INSTANCE = new CaseDocumentDao();

	private CaseDocumentDao() {
	}

	@Override
	public CaseDocument mapRow(final ResultSet resultSet) throws SQLException {
		final CaseDocument caseDocument = new CaseDocument();
		caseDocument.setId(UuidRowMapper.DEFAULT.mapRow(resultSet));
		try {
			caseDocument.setData(resultSet.getBytes("DATA"));
		} catch (final SQLException e) {
			// DATA column is missing when only metadata was selected
		}
		caseDocument.setTitle(resultSet.getString("TITLE"));
		caseDocument.setFileName(resultSet.getString("FILE_NAME"));
		caseDocument.setEncoding(resultSet.getString("ENCODING"));
		caseDocument.setMimeType(resultSet.getString("MIME_TYPE"));
		caseDocument.setCreatedBy(resultSet.getString("CREATED_BY"));
		caseDocument.setCreatedOn(dateAtUTC(resultSet, "CREATED_ON"));
		caseDocument.setUpdatedBy(resultSet.getString("UPDATED_BY"));
		caseDocument.setUpdatedOn(dateAtUTC(resultSet, "UPDATED_ON"));

		return caseDocument;
	}

	/**
	 * Returns every document of the case with its data left unset.
	 */
	public List<CaseDocument> selectAllCaseDocumentMetadata(final UUID caseId) {
		return getDatabase().findAll(this, "SELECT " + getIdColumnName()
			+ ", TITLE, FILE_NAME, ENCODING, MIME_TYPE, CREATED_BY, CREATED_ON, UPDATED_BY, UPDATED_ON" + " FROM "
			+ getTableName() + " WHERE " + getFkColumnName() + " = ?", caseId);
	}

	/**
	 * Replaces the content and its encoding and MIME type, but keeps the title and file name.
	 * UPDATED_ON is always now, whatever the object holds.
	 */
	public void updateCaseDocumentData(final CaseDocument object) {
		getDatabase().update("UPDATE " + getTableName()
			+ " SET DATA = ?, ENCODING = ?, MIME_TYPE = ?, UPDATED_BY = ?, UPDATED_ON = ? " + "WHERE "
			+ getIdColumnName() + " = ?", object.getData(), object.getEncoding(), object.getMimeType(),
			(object.getUpdatedBy() != null ? object.getUpdatedBy() : getCurrentUser()), nowAtUTC(), object.getId());
	}

	/**
	 * Changes only descriptive fields; the stored DATA is left untouched.
	 */
	public void updateCaseDocumentMetadata(final CaseDocument object) {
		getDatabase().update("UPDATE " + getTableName()
			+ " SET TITLE = ?, FILE_NAME = ?, ENCODING = ?, MIME_TYPE = ?, UPDATED_BY = ?, UPDATED_ON = ? "
			+ "WHERE " + getIdColumnName() + " = ?", object.getTitle(), object.getFileName(), object.getEncoding(),
			object.getMimeType(), (object.getUpdatedBy() != null ? object.getUpdatedBy() : getCurrentUser()),
			nowAtUTC(), object.getId());
	}

	public Optional<CaseDocument> selectCaseDocumentMetadataByFileName(final UUID caseId, final String fileName) {
		return getDatabase().findOptional(this, "SELECT " + getIdColumnName()
			+ ", TITLE, FILE_NAME, ENCODING, MIME_TYPE, CREATED_BY, CREATED_ON, UPDATED_BY, UPDATED_ON" + " FROM "
			+ getTableName() + " WHERE " + getFkColumnName() + " = ? AND FILE_NAME = ?", caseId, fileName);
	}

	/**
	 * Unlike the metadata variant, this one selects every column, so DATA is loaded.
	 */
	public Optional<CaseDocument> selectCaseDocumentByFileName(final UUID caseId, final String fileName) {
		return getDatabase().findOptional(this, createSelectStatement() + " WHERE " + getFkColumnName()
			+ " = ? AND FILE_NAME = ?", caseId, fileName);
	}

	/**
	 * Removes every row of this case with that file name.
	 */
	public void deleteCaseDocumentByFileName(final UUID caseId, final String fileName) {
		getDatabase().update(createDeleteStatement() + " WHERE " + getFkColumnName() + " = ? AND FILE_NAME = ?",
			caseId, fileName);
	}

	@Override
	protected String getFkColumnName() {
		return "CASE_UUID";
	}

	@Override
	protected void insert(final CaseDocument object) {
		// CREATED_ON is always now. The UPDATED columns stay unset until a later update, and
		// CASE_UUID comes from the object's relation UUID.
		getDatabase().update(
			"INSERT INTO " + getTableName() + " "
				+ "(UUID, DATA, TITLE, FILE_NAME, ENCODING, MIME_TYPE, CREATED_BY, CREATED_ON, CASE_UUID) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
			object.getId(),
			object.getData(),
			object.getTitle(),
			object.getFileName(),
			object.getEncoding(),
			object.getMimeType(),
			(object.getCreatedBy() != null ? object.getCreatedBy() : getCurrentUser()),
			nowAtUTC(),
			object.getRelationUuid());
	}

	@Override
	protected void update(final CaseDocument object) {
		// Full update of content and metadata, matched by document UUID.
		getDatabase().update("UPDATE " + getTableName()
			+ " SET DATA = ?, TITLE = ?, FILE_NAME = ?, ENCODING = ?, MIME_TYPE = ?, UPDATED_BY = ?, UPDATED_ON = ? "
			+ "WHERE " + getIdColumnName() + " = ?", object.getData(), object.getTitle(), object.getFileName(),
			object.getEncoding(), object.getMimeType(), (object.getUpdatedBy() != null ? object.getUpdatedBy()
				: getCurrentUser()), nowAtUTC(), object.getId());
	}

	@Override
	protected String getTableName() {
		return "CASE_DOCUMENTS";
	}
}
