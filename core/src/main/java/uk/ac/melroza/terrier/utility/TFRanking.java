/*
 * Reads each term id's collection frequency and document count once and sorts the ids by
 * descending frequency. It keeps both the rank-to-id and the id-to-rank maps, so isValidTerm is a
 * constant-time check.
 */
package uk.ac.melroza.terrier.utility;

import java.util.Arrays;

import uk.ac.melroza.terrier.structures.Lexicon;

/**
 * Ranks the term ids by descending collection frequency. A term is valid when it is in at least
 * QueryExpansionSetup.DOCUMENTS documents and not among the most frequent 1% of the terms (rank
 * 0 is never valid).
 */
public class TFRanking {
  private final int[] termIdByRank;
  private final int[] rankOfTermId;
  private final int[] Nt;

  public TFRanking(Lexicon lexicon) {
    int n = lexicon.getNumberOfLexiconEntries();
    Integer[] order = new Integer[n];
    int[] TF = new int[n];
    Nt = new int[n];
    for (int i = 0; i < n; i++) {
      order[i] = i;
      lexicon.findTerm(i);
      TF[i] = lexicon.getTF();
      Nt[i] = lexicon.getNt();
    }
    // Sorting boxed Integers is stable, so terms of equal frequency keep ascending id order.
    Arrays.sort(order, (a, b) -> Integer.compare(TF[b], TF[a]));
    termIdByRank = new int[n];
    rankOfTermId = new int[n];
    for (int rank = 0; rank < n; rank++) {
      termIdByRank[rank] = order[rank];
      rankOfTermId[order[rank]] = rank;
    }
  }

  public int getTermIdByRank(int rank) {
    return termIdByRank[rank];
  }

  public boolean isValidTerm(int termId) {
    // With 200 terms the cut is rank 2, so ranks 0 and 1 are invalid; below 200 terms it is 1,
    // which leaves out only rank 0.
    return Nt[termId] >= QueryExpansionSetup.DOCUMENTS
        && rankOfTermId[termId] >= Math.max(1, termIdByRank.length / 100);
  }
}
