/*
 * Builds a format pattern from the decimals; Locale.ROOT keeps '.' as the separator, so
 * toString(3.14159, 2) is "3.14" in any locale.
 */
package uk.ac.melroza.terrier.utility;

import java.util.Locale;

/** Formats numbers with a fixed number of decimals. */
public class Rounding {
  /**
   * @param value double
   * @param decimals the number of decimals
   * @return the value rounded to the decimals, as text
   */
  public static String toString(double value, int decimals) {
    return String.format(Locale.ROOT, "%." + decimals + "f", value);
  }
}
