/*
 * Reuses In_expB2 scoring, but with natural logarithms in both tfn and idf.
 */
package uk.ac.melroza.terrier.matching.models;

/** In_expB2 with natural logarithms throughout. */
public class In_expC2 extends In_expB2 {
  protected double log(double x) {
    return Math.log(x);
  }
}
