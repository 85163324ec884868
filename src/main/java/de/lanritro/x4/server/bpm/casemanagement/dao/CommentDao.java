/*
 * Stores comments in X4_COMMENTS, linked to the object they belong to through OBJECT_UUID. Inserts
 * take the creator from the comment or fall back to the current user, and stamp the UTC time.
 * Updates change only MESSAGE.
 */
package de.lanritro.x4.server.bpm.casemanagement.dao;

import de.lanritro.x4.server.bpm.casemanagement.beans.Comment;
import de.lanritro.x4.server.dataaccess.UuidRowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CommentDao extends ParentDependendDao<Comment> {

	public final static CommentDao INSTANCE = new CommentDao();

	private CommentDao() {
	}

	@Override
	protected void insert(final Comment data) {
		// The table name is written out here, but it matches getTableName.
		getDatabase().update("INSERT INTO X4_COMMENTS (UUID, MESSAGE, CREATOR, CREATED, OBJECT_UUID) VALUES (?, ?, ?, "
			+ "?, ?)", data.getId(), data.getMessage(),
			(data.getCreator() != null ? data.getCreator() : getCurrentUser()),
			nowAtUTC(), data.getRelationUuid());
	}

	@Override
	protected void update(final Comment data) {
		// Creator and creation time never change after the insert.
		update(getTableName(), "MESSAGE", data.getMessage(), data);
	}

	@Override
	protected String getTableName() {
		return "X4_COMMENTS";
	}

	@Override
	protected String getFkColumnName() {
		return "OBJECT_UUID";
	}

	@Override
	public Comment mapRow(final ResultSet resultSet) throws SQLException {
		Comment comment = new Comment();
		comment.setId(UuidRowMapper.DEFAULT.mapRow(resultSet));
		comment.setCreated(dateAtUTC(resultSet, "CREATED"));
		comment.setCreator(resultSet.getString("CREATOR"));
		comment.setMessage(resultSet.getString("MESSAGE"));
		return comment;
	}
}
