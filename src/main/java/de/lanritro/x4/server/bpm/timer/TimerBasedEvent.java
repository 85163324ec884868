/*
 * Workflow step that pauses a process for a configured time. It sets the case state and may let a
 * named subprocess rewrite the timer settings. It then stores a fresh timer id and wait time in
 * TimerBasedEventContext and runs a halt process, whose adapter reads those values to schedule the
 * wait. In a debug thread nothing is scheduled, and in every case the input is passed through as
 * the result.
 */
package de.lanritro.x4.server.bpm.timer;

import com.google.common.base.Strings;

import de.lanritro.integration.engine.module.timer.TimerParameters;
import de.lanritro.integration.engine.module.workflow.Xworkflow;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.casemanagement.debug.DebugDetection;
import de.lanritro.x4.server.bpm.casemanagement.module.CaseStateSetter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.JAXB;

public class TimerBasedEvent extends Xworkflow {
  private static final long serialVersionUID = -5582592371537040140L;
  private static final String PARAM_DYNAMIC_CONFIGURATION = "dynamicConfigProcess";
  private static final String TIMER_EVENTS_SAVEPOINT_PROCESS = "TimerBasedEvent/Processes/HaltProcess.wrf";
  private static final String SERVER_USER = "999";
  /**
   * Filled in setParameters, and replaced by the outcome of the dynamic configuration process when
   * that parameter is set.
   */
  private TimerParameters timerParameters = new TimerParameters();

  @SuppressWarnings("rawtypes")
  @Override
  public boolean setParameters(Map parameters) {
    // Timer parameters are parsed only when the base class accepts the map, and false is returned
    // otherwise.
    if (super.setParameters(parameters)) {
      return timerParameters.determineParameters(parameters, getLabel());
    }
    return false;
  }

  @Override
  public void executeAction() throws iXconException {
    new CaseStateSetter((String) params.get("CaseState"), engineCTX).setCaseState();

    // A new random id per execution keeps each timer run distinguishable for the adapter and
    // watchdog.
    UUID timerId = UUID.randomUUID();
    if (!Strings.isNullOrEmpty((String) params.get(PARAM_DYNAMIC_CONFIGURATION))) {
      // callDynamicConfigProcess overwrites input with the XML configuration, so the original
      // document is restored here and passed on as the result.
      X4Document originalInput = input;
      timerParameters = callDynamicConfigProcess();
      input = originalInput;
    }

    // Debug threads skip the timer entirely: no placeholders are set, no halt process runs, and
    // the status is 1.
    if (DebugDetection.isDebugThread()) {
      status = 1;
    } else {
      Duration duration = timerParameters.calculateDuration();
      // Both placeholders must be set before the halt process runs, because its adapter reads the
      // id and duration from them.
      TimerBasedEventContext.INSTANCE.setTimerId(timerId);
      TimerBasedEventContext.INSTANCE.setTimerWaitMillis(duration.toMillis());
      executeAction(SERVER_USER, TIMER_EVENTS_SAVEPOINT_PROCESS);
    }
    result = input;
  }

  /**
   * Sends the current settings as XML to the subprocess named by the parameter, whose path is the
   * current workflow name plus "/" plus the parameter value, then reads its result back. The
   * current parameters are kept when the returned configuration equals the one sent; otherwise new
   * parameters are built from it.
   */
  private TimerParameters callDynamicConfigProcess() throws iXconException {
    TimerBasedConfiguration configuration = new TimerBasedConfiguration();
    if (timerParameters.getSleepUntil().isPresent()) {
      configuration.setUntilTimestamp(timerParameters.getSleepUntil().get());
    } else {
      Duration duration = timerParameters.calculateDuration();
      // Only the day count is a total; the other fields are parts. For example, 1 day 2 h 3 min
      // 4.5 s gives day 1, hour 2, minute 3, second 4 and millis 500.
      configuration.setDurationDay((int) duration.toDays());
      configuration.setDurationHour(duration.toHoursPart());
      configuration.setDurationMinute(duration.toMinutesPart());
      configuration.setDurationSecond(duration.toSecondsPart());
      configuration.setDurationMillis(duration.getNano() / 1000000);
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    JAXB.marshal(configuration, baos);
    input = X4DocumentFactory.createX4Document(baos.toByteArray(), StandardCharsets.UTF_8.name(), "application/xml");
    executeAction(engineCTX.getUserId(), engineCTX.getWorkflowName() + "/" + params.get(PARAM_DYNAMIC_CONFIGURATION));

    // The subprocess must leave a TimerBasedConfiguration XML document in its result.
    TimerBasedConfiguration changedConfig = JAXB.unmarshal(result.getAsInputStream(), TimerBasedConfiguration.class);

    if (configuration.equals(changedConfig)) {
      return timerParameters;
    }
    TimerParameters newParameters = new TimerParameters();

    // A non-empty timestamp wins over any duration fields that are also set.
    if (!Strings.isNullOrEmpty(changedConfig.getUntilTimestamp())) {
      newParameters.setUntilTimestamp(changedConfig.getUntilTimestamp());
    } else {
      newParameters.setSleepTime(constructSleepTime(changedConfig));
    }
    return newParameters;
  }

  /**
   * Produces "day:hour:minute:second.millis" with null parts as 0 and no zero padding. For
   * example, 1, 2, 3, 4 and 5 give "1:2:3:4.5".
   */
  private String constructSleepTime(TimerBasedConfiguration changedConfig) {
    StringBuilder builder = new StringBuilder();
    builder.append(nullToZero(changedConfig.getDurationDay())).append(':');
    builder.append(nullToZero(changedConfig.getDurationHour())).append(':');
    builder.append(nullToZero(changedConfig.getDurationMinute())).append(':');
    builder.append(nullToZero(changedConfig.getDurationSecond())).append('.');
    builder.append(nullToZero(changedConfig.getDurationMillis()));
    return builder.toString();
  }

  private String nullToZero(Integer i) {
    return i == null ? "0" : Integer.toString(i);
  }

}
