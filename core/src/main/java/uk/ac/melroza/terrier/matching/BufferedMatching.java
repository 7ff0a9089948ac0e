/*
 * bufferedMatch stores, for each query term found, its lexicon statistics, query weight and
 * postings, plus the sorted union of the documents those postings hold. bufferedScore and
 * finaliseResultset then work on that shared state. The calls must go match, score, finalise for
 * each query, because scoring looks documents up by binary search in the ascending docids that
 * finalising reorders. The getters hand out the internal arrays of the last query.
 */
package uk.ac.melroza.terrier.matching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import uk.ac.melroza.terrier.matching.models.WeightingModel;
import uk.ac.melroza.terrier.structures.DocumentIndex;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.Query;
import uk.ac.melroza.terrier.structures.trees.TermTreeNode;

/**
 * Matches a query in two steps: bufferedMatch buffers the postings of the query terms found in
 * the lexicon (a document holding any of them is retrieved), then bufferedScore scores the
 * buffered postings with the weighting model. finaliseResultset sorts the result set by
 * ascending score, so the best documents are at the end.
 */
public class BufferedMatching {
  protected DocumentIndex docIndex;
  protected Lexicon lexicon;
  protected InvertedIndex invertedIndex;
  protected WeightingModel wmodel;

  /** Per found term: document frequency, collection frequency, query weight, postings. */
  private double[] Nt, TF, keyFrequency;
  /**
   * postings[t][0] holds document ids and postings[t][1] the term's frequency in each, as
   * bufferedScore reads them.
   */
  private int[][][] postings;
  /** Per retrieved document, in ascending id order until finaliseResultset. */
  private int[] docids;
  private double[] scores;

  public BufferedMatching(DocumentIndex docIndex, Lexicon lexicon, InvertedIndex invertedIndex) {
    this.docIndex = docIndex;
    this.lexicon = lexicon;
    this.invertedIndex = invertedIndex;
  }

  public void bufferedMatch(Query query) {
    bufferedMatch(query.getQueryNumber(), query.getQueryTerms());
  }

  /** Buffers the postings of the terms found in the lexicon. */
  public void bufferedMatch(String queryId, TermTreeNode[] terms) {
    List<TermTreeNode> found = new ArrayList<TermTreeNode>();
    List<int[][]> lists = new ArrayList<int[][]>();
    List<double[]> stats = new ArrayList<double[]>();
    TreeSet<Integer> retrieved = new TreeSet<Integer>();
    for (TermTreeNode term : terms)
      if (lexicon.findTerm(term.term)) {
        found.add(term);
        // getNt, getTF and getTermId report the term last found, so they must be read right after
        // findTerm.
        stats.add(new double[] {lexicon.getNt(), lexicon.getTF()});
        int[][] list = invertedIndex.getDocuments(lexicon.getTermId());
        lists.add(list);
        for (int docid : list[0])
          retrieved.add(docid);
      }
    Nt = new double[found.size()];
    TF = new double[found.size()];
    keyFrequency = new double[found.size()];
    for (int i = 0; i < Nt.length; i++) {
      Nt[i] = stats.get(i)[0];
      TF[i] = stats.get(i)[1];
      keyFrequency[i] = found.get(i).normalisedFrequency;
    }
    postings = lists.toArray(new int[0][][]);
    docids = new int[retrieved.size()];
    int i = 0;
    for (int docid : retrieved)
      docids[i++] = docid;
    scores = new double[docids.length];
  }

  public void setWeightingModel(WeightingModel wmodel) {
    this.wmodel = wmodel;
  }

  /** Sums the weighting model's score over the buffered postings. */
  public void bufferedScore() {
    // The reset stops a second scoring of the same buffered query from adding to earlier scores.
    Arrays.fill(scores, 0);
    for (int t = 0; t < postings.length; t++)
      for (int j = 0; j < postings[t][0].length; j++) {
        int docid = postings[t][0][j];
        // Always found, because every posting's document went into docids, provided docids is
        // still in ascending order.
        int position = Arrays.binarySearch(docids, docid);
        scores[position] += wmodel.score(postings[t][1][j], docIndex.getDocumentLength(docid),
                                         TF[t], Nt[t], keyFrequency[t]);
      }
  }

  /** Sorts the result set by ascending score. */
  public void finaliseResultset() {
    Integer[] order = new Integer[docids.length];
    for (int i = 0; i < order.length; i++)
      order[i] = i;
    // Sorting boxed indices is stable, so equal scores keep ascending id order. For example,
    // scores 2.0, 0.5 and 1.2 for documents 3, 5 and 9 give the order 5, 9, 3.
    Arrays.sort(order, (a, b) -> Double.compare(scores[a], scores[b]));
    int[] sortedDocids = new int[docids.length];
    double[] sortedScores = new double[docids.length];
    for (int i = 0; i < order.length; i++) {
      sortedDocids[i] = docids[order[i]];
      sortedScores[i] = scores[order[i]];
    }
    docids = sortedDocids;
    scores = sortedScores;
  }

  public ResultSet getResultSet() {
    // Wraps the current arrays without copying them.
    return new ResultSet(docids, scores);
  }

  public int[] getDocids() {
    return docids;
  }

  public int getNumberOfRetrievedDocument() {
    return docids.length;
  }

  /** @return the document frequency of each query term found */
  public double[] getNt() {
    return Nt;
  }

  /** @return the collection frequency of each query term found */
  public double[] getTF() {
    return TF;
  }

  /** @return the length of each retrieved document */
  public double[] getDocumentLength() {
    // Lengths follow the current order of docids: ascending id before finaliseResultset, by score
    // after it.
    double[] lengths = new double[docids.length];
    for (int i = 0; i < docids.length; i++)
      lengths[i] = docIndex.getDocumentLength(docids[i]);
    return lengths;
  }

  /** @return the description of the weighting model */
  public String getInfo() {
    return wmodel.getInfo();
  }
}
