// Stand-in for the host server (BAM data access).
package de.lanritro.x4.server.dataaccess;

/**
 * An object stored under a key.
 */
public interface IdObject<K> {

	K getId();
}
