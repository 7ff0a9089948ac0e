/*
 * Static helpers: variance and standardDeviation build on mean, and splitIntoBin applies mean to
 * each slice of a sorted copy.
 */
package uk.ac.melroza.terrier.utility;

import java.util.Arrays;

/** Descriptive statistics over arrays of values. */
public class Statistics {
  /** @return the mean of the values */
  public static double mean(double[] values) {
    double sum = 0;
    for (double v : values)
      sum += v;
    // An empty array gives 0/0, which is NaN.
    return sum / values.length;
  }

  /** @return the (population) variance of the values */
  public static double variance(double[] values) {
    double mean = mean(values), sum = 0;
    for (double v : values)
      sum += (v - mean) * (v - mean);
    return sum / values.length;
  }

  /** @return the (population) standard deviation of the values */
  public static double standardDeviation(double[] values) {
    return Math.sqrt(variance(values));
  }

  /**
   * Sorts the values, cuts them into bins of equal count and gives the mean of each.
   * @param values double[]
   * @param numberOfBins int
   * @return the means of the bins, in ascending order
   */
  public static double[] splitIntoBin(double[] values, int numberOfBins) {
    // Sorts a clone so that the caller's array keeps its order.
    double[] sorted = values.clone();
    Arrays.sort(sorted);
    double[] bins = new double[numberOfBins];
    // Bounds use integer arithmetic, multiplying before dividing: 10 values in 3 bins give slices
    // 0-3, 3-6 and 6-10, of sizes 3, 3 and 4. With more bins than values, some slices are empty
    // and their mean is NaN.
    for (int i = 0; i < numberOfBins; i++)
      bins[i] = mean(Arrays.copyOfRange(sorted, i * sorted.length / numberOfBins,
                                        (i + 1) * sorted.length / numberOfBins));
    return bins;
  }
}
