/*
 * Keeps a position in the shared, sorted term array. The seek and find methods move it and the
 * getters read from it, so each read must follow a successful find.
 */
package uk.ac.melroza.terrier.structures;

import java.util.Arrays;

/**
 * A cursor over the terms of the collection in alphabetical order. A seek or find moves it to an
 * entry, whose term, id and statistics the getters then read.
 */
public class Lexicon {
  private final CollectionReader collection = CollectionReader.get();
  /**
   * -1 means no entry yet, and getters called before a successful seek index out of bounds.
   */
  private int entry = -1;

  /** @return whether the i-th entry exists; if so the cursor is on it */
  public boolean seekEntry(int i) {
    if (i < 0 || i >= collection.terms.length)
      return false;
    entry = i;
    return true;
  }

  /** @return whether the term id exists; if so the cursor is on it */
  public boolean findTerm(int termId) {
    // Term ids equal positions in the sorted array, so finding a term by id is simply a seek.
    return seekEntry(termId);
  }

  /** @return whether the term is in the collection; if so the cursor is on it */
  public boolean findTerm(String term) {
    // binarySearch returns a negative value for an absent term, which seekEntry rejects, leaving
    // the cursor where it was.
    return seekEntry(Arrays.binarySearch(collection.terms, term));
  }

  public String getTerm() {
    return collection.terms[entry];
  }

  public int getTermId() {
    return entry;
  }

  /** @return the occurrences of the term in the collection */
  public int getTF() {
    return collection.termFrequencies[entry];
  }

  /** @return the number of documents holding the term */
  public int getNt() {
    // The posting list holds one entry per document containing the term, so its length is the
    // document count.
    return collection.postings[entry][0].length;
  }

  public int getNumberOfLexiconEntries() {
    return collection.terms.length;
  }

  public void close() {
  }
}
