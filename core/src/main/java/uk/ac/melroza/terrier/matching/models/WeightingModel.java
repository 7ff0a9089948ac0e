/*
 * Scores with the basic model idf over the term's document count n and the Laplace after-effect
 * 1/(tfn+1).
 */
package uk.ac.melroza.terrier.matching.models;

import uk.ac.melroza.terrier.structures.CollectionStatistics;

/**
 * A DFR weighting model: score = keyFrequency * inf2 * inf1, with the within-document frequency
 * normalised by normalisation 2, tfn = tf * log2(1 + c * avgl / l), where c is beta. A model is
 * named after its basic model (inf1) and its after-effect (inf2).
 */
public abstract class WeightingModel {
  /** The beta parameter c of normalisation 2. */
  protected double c = 1.0d;

  public void setBeta(double beta) {
    c = beta;
  }

  /** @return the simple class name, "b" and beta, for example PL2b7.0 */
  public String getInfo() {
    return getClass().getSimpleName() + "b" + c;
  }

  /**
   * @param tf the frequency of the term in the document
   * @param docLength the length of the document
   * @param F the frequency of the term in the collection
   * @param n the number of documents holding the term
   * @param keyFrequency the weight of the term in the query
   * @return the score of the document for the term
   */
  public double score(double tf, double docLength, double F, double n, double keyFrequency) {
    // Worked case: tf 3, a document of average length and c 1 give tfn = 3 * log2(2) = 3. A
    // document twice the average length gives 3 * log2(1.5), about 1.75.
    double tfn = tf * log(1 + c * CollectionStatistics.getAverageDocumentLength() / docLength);
    return keyFrequency * afterEffect(tfn, F, n) * basicModel(tfn, F, n);
  }

  /** inf1, the informative content of the basic model. */
  protected abstract double basicModel(double tfn, double F, double n);

  /** inf2, the after-effect. */
  protected abstract double afterEffect(double tfn, double F, double n);

  /** The logarithm the model uses, base 2. */
  protected double log(double x) {
    // Dividing by ln 2 turns the natural log into base 2. The tfn step and all helpers call this
    // method.
    return Math.log(x) / Math.log(2d);
  }

  protected static double N() {
    return CollectionStatistics.getNumberOfDocuments();
  }

  /** Poisson, lambda = F / N, with Stirling's formula. */
  protected double poisson(double tfn, double F) {
    double lambda = F / N();
    // log(Math.E) equals 1/ln 2 here, which turns the natural-log Stirling terms into bits. Under
    // a natural-log override it becomes 1.
    return tfn * log(tfn / lambda) + (lambda + 1 / (12 * tfn) - tfn) * log(Math.E)
        + 0.5 * log(2 * Math.PI * tfn);
  }

  /** Bose-Einstein in its geometric form, lambda = F / N. */
  protected double boseEinstein(double tfn, double F) {
    double lambda = F / N();
    return log(1 + lambda) + tfn * log((1 + lambda) / lambda);
  }

  /** Inverse document frequency of n documents. */
  protected double idf(double tfn, double n) {
    // The +1 and +0.5 keep the ratio finite when n is 0, and above 1 when n equals N.
    return tfn * log((N() + 1) / (n + 0.5));
  }

  /** Expected document frequency of a term of frequency F. */
  protected double expectedN(double F) {
    // Example: N = 2 and F = 1 give 2 * (1 - 0.5) = 1, and F = 2 gives 1.5. F = 0 gives 0, and the
    // result approaches N as F grows.
    return N() * (1 - Math.pow((N() - 1) / N(), F));
  }

  /** The after-effect L, Laplace. */
  protected double laplace(double tfn) {
    // Example: tfn 3 gives 0.25. The factor falls toward 0 as tfn grows, which damps the basic
    // model.
    return 1 / (tfn + 1);
  }

  /** The after-effect B, the ratio of two Bernoulli processes. */
  protected double bernoulli(double tfn, double F, double n) {
    // Example: F 10, n 5 and tfn 1 give 11 / 10 = 1.1.
    return (F + 1) / (n * (tfn + 1));
  }
}
