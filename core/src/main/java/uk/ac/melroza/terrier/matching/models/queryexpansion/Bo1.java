/*
 * Scores an expansion term by Bose-Einstein statistics, with Pn the collection frequency over the
 * document count.
 */
package uk.ac.melroza.terrier.matching.models.queryexpansion;

/** Bose-Einstein with Pn = F / N. */
public class Bo1 extends QueryExpansionModel {
  public double score(double tfx, double lx, double F) {
    double Pn = F / N();
    return tfx * log((1 + Pn) / Pn) + log(1 + Pn);
  }
}
