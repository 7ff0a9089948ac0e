/*
 * Scores with the Poisson basic model, lambda = F/N, times the Laplace after-effect 1/(tfn+1).
 */
package uk.ac.melroza.terrier.matching.models;

/** Poisson with the Laplace after-effect. */
public class PL2 extends WeightingModel {
  protected double basicModel(double tfn, double F, double n) {
    return poisson(tfn, F);
  }

  protected double afterEffect(double tfn, double F, double n) {
    return laplace(tfn);
  }
}
