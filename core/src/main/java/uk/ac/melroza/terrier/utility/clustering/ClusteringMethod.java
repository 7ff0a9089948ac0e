/*
 * Holds the elements, the threshold and the per-element cluster array that a subclass fills in
 * cluster(). Every lookup here reads clusterOf, so cluster() must run first. Centroids are
 * recomputed from clusterOf on each call, and nearest compares Euclidean distances to them.
 */
package uk.ac.melroza.terrier.utility.clustering;

import java.util.ArrayList;
import java.util.List;

import uk.ac.melroza.terrier.structures.CVector;

/**
 * Groups vectors into clusters. cluster() fills clusterOf, the cluster of each element; a
 * new vector belongs to the cluster of the nearest centroid (Euclidean distance).
 */
public abstract class ClusteringMethod {
  protected CVector[] elements;
  protected int threshold;
  protected int numberOfClusters;
  /**
   * clusterOf[i] is the cluster of elements[i], from 0 to numberOfClusters - 1.
   */
  protected int[] clusterOf;

  public void setElements(CVector[] elements) {
    this.elements = elements;
  }

  /** Sets the threshold whose meaning the method gives, such as the number of clusters. */
  public void setThreshold(int threshold) {
    this.threshold = threshold;
  }

  /** Groups the elements. */
  public abstract void cluster();

  public int getNumberOfClusters() {
    return numberOfClusters;
  }

  /** @return the cluster of the element of that id, -1 when there is none */
  public int getClusterNo(String id) {
    // Linear scan by id; the first element with that id decides.
    for (int i = 0; i < elements.length; i++)
      if (elements[i].id.equals(id))
        return clusterOf[i];
    return -1;
  }

  public CVector[] getVectorsInCluster(int clusterNo) {
    List<CVector> vectors = new ArrayList<CVector>();
    for (int i = 0; i < elements.length; i++)
      if (clusterOf[i] == clusterNo)
        vectors.add(elements[i]);
    return vectors.toArray(new CVector[0]);
  }

  /** @return the cluster whose centroid is nearest the vector */
  public int closestCluster(CVector vector) {
    // Centroids are rebuilt from the current assignment on every call.
    return nearest(vector.vector, centroids());
  }

  /** @return the index of the centroid nearest the vector; an empty cluster's is never */
  protected static int nearest(double[] vector, double[][] centroids) {
    int best = 0;
    double min = Double.POSITIVE_INFINITY;
    for (int c = 0; c < centroids.length; c++) {
      double d = distance(vector, centroids[c]);
      // Strict < keeps the lowest index on ties. A NaN distance from an empty cluster's centroid
      // never passes, so that cluster is not picked while another distance is finite.
      if (d < min) {
        min = d;
        best = c;
      }
    }
    return best;
  }

  /** @return the mean of the vectors of each cluster */
  protected double[][] centroids() {
    // Needs at least one element, whose vector length sets the dimension that every vector must
    // share.
    double[][] centroids = new double[numberOfClusters][elements[0].vector.length];
    int[] sizes = new int[numberOfClusters];
    for (int i = 0; i < elements.length; i++) {
      sizes[clusterOf[i]]++;
      for (int d = 0; d < elements[i].vector.length; d++)
        centroids[clusterOf[i]][d] += elements[i].vector[d];
    }
    for (int c = 0; c < numberOfClusters; c++)
      for (int d = 0; d < centroids[c].length; d++)
        centroids[c][d] = sizes[c] == 0 ? Double.NaN : centroids[c][d] / sizes[c];
    return centroids;
  }

  protected static double distance(double[] a, double[] b) {
    double sum = 0;
    // Loops over a's length, so b must be at least as long.
    for (int d = 0; d < a.length; d++)
      sum += (a[d] - b[d]) * (a[d] - b[d]);
    return Math.sqrt(sum);
  }
}
