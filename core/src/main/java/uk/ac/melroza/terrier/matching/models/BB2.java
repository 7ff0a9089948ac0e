/*
 * Fills WeightingModel's two hooks: boseEinstein(tfn, F) as the basic model and bernoulli(tfn, F,
 * n) as the after-effect.
 */
package uk.ac.melroza.terrier.matching.models;

/** Bose-Einstein with the Bernoulli after-effect. */
public class BB2 extends WeightingModel {
  protected double basicModel(double tfn, double F, double n) {
    return boseEinstein(tfn, F);
  }

  protected double afterEffect(double tfn, double F, double n) {
    return bernoulli(tfn, F, n);
  }
}
