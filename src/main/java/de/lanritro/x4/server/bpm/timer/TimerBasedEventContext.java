/*
 * Singleton that passes the timer id and wait time from TimerBasedEvent to the halt adapter
 * through two named placeholders. Values are stored as strings and parsed again on read.
 */
package de.lanritro.x4.server.bpm.timer;

import de.lanritro.integration.adapter.placeholder.PlaceholderUtils;

import java.util.Optional;
import java.util.UUID;

public class TimerBasedEventContext {
  public static final TimerBasedEventContext INSTANCE = new TimerBasedEventContext();
  private static final String TIMER_EVENT_PLACEHOLDER = "TIMER_EVENT_PLACEHOLDER";
  private static final String TIMER_EVENT_DURATION_PLACEHOLDER = "TIMER_EVENT_DURATION_PLACEHOLDER";

  /**
   * Private constructor, so INSTANCE is the only instance.
   */
  private TimerBasedEventContext() {
  }

  public void setTimerId(UUID id) {
    PlaceholderUtils.setPlaceholder(TIMER_EVENT_PLACEHOLDER, id.toString());
  }

  public Optional<UUID> getTimerId() {
    return PlaceholderUtils.getPlaceholderAsUuid(TIMER_EVENT_PLACEHOLDER);
  }

  public Optional<Long> getTimerDuration() {
    // Parsing throws NumberFormatException if the placeholder holds non-numeric text.
    return PlaceholderUtils.getPlaceholder(TIMER_EVENT_DURATION_PLACEHOLDER).map(Long::parseLong);
  }

  public void setTimerWaitMillis(long millis) {
    PlaceholderUtils.setPlaceholder(TIMER_EVENT_DURATION_PLACEHOLDER, Long.toString(millis));
  }
}
