/*
 * expandQuery takes the feedback documents from the end of the result set and sums their lengths.
 * It feeds every term of each document into ExpansionTerms and asks it for the top terms under
 * QEModel, which must be set first. The returned terms are then merged into a copy of the query
 * list.
 */
package uk.ac.melroza.terrier.matching;

import java.util.ArrayList;
import java.util.List;

import uk.ac.melroza.terrier.matching.models.queryexpansion.QueryExpansionModel;
import uk.ac.melroza.terrier.structures.DirectIndex;
import uk.ac.melroza.terrier.structures.DocumentIndex;
import uk.ac.melroza.terrier.structures.ExpansionTerms;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.trees.TermTreeNode;
import uk.ac.melroza.terrier.utility.QueryExpansionSetup;

/**
 * Pseudo relevance feedback: the best QueryExpansionSetup.DOCUMENTS documents of a result set
 * (its end) give QueryExpansionSetup.TERMS terms, which are merged into the query.
 */
public class QueryExpansion {
  protected Lexicon lexicon;
  protected InvertedIndex invertedIndex;
  protected DocumentIndex documentIndex;
  protected DirectIndex directIndex;
  protected QueryExpansionModel QEModel;

  /**
   * Leaves every index and the model null.
   */
  public QueryExpansion() {
  }

  public QueryExpansion(DocumentIndex documentIndex, Lexicon lexicon, InvertedIndex invertedIndex) {
    this.documentIndex = documentIndex;
    this.lexicon = lexicon;
    this.invertedIndex = invertedIndex;
    this.directIndex = new DirectIndex(documentIndex);
  }

  public void setQueryExpansionModel(QueryExpansionModel QEModel) {
    this.QEModel = QEModel;
  }

  /**
   * @return the query terms first, then the expansion terms not already in the query; the
   *   weight of an expansion term already there is added to that term's
   */
  public TermTreeNode[] expandQuery(TermTreeNode[] query, ResultSet resultSet, double beta) {
    int[] docIDs = resultSet.getDocids();
    // With DOCUMENTS at 3 and 10 retrieved documents, first is 7 and documents 9, 8 and 7 are
    // used; with 2 retrieved, first is 0 and both are used.
    int first = Math.max(0, docIDs.length - QueryExpansionSetup.DOCUMENTS);
    double totalDocumentLength = 0;
    for (int i = docIDs.length - 1; i >= first; i--)
      totalDocumentLength += documentIndex.getDocumentLength(docIDs[i]);
    ExpansionTerms eTerms = new ExpansionTerms(beta, totalDocumentLength, lexicon);
    for (int i = docIDs.length - 1; i >= first; i--) {
      int[][] terms = directIndex.getTerms(docIDs[i]);
      // terms[0] holds term ids and terms[1] their frequencies in the document.
      for (int j = 0; j < terms[0].length; j++)
        eTerms.insertTerm(terms[0][j], terms[1][j]);
    }
    // List.of throws NullPointerException on a null query element. The copy holds the caller's
    // node objects, so the weight added below also changes them.
    List<TermTreeNode> newQuery = new ArrayList<TermTreeNode>(List.of(query));
    for (TermTreeNode expansion : eTerms.getExpandedTerms(QueryExpansionSetup.TERMS, QEModel)) {
      TermTreeNode found = null;
      for (TermTreeNode term : newQuery)
        if (term.term.equals(expansion.term))
          found = term;
      if (found != null)
        found.normalisedFrequency += expansion.normalisedFrequency;
      else
        newQuery.add(expansion);
    }
    return newQuery.toArray(new TermTreeNode[0]);
  }
}
