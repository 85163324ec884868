/*
 * Watches open tasks that have a deadline and, once a deadline passes, moves the owning case to
 * the state configured on the human task's deadline and resumes the task's savepoint. `start` and
 * `refresh` both lead to `queueTasksWithDeadline` through the debouncer, and each refresh rebuilds
 * the schedule from the database. Each task gets one `TaskDeadlineJob`, which runs on the
 * single-thread executor either after a delay or straight away. Delayed jobs are tracked by task
 * id in `scheduledTasks`, so a later refresh can keep or replace them. `refresh` only works after
 * `start` while the executor is running; `shutdown` stops the executor and forgets every tracked
 * job.
 */
package de.lanritro.x4.server.bpm.casemanagement;

import de.lanritro.x4.server.bpm.casemanagement.beans.Case;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.dao.CaseDao;
import de.lanritro.x4.server.bpm.casemanagement.dao.TaskDao;
import de.lanritro.x4.server.bpm.casemanagement.exception.HumanTaskIllegalStateException;
import de.lanritro.x4.server.bpm.casemanagement.savepoint.HumanTaskSavepointController;
import de.lanritro.x4.server.shared.algorithms.DebounceExecutor;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;
import de.lanritro.x4.server.shared.casemanagement.humantask.Deadline;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskDeadlineWatchdog {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskDeadlineWatchdog.class);

    public static final TaskDeadlineWatchdog INSTANCE = new TaskDeadlineWatchdog();

    /**
     * Not final because `start` swaps in a new executor after a shutdown. It has a single thread,
     * so deadline jobs run one after another and never overlap.
     */
    private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

    /**
     * Holds only jobs scheduled with a positive delay, keyed by task id; jobs that
     * `queueTasksWithDeadline` submits for immediate execution are never stored here.
     */
    private final ConcurrentMap<UUID, ScheduledFuture<?>> scheduledTasks = new ConcurrentHashMap<>();

    private final TaskDao taskDao = TaskDao.INSTANCE;
    private final CaseDao caseDao = CaseDao.INSTANCE;
    private final HumanTaskSavepointController savepointController = HumanTaskSavepointController.INSTANCE;
    private final CaseModelRegistry caseModelRegistry = CaseModelRegistry.INSTANCE;


    /**
     * Every `refresh` goes through this `DebounceExecutor`, configured with 2 and 60 seconds,
     * instead of calling `queueTasksWithDeadline` directly.
     */
    private final DebounceExecutor debounceExecutor = new DebounceExecutor(this::queueTasksWithDeadline, Duration.ofSeconds(2), Duration.ofSeconds(60L));

    private TaskDeadlineWatchdog() {
    }

    public void start() {
        // The shutdown check and the replacement happen under one lock, so two concurrent `start`
        // calls cannot both create an executor.
        synchronized (this) {
            if (executorService.isShutdown()) {
                executorService = Executors.newSingleThreadScheduledExecutor();
            }
        }
        refresh();
    }

    public void refresh() {
        // Once `shutdown` has been called, `refresh` fails until `start` creates a new executor.
        if (executorService.isShutdown())
            throw new IllegalStateException("Watchdog is not running.");

        debounceExecutor.debouncedExecute();
    }

    public void shutdown() {
        // Pending deadline jobs are dropped with their futures. Only start schedules them again.
        executorService.shutdownNow();
        scheduledTasks.clear();
    }

    private void queueTasksWithDeadline() {
        final Instant now = Instant.now();

        // A task is skipped when its human task is unknown, has no deadline, or names a
        // continue-with case state that the registry cannot resolve.
        for (Task task : taskDao.selectAllOpenTasksWithDeadline()) {
            Optional<CaseState> caseState = caseModelRegistry.getHumanTask(task.getHumanTaskUUID())
                    .map(HumanTask::getDeadline)
                    .map(Deadline::getContinueWithCaseState)
                    .flatMap(caseModelRegistry::getCaseState);

            if (caseState.isPresent()) {
                TaskDeadlineJob job = new TaskDeadlineJob(task.getId(), task.getCaseUUID(), caseState.get());
                // `getSeconds` truncates the duration: a deadline 90.7 s ahead gives 90 and is
                // scheduled, while one 0.4 s ahead gives 0 and runs at once, as does any deadline
                // in the past.
                long delayInSeconds = Duration.between(now, task.getDeadline().toInstant()).getSeconds();

                if (delayInSeconds > 0) {
                    scheduleTaskDeadlineJob(task, job, delayInSeconds);
                } else {
                    executorService.submit(job);
                }
            }
        }
    }

    private void scheduleTaskDeadlineJob(Task task, TaskDeadlineJob job, long delayInSeconds) {
        // `compute` handles the check and the replacement for one task id atomically, so the map
        // never holds two live futures for the same task.
        scheduledTasks.compute(task.getId(), (id, scheduledTask) -> {
            if (scheduledTask == null) {
                return executorService.schedule(job, delayInSeconds, TimeUnit.SECONDS);
            } else if (scheduledTask.getDelay(TimeUnit.SECONDS) != delayInSeconds) {
                scheduledTask.cancel(false);
                return executorService.schedule(job, delayInSeconds, TimeUnit.SECONDS);
            } else {
                return scheduledTask;
            }
        });
    }

    private class TaskDeadlineJob implements Runnable {
        private final UUID taskUuid;
        private final UUID caseUuid;
        private final CaseState caseState;

        public TaskDeadlineJob(UUID taskUuid, UUID caseUuid, CaseState caseState) {
            this.taskUuid = taskUuid;
            this.caseUuid = caseUuid;
            this.caseState = caseState;
        }

        @Override
        public void run() {
            try {
                // Only when this conditional state update reports success is the case changed.
                // That way, a job that runs more than once, or a task that was already closed,
                // does not move the case again.
                if (taskDao.negativeCompareTaskStateAndSet(taskUuid, Task.TaskState.DEADLINE_REACHED, Task.TaskState.CLOSED)) {
                    Case select = caseDao.select(caseUuid).orElseThrow(() -> new HumanTaskIllegalStateException("Task is not related to a case: " + taskUuid));

                    select.setState(caseState.getName());

                    CaseDao.INSTANCE.persist(select);
                    savepointController.resumeSavepoint(taskUuid);
                }
                // Runs whether or not the state update succeeded, so the task can be scheduled
                // afresh on the next refresh; an exception thrown earlier skips this removal and
                // is only logged.
                scheduledTasks.remove(taskUuid);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }
}
