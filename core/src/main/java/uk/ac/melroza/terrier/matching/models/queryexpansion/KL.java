/*
 * Scores an expansion term as Px * log2(Px/Pc), which weighs its feedback share against its
 * collection share.
 */
package uk.ac.melroza.terrier.matching.models.queryexpansion;

/** Kullback-Leibler divergence of the feedback documents from the collection. */
public class KL extends QueryExpansionModel {
  public double score(double tfx, double lx, double F) {
    double Px = tfx / lx, Pc = F / T();
    return Px * log(Px / Pc);
  }
}
