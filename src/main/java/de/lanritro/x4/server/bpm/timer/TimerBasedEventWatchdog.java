package de.lanritro.x4.server.bpm.timer;

import de.lanritro.integration.logging.integrated.savepoints.Savepoint;
import de.lanritro.integration.logging.integrated.savepoints.SavepointId;
import de.lanritro.integration.logging.integrated.savepoints.SavepointInfo;
import de.lanritro.integration.server.iXserv;
import de.lanritro.x4.server.bpm.casemanagement.utils.CaseManagementContext;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watchdog to handle waiting timers. The timer identification is the UUID of the savepoint that is resumed after
 * the timer elapses.
 * Each time a timer is added a job is queued with its time to wait and its unique UUID.
 * The execution is handled via a single thread scheduled executer.
 */
public class TimerBasedEventWatchdog {

    /**
     * Single thread: due jobs run one after another, never in parallel.
     */
    public static final TimerBasedEventWatchdog INSTANCE = new TimerBasedEventWatchdog();
    private static final Logger LOGGER = LoggerFactory.getLogger(TimerBasedEventWatchdog.class);

    private ScheduledExecutorService executorService;

    private TimerBasedEventWatchdog() {
        executorService = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Eventually restarts the watchdog and picks up existing jobs from the savepoint storage.
     */
    public void start() {
        // shutdownNow drops pending jobs, so a new executor is created and every stored timer is
        // queued again from its savepoint.
        if (executorService.isShutdown())
            executorService = Executors.newSingleThreadScheduledExecutor();

        queueExistingTimers();
    }

    /**
     * Registers a timer event - they need a savepoint in the storage which is deleted when the time elapsed.
     */
    public void addTimerExecution(final Duration waitTime, final UUID timerId) {
        if (executorService.isShutdown())
            throw new IllegalStateException("Watchdog is not running.");

        final Job job = new Job(timerId);

        // if the time to wait expired by the calculation of the wait duration directly wake the thread
        long delayInMillis = waitTime.toMillis();

        // Zero or negative delays, such as timers that ran out while the server was down, run at
        // once.
        if (delayInMillis > 0)
            executorService.schedule(job, delayInMillis, TimeUnit.MILLISECONDS);
        else
            executorService.submit(job);
    }

    /**
     * Stops the executing service immediately.
     */
    public void shutdown() {
        executorService.shutdownNow();
    }

    /**
     * Queue all existing jobs
     */
    private void queueExistingTimers() {

        List<SavepointInfo> allSavepoints = new TimerBasedEventSavepointStorage().listAll();

        Instant now = Instant.now();

        for (SavepointInfo savepoint : allSavepoints) {

            long millisToWait = Optional.ofNullable(savepoint.getMetadata().get(TimerBasedEventSavepointStorage.DURATION_METADATA))
                    .map(Long::parseLong).orElse(0L);

            // Example: savepoint at 10000 ms, duration 60000 ms, now 40000 ms gives -30000 + 60000
            // = 30000 ms remaining.
            long savepointTime = savepoint.getTimestamp();

            // remaining time = savepoint time + duration - now
            Duration rest = Duration.between(now, Instant.ofEpochMilli(savepointTime))
                            .plus(millisToWait, ChronoUnit.MILLIS);

            // Savepoint ids must be UUID strings; otherwise fromString throws and the remaining
            // timers are not queued.
            addTimerExecution(rest, UUID.fromString(savepoint.getId().toString()));
        }

    }

    /**
     * Job of the watchdog - searches for the restore saved instance and re-launch it.
     */
    private class Job implements Runnable {

        private final UUID timerId;

        public Job(UUID timerId) {
            this.timerId = timerId;
        }

        @Override
        public void run() {

            try {
                TimerBasedEventSavepointStorage savepointStorage = new TimerBasedEventSavepointStorage(timerId);

                // A missing savepoint is looked up once more after one second; a second miss is
                // ignored and nothing is resumed.
                if (!checkSavepoint(savepointStorage)) {
                    Thread.sleep(1000);
                    checkSavepoint(savepointStorage);
                }
            } catch (Exception e) {
                // Any failure, including interruption of the sleep by shutdownNow, is logged and
                // ends this job.
                LOGGER.error(e.getMessage(), e);
            }
        }

        private boolean checkSavepoint(TimerBasedEventSavepointStorage savepointStorage) {

            SavepointId id = new SavepointId(timerId.toString());

            Savepoint savepoint = savepointStorage.retrieve(id);

            if (savepoint != null) {

                try {
                    // A failed context restore is only logged; the savepoint is still removed and
                    // resumed.
                    CaseManagementContext.INSTANCE.restoreCaseManagementContextFromSavepoint(savepoint);
                } catch (ClassNotFoundException | IOException e) {
                    LOGGER.error(e.getMessage(), e);
                }

                // The savepoint is removed before resuming, so a later start() will not queue this
                // timer again.
                savepointStorage.remove(id);
                iXserv.INSTANCE.resumeSavepoint(savepoint, false);
                return true;
            }

            return false;
        }

    }
}
