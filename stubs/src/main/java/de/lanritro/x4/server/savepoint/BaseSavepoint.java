// Stand-in for the host server: a savepoint storage: one BAM database table per storage (columns ID uuid, CREATED
// timestamp in UTC, METADATA text in java.util.Properties form, DATA bytea). The engine calls store() while the
// process context of the waiting instance is still bound to the thread.
package de.lanritro.x4.server.savepoint;

import de.lanritro.integration.logging.integrated.savepoints.Savepoint;
import de.lanritro.integration.logging.integrated.savepoints.SavepointId;
import de.lanritro.integration.logging.integrated.savepoints.SavepointInfo;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.dalesbred.Database;

public abstract class BaseSavepoint {

	protected abstract String getTableName();

	/** The id the savepoint is stored under. */
	protected abstract UUID getTechnicalId();

	/** The metadata to store, in java.util.Properties form; subclasses may add entries to the savepoint's metadata first. */
	protected byte[] toMetadata(Savepoint savepoint) {
		Properties properties = new Properties();
		properties.putAll(savepoint.getMetadata());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			properties.store(out, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** Stores (or replaces) the savepoint under getTechnicalId(). */
	public void store(Savepoint savepoint) {
		UUID id = getTechnicalId();
		String metadata = new String(toMetadata(savepoint), StandardCharsets.ISO_8859_1);
		byte[] data;
		try (InputStream in = savepoint.getData()) {
			data = in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		getDatabase().update("INSERT INTO " + getTableName() + " (ID, CREATED, METADATA, DATA) VALUES (?, ?, ?, ?) "
			+ "ON CONFLICT (ID) DO UPDATE SET CREATED = EXCLUDED.CREATED, METADATA = EXCLUDED.METADATA, DATA = EXCLUDED.DATA",
			id, LocalDateTime.now(ZoneOffset.UTC), metadata, data);
	}

	/** The stored savepoint, null if there is none. */
	public Savepoint retrieve(SavepointId id) {
		return getDatabase().findOptional(rs -> new Savepoint(new SavepointId(rs.getString("ID")), timestamp(rs),
			metadata(rs), rs.getBytes("DATA")), "SELECT ID, CREATED, METADATA, DATA FROM " + getTableName() + " WHERE ID = ?",
			UUID.fromString(id.toString())).orElse(null);
	}

	public void remove(SavepointId id) {
		getDatabase().update("DELETE FROM " + getTableName() + " WHERE ID = ?", UUID.fromString(id.toString()));
	}

	public List<SavepointInfo> listAll() {
		return getDatabase().findAll(rs -> new SavepointInfo(new SavepointId(rs.getString("ID")), timestamp(rs), metadata(rs)),
			"SELECT ID, CREATED, METADATA FROM " + getTableName() + " ORDER BY CREATED");
	}

	private static Database getDatabase() {
		return BAMDatabaseProvider.INSTANCE.getDatabase();
	}

	private static long timestamp(ResultSet rs) throws SQLException {
		return rs.getTimestamp("CREATED").toLocalDateTime().toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	private static Map<String, String> metadata(ResultSet rs) throws SQLException {
		Map<String, String> metadata = new HashMap<>();
		String text = rs.getString("METADATA");
		if (text != null) {
			Properties properties = new Properties();
			try {
				properties.load(new StringReader(text));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			properties.stringPropertyNames().forEach(key -> metadata.put(key, properties.getProperty(key)));
		}
		return metadata;
	}
}
