/*
 * Computes a query's five-number feature vector, either by matching the query against the
 * collection or from counts supplied directly. A third constructor wraps a finished vector.
 * Matching supplies the retrieved count and the Nt and TF of each query term, and compute combines
 * these with the collection totals to produce the features.
 */
package uk.ac.melroza.terrier.structures;

import uk.ac.melroza.terrier.matching.BufferedMatching;
import uk.ac.melroza.terrier.utility.SystemUtility;

/**
 * The features of a query, in this order: query length ql, AvIDF = mean log2(N/Nt),
 * AvICTF = mean log2(T/TF), SCS = log2(1/ql) + AvICTF, query scope = -log2(Nq/N); N documents,
 * T tokens, Nt and TF of each query term found, Nq documents retrieved.
 */
public class QueryFeatures {
  private final double[] features;
  private String queryId;

  /** Matches the query to get its features. */
  public QueryFeatures(Query query, DocumentIndex docIndex, Lexicon lexicon,
                       InvertedIndex invertedIndex) {
    // The match must run before the counts are read, because they come from this match.
    BufferedMatching matching = new BufferedMatching(docIndex, lexicon, invertedIndex);
    matching.bufferedMatch(query);
    features = compute(query.getQueryLength(), matching.getNumberOfRetrievedDocument(),
                       matching.getNt(), matching.getTF());
    queryId = query.getQueryNumber();
  }

  /**
   * queryId stays null until setQueryId is called.
   */
  public QueryFeatures(double[] features) {
    this.features = features;
  }

  public QueryFeatures(int queryLength, int Nq, double[] Nt, double[] TF, String queryId) {
    features = compute(queryLength, Nq, Nt, TF);
    this.queryId = queryId;
  }

  private static double[] compute(int queryLength, int Nq, double[] Nt, double[] TF) {
    double N = CollectionStatistics.getNumberOfDocuments();
    double T = CollectionStatistics.getNumberOfTokens();
    double avIDF = 0, avICTF = 0;
    // Dividing each term inside the loop makes the sums the means. TF must be at least as long as
    // Nt, and with no terms both averages stay 0.
    for (int i = 0; i < Nt.length; i++) {
      avIDF += log2(N / Nt[i]) / Nt.length;
      avICTF += log2(T / TF[i]) / TF.length;
    }
    // Example: N 1000, Nt {10}, ql 2 and Nq 250 give AvIDF = log2(100) ≈ 6.64, SCS = AvICTF - 1
    // and scope = -log2(0.25) = 2.
    return new double[] {queryLength, avIDF, avICTF, log2(1d / queryLength) + avICTF,
                         -log2(Nq / N)};
  }

  private static double log2(double x) {
    return Math.log(x) / Math.log(2d);
  }

  public double[] getFeatureVector() {
    return features;
  }

  public void setQueryId(String queryId) {
    this.queryId = queryId;
  }

  public String getQueryId() {
    return queryId;
  }

  /** @return the features, space separated, to 4 decimals */
  public String toString() {
    return SystemUtility.doubleArrayToString(features, " ", 4);
  }
}
