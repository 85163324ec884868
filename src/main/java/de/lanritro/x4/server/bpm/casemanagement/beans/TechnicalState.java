package de.lanritro.x4.server.bpm.casemanagement.beans;

/**
 * Provides all technical meaningful states that complements the case-sided state.
 */
public enum TechnicalState {

    /**
     * Case lifecycle is running. The connector is waiting for external resources to be completed.
     */
    RUNNING,
    /**
     * Case lifecycle has crashed. The connector has skipped a BMN token or encountered a mapping or broken query.
     */
    CRASHED,
    /**
     * Case lifecycle is waiting for the next BPM token and is not resumed.
     */
    WAITING,
    /**
     * Case lifecycle was executed successfully and is finished regularly.
     */
    FINISHED,
    /**
     *  Case lifecycle was unexpectedly finished by the end event.
     */
    FAILED,
    /**
     * The case lifecycle or connector can't provide process state.
     */
    UNKNOWN
}
