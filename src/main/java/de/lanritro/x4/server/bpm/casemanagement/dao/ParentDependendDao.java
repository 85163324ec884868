/*
 * Base class for DAOs whose rows belong to a parent: it selects and deletes all rows for one
 * parent id. The subclass supplies the foreign key column, and Dao's select and delete statements
 * are reused.
 */
package de.lanritro.x4.server.bpm.casemanagement.dao;

import de.lanritro.x4.server.bpm.casemanagement.beans.HasParent;

import java.util.List;
import java.util.UUID;

public abstract class ParentDependendDao<T extends HasParent<?>> extends Dao<T> {

  protected abstract String getFkColumnName();

  public List<T> selectAll(UUID forParentId) {
    return getDatabase().findAll(this, createSelectStatement() +
      " WHERE " + getFkColumnName() + " = ?", forParentId);
  }

  public int deleteAll(UUID forParentId) {
    return getDatabase().update(createDeleteStatement() + " WHERE " + getFkColumnName() + " = ?", forParentId);
  }

}
