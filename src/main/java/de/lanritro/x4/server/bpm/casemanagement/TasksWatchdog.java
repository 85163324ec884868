/*
 * Keeps timers for the deadlines and resubmission dates of open tasks on one scheduler thread. A
 * refresh goes through a debounce executor to queueTasks. queueTasks reads open tasks from the DAO
 * and either schedules a job for the remaining whole seconds or submits it at once. scheduledTasks
 * maps each task and job kind to its pending future, so later refreshes can keep, replace or
 * cancel it. Deadline jobs move the task's case to the state named by its human task's deadline
 * and resume the savepoint; resubmission jobs reopen the task. After shutdown, start must be
 * called before refresh works again.
 */
package de.lanritro.x4.server.bpm.casemanagement;

import de.lanritro.x4.server.bpm.casemanagement.beans.Case;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.dao.CaseDao;
import de.lanritro.x4.server.bpm.casemanagement.dao.TaskDao;
import de.lanritro.x4.server.bpm.casemanagement.exception.HumanTaskIllegalStateException;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseStateRegistry;
import de.lanritro.x4.server.bpm.casemanagement.registry.HumanTaskRegistry;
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

public class TasksWatchdog
{
  private static final Logger LOGGER = LoggerFactory.getLogger(TasksWatchdog.class);
  public static final TasksWatchdog INSTANCE = new TasksWatchdog();

  /**
   * Not final, because start swaps in a new executor after a shutdown. The executor has one
   * thread, so jobs from this class never run in parallel with each other.
   */
  private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
  /**
   * Holds one future per task and job kind. An entry leaves when a job reaches its removal step,
   * when it is cancelled, or on shutdown.
   */
  private final ConcurrentMap<ScheduleTaskKey, ScheduledFuture<?>> scheduledTasks = new ConcurrentHashMap<>();
  private final TaskDao taskDao = TaskDao.INSTANCE;
  private final CaseDao caseDao = CaseDao.INSTANCE;
  private final HumanTaskSavepointController savepointController = HumanTaskSavepointController.INSTANCE;
  private final HumanTaskRegistry humanTaskRegistry = HumanTaskRegistry.INSTANCE ;
  private final CaseStateRegistry caseStateRegistry = CaseStateRegistry.INSTANCE;

  /**
   * queueTasks runs only through this debouncer, never directly from refresh. It receives
   * queueTasks as its action along with the two durations.
   */
  private final DebounceExecutor debounceExecutor = new DebounceExecutor(this::queueTasks, Duration.ofSeconds(2), Duration.ofSeconds(60));

  private TasksWatchdog()
  {

  }

  public void start()
  {
    // The check and swap are synchronized so that two concurrent start calls cannot both create an
    // executor. refresh reads the field without the lock.
    synchronized (this)
    {
      if (executorService.isShutdown())
      {
        executorService = Executors.newSingleThreadScheduledExecutor();
      }
    }

    refresh();
  }

  public void refresh()
  {
    // A shut-down executor rejects new work, so refresh fails here until start has replaced the
    // executor.
    if (executorService.isShutdown())
    {
      throw new IllegalStateException("Watchdog is not running.");
    }

    debounceExecutor.debouncedExecute();
  }

  public void shutdown()
  {
    // shutdownNow interrupts a running job and drops pending timers. Clearing the map drops their
    // futures, so the next start and refresh schedule everything afresh.
    executorService.shutdownNow();
    scheduledTasks.clear();
  }

  public void cancelResubmission(UUID taskUuid)
  {
    // Removes the task's resubmission entry and cancels it, interrupting the job if it is running.
    // A task with no entry is left alone.
    Optional.ofNullable(scheduledTasks.remove(new ScheduleTaskKey(taskUuid, ScheduleTaskType.resubmission))).ifPresent(e -> e.cancel(true));
  }

  private void queueTasks()
  {
    // Deadlines are queued before resubmissions, and each method reads the current time on its
    // own.
    queueTasksWithDeadline();
    queueTasksWithResubmission();
  }

  private void queueTasksWithDeadline()
  {
    Instant now = Instant.now();

    for (Task task : taskDao.selectAllOpenTasksWithDeadline())
    {
      // Looks up the human task definition, then its deadline's continue-with state, then that
      // case state. If any step yields nothing, the task gets no deadline job on this pass.
      Optional<CaseState> caseState = humanTaskRegistry.getCaseManagementObject(task.getHumanTaskUUID())
          .map(HumanTask::getDeadline).map(Deadline::getContinueWithCaseState)
          .flatMap(caseStateRegistry::getCaseManagementObject);

      if (caseState.isPresent())
      {
        TaskDeadlineJob job = new TaskDeadlineJob(task.getId(), task.getCaseUUID(), caseState.get());
        // getSeconds floors the gap: a deadline 90.7 s ahead gives 90, and one 0.4 s ahead gives
        // 0, which takes the immediate branch.
        long delayInSeconds = Duration.between(now,task.getDeadline().toInstant()).getSeconds();

        // Deadlines that have passed, or are under a second away, run at once and get no
        // scheduledTasks entry; a job still scheduled for an earlier deadline of the task is
        // removed and cancelled, so the deadline is handled once.
        if (delayInSeconds > 0)
        {
          scheduleTaskJob(new ScheduleTaskKey(task.getId(), ScheduleTaskType.deadline), job, delayInSeconds);
        }
        else
        {
          Optional.ofNullable(scheduledTasks.remove(new ScheduleTaskKey(task.getId(), ScheduleTaskType.deadline))).ifPresent(e -> e.cancel(false));
          executorService.submit(job);
        }
      }
    }
  }

