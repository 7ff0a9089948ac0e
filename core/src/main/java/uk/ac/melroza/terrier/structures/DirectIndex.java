/*
 * Returns a document's stored term-id and frequency rows straight from the shared collection, so
 * callers must not modify them.
 */
package uk.ac.melroza.terrier.structures;

/** The terms of each document. */
public class DirectIndex {
  private final CollectionReader collection = CollectionReader.get();

  public DirectIndex(DocumentIndex documentIndex) {
  }

  /** @return row 0 the ids of the terms of the document, row 1 their frequencies */
  public int[][] getTerms(int docId) {
    return collection.documents[docId];
  }
}
