/*
 * Answers DOCNO and length lookups by document id from the shared collection. Ids outside 0 to N-1
 * throw ArrayIndexOutOfBoundsException.
 */
package uk.ac.melroza.terrier.structures;

/** The document number (DOCNO) and length of each document id. */
public abstract class DocumentIndex {
  private final CollectionReader collection = CollectionReader.get();

  public int getDocumentLength(int docId) {
    return collection.docLengths[docId];
  }

  public String getDocumentNumber(int docId) {
    return collection.docnos[docId];
  }

  public void close() {
  }
}
