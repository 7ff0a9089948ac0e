/*
 * Holds one query term and its public weight, which TermTree.toArray sets after construction.
 */
package uk.ac.melroza.terrier.structures.trees;

/** A query term and its weight in the query. */
public class TermTreeNode {
  public String term;
  /** The frequency of the term in the query, divided by that of the most frequent term. */
  public double normalisedFrequency;

  public TermTreeNode(String term) {
    this.term = term;
  }
}
