/*
 * Chooses a normalisation beta by scanning a fixed grid. For each grid value, NE computes the
 * variance of the scaled zeta values over the given document lengths. NEn divides each NE by the
 * largest NE on the grid, and nearest picks the grid beta whose NEn lies closest to a configured
 * target. The constructor fixes the method and builds the grid once. Apart from reading the
 * average document length and the target property, every other method is a pure calculation. Batch
 * mode averages NEn across rows of lengths before picking.
 */
package uk.ac.melroza.terrier.matching.models.normalisation;

import uk.ac.melroza.terrier.structures.CollectionStatistics;
import uk.ac.melroza.terrier.utility.ApplicationSetup;
import uk.ac.melroza.terrier.utility.Statistics;

/**
 * The normalisation effect of a term frequency normalisation over a set D of document lengths.
 * zeta(beta, l) is log2(1 + beta * avgl / l) for Normalisation2 and
 * 1 / ((1 - beta) + beta * l / avgl) for NormalisationB. Definition 1: NE(beta) =
 * Var(zeta / max zeta); definition 2: NE(beta) = Var(zeta / mean zeta). NEn(beta) is NE(beta)
 * over the largest NE of the beta grid (0.1 to 100 by 0.1 for Normalisation2, 0.01 to 1 by 0.01
 * for NormalisationB). The best beta is the one whose NEn is nearest the setting
 * ne.optimal.definition.
 */
public class NormalisationEffect {
  private final boolean normalisationB;
  private final double[] grid;

  /** @param method Normalisation2 or NormalisationB */
  public NormalisationEffect(String method) {
    if (!"Normalisation2".equals(method) && !"NormalisationB".equals(method))
      throw new IllegalArgumentException("Unknown normalisation: " + method);
    normalisationB = method.equals("NormalisationB");
    // Grid index i holds (i+1)/10 for Normalisation2, which runs from 0.1 to 100.0 in 1000 steps.
    // For NormalisationB it holds (i+1)/100, which runs from 0.01 to 1.00 in 100 steps.
    grid = new double[normalisationB ? 100 : 1000];
    for (int i = 0; i < grid.length; i++)
      grid[i] = (i + 1) / (normalisationB ? 100d : 10d);
  }

  private double NE(double[] docLength, double beta, int definition) {
    double avgl = CollectionStatistics.getAverageDocumentLength();
    double[] zeta = new double[docLength.length];
    double max = 0;
    for (int i = 0; i < zeta.length; i++) {
      zeta[i] = normalisationB ? 1 / ((1 - beta) + beta * docLength[i] / avgl)
                               : Math.log(1 + beta * avgl / docLength[i]) / Math.log(2d);
      // max can start at 0 because zeta is positive for positive lengths and the grid betas.
      max = Math.max(max, zeta[i]);
    }
    // Any definition other than 1 divides by the mean.
    double divisor = definition == 1 ? max : Statistics.mean(zeta);
    for (int i = 0; i < zeta.length; i++)
      zeta[i] /= divisor;
    return Statistics.variance(zeta);
  }

  /** @return NEn of each beta given, for the lengths of one row */
  private double[] NEn(double[] docLength, double[] betas, int definition) {
    double[] ne = new double[grid.length];
    double max = 0;
    for (int i = 0; i < grid.length; i++)
      max = Math.max(max, ne[i] = NE(docLength, grid[i], definition));
    double[] nen = new double[betas.length];
    for (int i = 0; i < betas.length; i++)
      nen[i] = (betas == grid ? ne[i] : NE(docLength, betas[i], definition)) / max;
    return nen;
  }

  private double nearest(double[] nen, int definition) {
    // The target is read from ne.optimal.1 or ne.optimal.2 on every call and defaults to 0.5.
    double optimal = Double.parseDouble(
        ApplicationSetup.getProperty("ne.optimal." + definition, "0.5"));
    int best = 0;
    // Strict less-than keeps the earlier, smaller beta on ties.
    for (int i = 1; i < nen.length; i++)
      if (Math.abs(nen[i] - optimal) < Math.abs(nen[best] - optimal))
        best = i;
    // The index is mapped back through the grid, so nen must be indexed like the grid.
    return grid[best];
  }

  /** @return the beta of the grid whose NEn over the lengths is nearest the optimal one */
  public double getBeta(double[] docLength, int definition) {
    return nearest(NEn(docLength, grid, definition), definition);
  }

  /** @return the beta of the grid whose NEn, averaged over the rows, is nearest the optimal one */
  public double getBetaBatchMode(double[][] docLength, int definition) {
    return nearest(getNEnBatchMode(docLength, grid, definition), definition);
  }

  /** @return the NEn of each beta, averaged over the rows */
  public double[] getNEnBatchMode(double[][] docLength, double[] betas, int definition) {
    double[] mean = new double[betas.length];
    for (double[] row : docLength) {
      double[] nen = NEn(row, betas, definition);
      for (int i = 0; i < betas.length; i++)
        mean[i] += nen[i] / docLength.length;
    }
    return mean;
  }
}
