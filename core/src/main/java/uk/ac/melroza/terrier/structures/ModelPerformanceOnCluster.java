/*
 * Averages a run's average precisions within one cluster of queries, reading from Vectors indexed
 * by cluster number.
 */
package uk.ac.melroza.terrier.structures;

import java.util.Vector;

/** The average precisions of a run, grouped by the cluster of each query. */
public class ModelPerformanceOnCluster {
  public String model;
  public String qeModel;
  /** For each cluster, the Double average precisions of its queries. */
  private final Vector[] AP;

  public ModelPerformanceOnCluster(String model, Vector[] AP) {
    this.model = model;
    this.AP = AP;
  }

  /** @return the mean average precision of the queries of the cluster, 0 when it has none */
  public double getMeanAveragePrecisionOnCluster(int clusterNo) {
    double sum = 0;
    // The raw Vector elements are cast to Double, so any other element type throws
    // ClassCastException.
    for (Object ap : AP[clusterNo])
      sum += (Double) ap;
    // The emptiness check avoids 0/0 for a cluster with no queries.
    return AP[clusterNo].isEmpty() ? 0 : sum / AP[clusterNo].size();
  }
}