  private void queueTasksWithResubmission()
  {
    Instant now = Instant.now();

    for (Task task : taskDao.selectAllOpenTasksWithResubmission())
    {
      TaskResubmissionJob job = new TaskResubmissionJob(task.getId());
      // Uses the same flooring as deadlines, so a resubmission date that has passed or is under a
      // second away submits the job at once.
      long delayInSeconds = Duration.between(now,task.getResubmission().toInstant()).getSeconds();

      if (delayInSeconds > 0)
      {
        scheduleTaskJob(new ScheduleTaskKey(task.getId(), ScheduleTaskType.resubmission), job, delayInSeconds);
      }
      else
      {
        executorService.submit(job);
      }
    }
  }

  private void scheduleTaskJob(ScheduleTaskKey key, Runnable job, long delayInSeconds)
  {
    // compute runs atomically for the key, so two refreshes cannot each store a future for the
    // same task and kind. getDelay(SECONDS) gives the remaining time in whole seconds, and only a
    // value that differs from the fresh delay causes a reschedule.
    scheduledTasks.compute(key, (id, scheduledTask) -> {
      if (scheduledTask == null)
      {
        // In case of task is not scheduled: Schedule the job for the task.
        return executorService.schedule(job, delayInSeconds, TimeUnit.SECONDS);
      }

      if (scheduledTask.getDelay(TimeUnit.SECONDS) != delayInSeconds)
      {
        // Reschedule task in case of deadline / resubmission is changed
        scheduledTask.cancel(false);
        return executorService.schedule(job, delayInSeconds, TimeUnit.SECONDS);
      }

      // Keep task untouched in case it's already scheduled with the correct deadline
      return scheduledTask;
    });
  }

  /**
   * Job that reaches an deadline for a task.
   *
   */
  private class TaskDeadlineJob implements Runnable
  {
    private final UUID taskUuid;
    private final UUID caseUuid;
    private final CaseState caseState;

    public TaskDeadlineJob(UUID taskUuid, UUID caseUuid, CaseState caseState)
    {
      this.taskUuid = taskUuid;
      this.caseUuid = caseUuid;
      this.caseState = caseState;
    }

    @Override
    public void run()
    {
      try
      {
        // Only a true result from this DAO call leads to the case update, savepoint resume and
        // resubmission cancel. A false result just drops the map entry below.
        if (TasksWatchdog.this.taskDao.negativeCompareTaskStateAndSet(taskUuid, Task.TaskState.DEADLINE_REACHED, Task.TaskState.CLOSED))
        {
          // If the case row is missing, this throws HumanTaskIllegalStateException. The catch
          // below logs it, and the map removal is skipped.
          Case select = TasksWatchdog.this.caseDao.select(caseUuid).orElseThrow(() -> new HumanTaskIllegalStateException("Task is not related to a case: "+ taskUuid));
          select.setState(caseState.getName());
          CaseDao.INSTANCE.persist(select);

          // The savepoint resumes only after the new case state is persisted. Any pending
          // resubmission for the task is then cancelled.
          TasksWatchdog.this.savepointController.resumeSavepoint(taskUuid);
          TasksWatchdog.this.cancelResubmission(this.taskUuid);
        }
        TasksWatchdog.this.scheduledTasks.remove(new ScheduleTaskKey(this.taskUuid,ScheduleTaskType.deadline));
      }
      catch (Exception e)
      {
        // Exceptions from submitted or scheduled jobs would otherwise stay in futures that nothing
        // here reads, so they are logged.
        LOGGER.error(e.getMessage(), e);
      }
    }
  }

  /**
   * Job that marks a task as open.
   *
   */
  private class TaskResubmissionJob implements Runnable
  {
    private final UUID taskUuid;

    public TaskResubmissionJob(UUID taskUuid)
    {
      this.taskUuid = taskUuid;
    }

    @Override
    public void run()
    {
      try
      {
        // The entry is removed only after the DAO call succeeds. If setTaskOpen throws, the
        // finished future stays in the map until a later reschedule, cancel or shutdown.
        TasksWatchdog.this.taskDao.setTaskOpen(this.taskUuid);
        scheduledTasks.remove(new ScheduleTaskKey(this.taskUuid, ScheduleTaskType.resubmission));
      }
      catch (Exception e)
      {
        LOGGER.error(e.getMessage(), e);
      }
    }
  }

  /**
   * Map key pairing a task ID with a job kind, so one task can hold a deadline timer and a
   * resubmission timer at once. equals and hashCode use both fields and accept nulls.
   */
  private static final class ScheduleTaskKey
  {
    private UUID taskId;
    private ScheduleTaskType type;

    public ScheduleTaskKey(UUID taskId, ScheduleTaskType type)
    {
      this.taskId = taskId;
      this.type = type;
    }

    @Override
    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((taskId == null) ? 0 : taskId.hashCode());
      result = prime * result + ((type == null) ? 0 : type.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      ScheduleTaskKey other = (ScheduleTaskKey) obj;
      if (taskId == null)
      {
        if (other.taskId != null)
          return false;
      }
      else if (!taskId.equals(other.taskId))
        return false;
      if (type != other.type)
        return false;
      return true;
    }
  }

  private enum ScheduleTaskType
  {
    deadline, resubmission;
  }
}
