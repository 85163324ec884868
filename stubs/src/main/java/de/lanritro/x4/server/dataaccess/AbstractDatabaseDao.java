// Stand-in for the host server (BAM data access).
package de.lanritro.x4.server.dataaccess;

import java.util.Optional;

import org.dalesbred.Database;

/**
 * Base of the DAOs of one BAM table whose key column is UUID.
 */
public abstract class AbstractDatabaseDao<K, T extends IdObject<K>> {

	private final BAMDatabaseProvider databaseProvider;

	protected AbstractDatabaseDao(BAMDatabaseProvider databaseProvider) {
		this.databaseProvider = databaseProvider;
	}

	protected Database getDatabase() {
		return databaseProvider.getDatabase();
	}

	public abstract Optional<T> select(K id);

	/**
	 * Inserts the object, or updates it when it already exists, in one transaction.
	 */
	public void persist(T object) {
		withVoidTransaction(() -> {
			if (alreadyExists(object)) {
				update(object);
			} else {
				insert(object);
			}
		});
	}

	public void delete(K id) {
		getDatabase().update("DELETE FROM " + getTableName() + " WHERE UUID = ?", id);
	}

	/**
	 * Runs the action in a transaction, or in the one already open on this thread.
	 */
	public void withVoidTransaction(Runnable action) {
		getDatabase().withVoidTransaction(tx -> action.run());
	}

	protected boolean alreadyExists(T object) {
		return object.getId() != null && select(object.getId()).isPresent();
	}

	protected abstract void insert(T object);

	protected abstract void update(T object);

	protected abstract String getTableName();
}
