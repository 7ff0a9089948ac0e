/*
 * Seeds one cluster from each of the first threshold elements and gives the other elements to
 * their nearest seed. It then alternates between recomputing the centroids and reassigning every
 * element.
 */
package uk.ac.melroza.terrier.utility.clustering;

/**
 * k-means, k being the threshold: the first k elements are the seeds; each element goes to the
 * nearest centroid until no assignment changes.
 */
public class KMeans extends ClusteringMethod {
  public void cluster() {
    numberOfClusters = threshold;
    clusterOf = new int[elements.length];
    double[][] seeds = new double[numberOfClusters][];
    // Requires at least threshold elements; the seeds are those elements' own vectors.
    for (int c = 0; c < numberOfClusters; c++)
      seeds[c] = elements[c].vector;
    for (int i = 0; i < elements.length; i++)
      clusterOf[i] = i < numberOfClusters ? i : nearest(elements[i].vector, seeds);
    boolean changed = true;
    while (changed) {
      changed = false;
      double[][] centroids = centroids();
      for (int i = 0; i < elements.length; i++) {
        int c = nearest(elements[i].vector, centroids);
        // changed accumulates over the pass, so a single move anywhere forces another round.
        changed |= c != clusterOf[i];
        clusterOf[i] = c;
      }
    }
  }
}
