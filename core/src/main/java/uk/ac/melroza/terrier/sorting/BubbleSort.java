/*
 * Ranks values by sorting an array of their indices, leaving the values untouched, and then
 * turning that order into ranks.
 */
package uk.ac.melroza.terrier.sorting;

/** Ranks values by bubble sort. */
public class BubbleSort {
  /**
   * @param values double[], left as it is
   * @return the rank of each value, 1 for the smallest
   */
  public static int[] sort(double[] values) {
    int[] order = new int[values.length];
    for (int i = 0; i < order.length; i++)
      order[i] = i;
    // Only strictly greater values swap, so equal values keep their index order: for {3, 1, 3} the
    // ranks are 2, 1, 3.
    for (int i = order.length - 1; i > 0; i--)
      for (int j = 0; j < i; j++)
        if (values[order[j]] > values[order[j + 1]]) {
          int swap = order[j];
          order[j] = order[j + 1];
          order[j + 1] = swap;
        }
    int[] rank = new int[values.length];
    // The value at sorted position i gets rank i+1.
    for (int i = 0; i < order.length; i++)
      rank[order[i]] = i + 1;
    return rank;
  }
}
