/*
 * Hands out a term's posting rows straight from the shared collection, with document ids
 * ascending, so callers must not modify them.
 */
package uk.ac.melroza.terrier.structures;

/** The postings of each term. */
public class InvertedIndex {
  private final CollectionReader collection = CollectionReader.get();

  public InvertedIndex(Lexicon lexicon) {
  }

  /** @return row 0 the ids of the documents holding the term, row 1 its frequencies there */
  public int[][] getDocuments(int termId) {
    return collection.postings[termId];
  }

  public void close() {
  }
}
