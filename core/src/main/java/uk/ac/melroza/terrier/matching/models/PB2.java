/*
 * Scores with the Poisson basic model, lambda = F/N, times the Bernoulli after-effect
 * (F+1)/(n(tfn+1)).
 */
package uk.ac.melroza.terrier.matching.models;

/** Poisson with the Bernoulli after-effect. */
public class PB2 extends WeightingModel {
  protected double basicModel(double tfn, double F, double n) {
    return poisson(tfn, F);
  }

  protected double afterEffect(double tfn, double F, double n) {
    return bernoulli(tfn, F, n);
  }
}
