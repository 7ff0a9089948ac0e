/*
 * Derives collection-wide counts from the shared in-memory collection, which is loaded on the
 * first call.
 */
package uk.ac.melroza.terrier.structures;

/** The statistics of the whole collection. */
public class CollectionStatistics {
  public static int getNumberOfDocuments() {
    return CollectionReader.get().docnos.length;
  }

  public static long getNumberOfTokens() {
    return CollectionReader.get().tokens;
  }

  public static int getNumberOfUniqueTerms() {
    return CollectionReader.get().terms.length;
  }

  public static double getAverageDocumentLength() {
    // The cast makes this a floating-point division, so a collection with no documents gives NaN
    // rather than throwing.
    return (double) getNumberOfTokens() / getNumberOfDocuments();
  }
}
