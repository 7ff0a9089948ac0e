/*
 * Gives the expansion models a common score signature, plus the base-2 log and collection counts
 * they build on. Subclasses implement score, and getInfo labels a run by class name and beta.
 */
package uk.ac.melroza.terrier.matching.models.queryexpansion;

import uk.ac.melroza.terrier.structures.CollectionStatistics;

/**
 * A query expansion model: scores a term of the feedback documents from its normalised
 * frequency there, tfx, the length of the feedback documents, lx, and its frequency in the
 * collection, F.
 */
public abstract class QueryExpansionModel {
  protected double beta = 1.0d;

  public void setBeta(double beta) {
    this.beta = beta;
  }

  /** @return the simple class name, "b" and beta, for example Bo1b1.0 */
  public String getInfo() {
    return getClass().getSimpleName() + "b" + beta;
  }

  public abstract double score(double tfx, double lx, double F);

  /**
   * This log is static, unlike the one in WeightingModel, so subclasses cannot switch its base.
   */
  protected static double log(double x) {
    return Math.log(x) / Math.log(2d);
  }

  protected static double N() {
    return CollectionStatistics.getNumberOfDocuments();
  }

  /**
   * T and N read the collection on first use, so scoring loads it if nothing else has.
   */
  protected static double T() {
    return CollectionStatistics.getNumberOfTokens();
  }
}
