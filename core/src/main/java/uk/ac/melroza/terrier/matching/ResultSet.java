/*
 * Stores the given arrays without copying; docids[i] pairs with scores[i], and changes made
 * through the getters are shared.
 */
package uk.ac.melroza.terrier.matching;

/** The documents retrieved for a query and their scores, in the order of the matching. */
public class ResultSet {
  private final int[] docids;
  private final double[] scores;

  public ResultSet(int[] docids, double[] scores) {
    this.docids = docids;
    this.scores = scores;
  }

  public int[] getDocids() {
    return docids;
  }

  public double[] getScores() {
    return scores;
  }
}
