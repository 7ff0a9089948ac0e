/*
 * start and setBreakPoint record wall-clock times, and the string reports the gap between them, so
 * both should be called first.
 */
package uk.ac.melroza.terrier.utility;

/** Measures the time elapsed between start and a break point. */
public class TerrierTimer {
  private long startTime;
  private long breakPoint;

  public void start() {
    startTime = System.currentTimeMillis();
  }

  public void setBreakPoint() {
    breakPoint = System.currentTimeMillis();
  }

  /** @return the time from start to the break point, as "m minutes s seconds" */
  public String toStringMinutesSeconds() {
    // Milliseconds are truncated to whole seconds: 125999 ms gives "2 minutes 5 seconds".
    long seconds = (breakPoint - startTime) / 1000;
    return (seconds / 60) + " minutes " + (seconds % 60) + " seconds";
  }
}
