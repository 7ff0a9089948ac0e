/*
 * Scores like Bo1, except that Pn is the collection frequency scaled by feedback length over total
 * tokens.
 */
package uk.ac.melroza.terrier.matching.models.queryexpansion;

/** Bose-Einstein with Pn = F * lx / T. */
public class Bo2 extends QueryExpansionModel {
  public double score(double tfx, double lx, double F) {
    double Pn = F * lx / T();
    return tfx * log((1 + Pn) / Pn) + log(1 + Pn);
  }
}
