package de.lanritro.x4.server.bpm.casemanagement.adapter.beans;

/**
 * The version of the data format used by the server API.
 */
public enum DataformatVersion {

    /**
     * Legacy data format.
     */
    V1,

    /**
     * Current data format.
     */
    V2
}
