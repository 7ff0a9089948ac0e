/*
 * Keeps the two rank arrays, where index i holds item i's rank in each ranking, and computes the
 * coefficient from the squared differences.
 */
package uk.ac.melroza.terrier.utility;

/** Spearman's rank correlation of two rankings of the same items. */
public class SpearmanCorrelation {
  private final int[] rank1;
  private final int[] rank2;

  public SpearmanCorrelation(int[] rank1, int[] rank2) {
    this.rank1 = rank1;
    this.rank2 = rank2;
  }

  /** @return 1 - 6 * sum(d^2) / (n * (n^2 - 1)) */
  public double getCorrelation() {
    // Ranks 1,2,3 against 3,2,1 give a sum of 8 and 1 - 48/24 = -1.
    double n = rank1.length, sum = 0;
    for (int i = 0; i < rank1.length; i++)
      sum += (double) (rank1[i] - rank2[i]) * (rank1[i] - rank2[i]);
    return 1 - 6 * sum / (n * (n * n - 1));
  }
}
