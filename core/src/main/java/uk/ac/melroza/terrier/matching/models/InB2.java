/*
 * Fills WeightingModel's two hooks with idf(tfn, n), which uses n where IFB2 uses F, and
 * bernoulli(tfn, F, n).
 */
package uk.ac.melroza.terrier.matching.models;

/** Inverse document frequency with the Bernoulli after-effect. */
public class InB2 extends WeightingModel {
  protected double basicModel(double tfn, double F, double n) {
    return idf(tfn, n);
  }

  protected double afterEffect(double tfn, double F, double n) {
    return bernoulli(tfn, F, n);
  }
}
