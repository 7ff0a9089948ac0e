/*
 * Fills WeightingModel's two hooks with idf(tfn, F) and laplace(tfn), so neither hook uses n.
 */
package uk.ac.melroza.terrier.matching.models;

/** Inverse term frequency with the Laplace after-effect. */
public class IFL2 extends WeightingModel {
  protected double basicModel(double tfn, double F, double n) {
    return idf(tfn, F);
  }

  protected double afterEffect(double tfn, double F, double n) {
    return laplace(tfn);
  }
}
