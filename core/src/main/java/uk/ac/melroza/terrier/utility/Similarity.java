/*
 * Looks each term up in the lexicon and reads its document ids from the inverted index. It then
 * counts the ids of the second term that appear in a hash set of the first term's ids. The
 * function number picks the formula applied to n1, n2 and n12.
 */
package uk.ac.melroza.terrier.utility;

import java.util.HashSet;
import java.util.Set;

import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;

/**
 * The similarity of two terms from the documents holding them: n1 and n2 documents, n12 shared.
 * Functions: 1 Dice 2*n12/(n1+n2), 2 Jaccard n12/(n1+n2-n12), 3 cosine n12/sqrt(n1*n2).
 */
public class Similarity {
  /** @return the similarity, 0 when a term is not in the lexicon */
  public static double getSimilarity(Lexicon lexicon, InvertedIndex invertedIndex,
                                     String term1, String term2, int function) {
    // findTerm makes that term the lexicon's current entry, so getTermId must be read right after
    // it and before the next lookup.
    if (!lexicon.findTerm(term1))
      return 0;
    int[] docs1 = invertedIndex.getDocuments(lexicon.getTermId())[0];
    if (!lexicon.findTerm(term2))
      return 0;
    int[] docs2 = invertedIndex.getDocuments(lexicon.getTermId())[0];
    Set<Integer> set1 = new HashSet<Integer>();
    for (int docid : docs1)
      set1.add(docid);
    double n1 = docs1.length, n2 = docs2.length, n12 = 0;
    for (int docid : docs2)
      if (set1.contains(docid))
        n12++;
    switch (function) {
      // With kiwi in 41 documents and lime in 40, all shared, Dice is 80/81, Jaccard 40/41 and
      // cosine 40/sqrt(1640).
      case 1: return 2 * n12 / (n1 + n2);
      case 2: return n12 / (n1 + n2 - n12);
      case 3: return n12 / Math.sqrt(n1 * n2);
      default: throw new IllegalArgumentException("Unknown similarity function: " + function);
    }
  }
}
