package uk.ac.melroza.terrier.matching.models;

/** Inverse document frequency with the Laplace after-effect. */
public class InL2 extends WeightingModel {
  protected double basicModel(double tfn, double F, double n) {
    return idf(tfn, n);
  }

  protected double afterEffect(double tfn, double F, double n) {
    return laplace(tfn);
  }
}
