/*
 * Counts each inserted term in insertion order; toArray turns each count into a weight, the count
 * divided by the highest count.
 */
package uk.ac.melroza.terrier.structures.trees;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the terms of a query, counting repeats. */
public class TermTree {
  private final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();

  public void insert(String term) {
    counts.merge(term, 1, Integer::sum);
  }

  /** @return one node a distinct term, in the order first inserted */
  public TermTreeNode[] toArray() {
    int max = 0;
    for (int count : counts.values())
      max = Math.max(max, count);
    TermTreeNode[] nodes = new TermTreeNode[counts.size()];
    int i = 0;
    for (Map.Entry<String, Integer> e : counts.entrySet()) {
      nodes[i] = new TermTreeNode(e.getKey());
      // Inserting apple, pear and pear gives apple 0.5 and pear 1.0; an empty tree never enters
      // the loop, so a max of 0 is never a divisor.
      nodes[i++].normalisedFrequency = (double) e.getValue() / max;
    }
    return nodes;
  }
}
