/*
 * Fills WeightingModel's two hooks with idf(tfn, F) and bernoulli(tfn, F, n); the basic model
 * ignores n.
 */
package uk.ac.melroza.terrier.matching.models;

/** Inverse term frequency with the Bernoulli after-effect. */
public class IFB2 extends WeightingModel {
  protected double basicModel(double tfn, double F, double n) {
    return idf(tfn, F);
  }

  protected double afterEffect(double tfn, double F, double n) {
    return bernoulli(tfn, F, n);
  }
}
