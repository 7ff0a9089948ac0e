/*
 * Scores with idf over the document count expected from collection frequency F, times the
 * Bernoulli after-effect (F+1)/(n(tfn+1)).
 */
package uk.ac.melroza.terrier.matching.models;

/** Inverse expected document frequency with the Bernoulli after-effect. */
public class In_expB2 extends WeightingModel {
  protected double basicModel(double tfn, double F, double n) {
    return idf(tfn, expectedN(F));
  }

  protected double afterEffect(double tfn, double F, double n) {
    return bernoulli(tfn, F, n);
  }
}
