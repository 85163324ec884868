package de.lanritro.x4.server.bpm.timer;

import de.lanritro.integration.logging.integrated.savepoints.Savepoint;
import de.lanritro.x4.server.savepoint.BaseSavepoint;

import java.util.UUID;

/**
 * Savepoint to be utilized for storing the savepoints of timer-based events. The timer is identified via an UUID.
 * In addition to the UUID it contains the information of the overall duration to wait, the timestamp of the
 * savepoint can be used to calculate the rest time.
 */
public class TimerBasedEventSavepointStorage extends BaseSavepoint {

    /** Metadata key under which the overall duration to wait is stored. */
    public static final String DURATION_METADATA = "Duration";
    private static final String TABLE_NAME = "X4_TIMER_EVENT_SAVEPOINTS";

    private UUID id;
    private long duration;

    /**
     * Constructor to use the storage for controlling one timer.
     * @param id unique id of the timer execution
     */
    public TimerBasedEventSavepointStorage(UUID id) {
        this.id = id;
    }

    /**
     * constructor for general use
     */
    public TimerBasedEventSavepointStorage() {
    }

    /**
     * Returns this so the duration can be chained onto construction.
     */
    public TimerBasedEventSavepointStorage withDurationTime(long duration) {
        this.duration = duration;
        return this;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Only an instance built with a UUID can address a single timer; the no-arg instance is meant
     * for operations like listAll.
     */
    protected UUID getTechnicalId() {
        if (id == null)
            throw new IllegalStateException("if the storage should be used for one event it needs to be set in " +
                    "construction.");
        return id;
    }

    @Override
    protected byte[] toMetadata(Savepoint savepoint) {
        // Zero or negative durations write no key; the watchdog then reads the duration as 0 and
        // fires at the savepoint timestamp.
        if (duration > 0)
            savepoint.getMetadata().put(DURATION_METADATA, Long.toString(duration));
        return super.toMetadata(savepoint);
    }

}
