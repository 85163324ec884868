// Stand-in for the host server (BAM data access).
package de.lanritro.x4.server.dataaccess;

import de.lanritro.integration.server.ServerSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dalesbred.Database;

/**
 * Holds the one Dalesbred database of the BAM tables, opened from the settings bam.jdbc.url,
 * bam.jdbc.user and bam.jdbc.password on first use. Opening it applies the schema from the
 * classpath resource /bam-schema.sql. java.util.Date parameters are bound as UTC timestamps.
 */
public final class BAMDatabaseProvider {

	public static final BAMDatabaseProvider INSTANCE = new BAMDatabaseProvider();

	private static final String SCHEMA_RESOURCE = "/bam-schema.sql";

	private Database database;

	private BAMDatabaseProvider() {
	}

	public synchronized Database getDatabase() {
		if (database == null) {
			Database db = Database.forUrlAndCredentials(ServerSettings.get("bam.jdbc.url"),
				ServerSettings.get("bam.jdbc.user"), ServerSettings.get("bam.jdbc.password"));
			// Timestamp is a Date too: keep it as it is
			db.getTypeConversionRegistry().registerConversionToDatabase(Timestamp.class, t -> t);
			db.getTypeConversionRegistry().registerConversionToDatabase(Date.class,
				d -> Timestamp.valueOf(LocalDateTime.ofInstant(d.toInstant(), ZoneOffset.UTC)));
			applySchema(db);
			database = db;
		}
		return database;
	}

	private static void applySchema(Database db) {
		String schema;
		try (InputStream in = BAMDatabaseProvider.class.getResourceAsStream(SCHEMA_RESOURCE)) {
			if (in == null) {
				throw new IllegalStateException("Schema resource " + SCHEMA_RESOURCE + " not found");
			}
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String withoutComments = schema.lines().filter(l -> !l.trim().startsWith("--")).collect(Collectors.joining("\n"));
		db.withVoidTransaction(tx -> Stream.of(withoutComments.split(";")).map(String::trim).filter(s -> !s.isEmpty())
			.forEach(db::update));
	}
}
