/*
 * JAXB-bound bean holding either a duration split into day, hour, minute, second and millisecond
 * parts, or an "until" timestamp. TimerBasedEvent marshals one to XML and hands it to a
 * configuration process. It then unmarshals the returned document and uses equals to decide
 * whether the timer settings changed.
 */
package de.lanritro.x4.server.bpm.timer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * With field access, JAXB binds the private fields directly, so the field names become element
 * names and the getters and setters play no part in binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TimerBasedConfiguration {

  /**
   * The parts are Integer rather than int, so an absent element stays null. Because null is
   * distinct from 0 in equals, a returned document that omits a part counts as changed even when
   * the sent value was 0.
   */
  private Integer durationDay;

  private Integer durationHour;

  private Integer durationMinute;

  private Integer durationSecond;

  private Integer durationMillis;

  /**
   * Kept as raw text and never parsed in this class.
   */
  private String untilTimestamp;

  /**
   * No-argument constructor that JAXB needs to create instances while unmarshalling.
   */
  public TimerBasedConfiguration() {
  }

  public TimerBasedConfiguration(String untilTimestamp) {
    this.untilTimestamp = untilTimestamp;
  }

  /**
   * The int arguments are autoboxed, so every duration part is non-null while untilTimestamp stays
   * null.
   */
  public TimerBasedConfiguration(int durationDay, int durationHour, int durationMinute, int durationSecond, int durationMillis) {
    this.durationDay = durationDay;
    this.durationSecond = durationSecond;
    this.durationMinute = durationMinute;
    this.durationHour = durationHour;
    this.durationMillis = durationMillis;
  }

  public Integer getDurationDay() {
    return durationDay;
  }

  public void setDurationDay(Integer durationDay) {
    this.durationDay = durationDay;
  }

  public Integer getDurationSecond() {
    return durationSecond;
  }

  public void setDurationSecond(Integer durationSecond) {
    this.durationSecond = durationSecond;
  }

  public Integer getDurationMinute() {
    return durationMinute;
  }

  public void setDurationMinute(Integer durationMinute) {
    this.durationMinute = durationMinute;
  }

  public Integer getDurationHour() {
    return durationHour;
  }

  public void setDurationHour(Integer durationHour) {
    this.durationHour = durationHour;
  }

  public Integer getDurationMillis() {
    return durationMillis;
  }

  public void setDurationMillis(Integer durationMillis) {
    this.durationMillis = durationMillis;
  }

  public String getUntilTimestamp() {
    return untilTimestamp;
  }

  public void setUntilTimestamp(String untilTimestamp) {
    this.untilTimestamp = untilTimestamp;
  }

  /**
   * Combines all six fields with multiplier 31 and counts null as 0, which keeps it consistent
   * with equals.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((durationDay == null) ? 0 : durationDay.hashCode());
    result = prime * result + ((durationHour == null) ? 0 : durationHour.hashCode());
    result = prime * result + ((durationMillis == null) ? 0 : durationMillis.hashCode());
    result = prime * result + ((durationMinute == null) ? 0 : durationMinute.hashCode());
    result = prime * result + ((durationSecond == null) ? 0 : durationSecond.hashCode());
    result = prime * result + ((untilTimestamp == null) ? 0 : untilTimestamp.hashCode());
    return result;
  }

  /**
   * Requires the exact same runtime class, so a subclass instance is never equal. All six fields
   * must then match pairwise, and null matches only null.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    TimerBasedConfiguration other = (TimerBasedConfiguration) obj;
    if (durationDay == null) {
      if (other.durationDay != null)
        return false;
    } else if (!durationDay.equals(other.durationDay))
      return false;
    if (durationHour == null) {
      if (other.durationHour != null)
        return false;
    } else if (!durationHour.equals(other.durationHour))
      return false;
    if (durationMillis == null) {
      if (other.durationMillis != null)
        return false;
    } else if (!durationMillis.equals(other.durationMillis))
      return false;
    if (durationMinute == null) {
      if (other.durationMinute != null)
        return false;
    } else if (!durationMinute.equals(other.durationMinute))
      return false;
    if (durationSecond == null) {
      if (other.durationSecond != null)
        return false;
    } else if (!durationSecond.equals(other.durationSecond))
      return false;
    if (untilTimestamp == null) {
      if (other.untilTimestamp != null)
        return false;
    } else if (!untilTimestamp.equals(other.untilTimestamp))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "TimerBasedConfiguration [durationDay=" + durationDay + ", durationSecond=" + durationSecond + ", durationMinute=" + durationMinute
        + ", durationHour=" + durationHour + ", durationMillis=" + durationMillis + ", untilTimestamp=" + untilTimestamp + "]";
  }

}
