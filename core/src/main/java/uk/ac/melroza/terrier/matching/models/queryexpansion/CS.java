/*
 * Scores an expansion term by a chi-square of its feedback share Px against its collection share
 * Pc.
 */
package uk.ac.melroza.terrier.matching.models.queryexpansion;

/** Chi-square of the feedback documents against the collection. */
public class CS extends QueryExpansionModel {
  public double score(double tfx, double lx, double F) {
    double Px = tfx / lx, Pc = F / T();
    return lx * (Px - Pc) * (Px - Pc) / Pc;
  }
}
