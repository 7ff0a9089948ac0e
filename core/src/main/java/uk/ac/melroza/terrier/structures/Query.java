/*
 * Holds a query's number and its term array as given, without copying, so changes made through
 * getQueryTerms show in the query.
 */
package uk.ac.melroza.terrier.structures;

import uk.ac.melroza.terrier.structures.trees.TermTreeNode;

/** A query: its number and its terms. */
public class Query {
  private final TermTreeNode[] terms;
  private final String queryNumber;

  public Query(TermTreeNode[] terms, String queryNumber) {
    this.terms = terms;
    this.queryNumber = queryNumber;
  }

  public TermTreeNode[] getQueryTerms() {
    return terms;
  }

  public String getQueryNumber() {
    return queryNumber;
  }

  /** @return the number of distinct terms */
  public int getQueryLength() {
    return terms.length;
  }
}
