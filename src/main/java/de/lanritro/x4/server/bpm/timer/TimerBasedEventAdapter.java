/*
 * Adapter operation "Halt" that the halt process runs to schedule a timer. It reads the timer id
 * and duration left by TimerBasedEvent, forces a savepoint at the next transition for that id and
 * duration, and registers the timer with the watchdog.
 */
package de.lanritro.x4.server.bpm.timer;

import de.lanritro.integration.adapter.SystemAdapter;
import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.adapter.core.ProcessContext;

import java.time.Duration;
import java.util.Optional;
import java.util.UUID;

@SuppressWarnings("restriction")
@SystemAdapter
@AdapterDescription(displayName = "TimerBasedEvents", description = "Internal adapter to handle timer based events", version = "1.0.0", category = "Internal")
public class TimerBasedEventAdapter extends BaseAdapter {

  @AdapterOperation(name = "Halt")
  public void haltProcess() {
    Optional<UUID> timerId = TimerBasedEventContext.INSTANCE.getTimerId();
    if (timerId.isPresent()) {
      // A missing duration counts as 0, and a non-positive duration schedules nothing and sets no
      // savepoint.
      long timerDuration = TimerBasedEventContext.INSTANCE.getTimerDuration().orElse(0L);
      if (timerDuration > 0) {
      ProcessContext.getEngineContext().setForceSavepointAtNextTransition(new TimerBasedEventSavepointStorage(timerId.get()).withDurationTime(timerDuration));
      TimerBasedEventWatchdog.INSTANCE.addTimerExecution(Duration.ofMillis(timerDuration), timerId.get());
      }
    } else {
      // A missing timer id means TimerBasedEvent did not set the context, so this is treated as an
      // error.
      throw new AdapterExecutionException("The timer id was not found!");
    }
  }

}
