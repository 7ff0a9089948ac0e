/*
 * Pairs a feature vector with the id it describes, holding the array as given without copying it.
 */
package uk.ac.melroza.terrier.structures;

/** A vector to cluster, with the id of what it stands for. */
public class CVector {
  public final double[] vector;
  public final String id;

  public CVector(double[] vector, String id) {
    this.vector = vector;
    this.id = id;
  }
}
