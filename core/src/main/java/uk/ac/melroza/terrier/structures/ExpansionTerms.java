/*
 * Gathers term frequencies over the feedback documents through insertTerm. getExpandedTerms then
 * normalises them, scores each with the given expansion model, and returns the top terms scaled so
 * that the best has weight 1. Term strings and collection frequencies come from moving the Lexicon
 * cursor to each term id.
 */
package uk.ac.melroza.terrier.structures;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import uk.ac.melroza.terrier.matching.models.queryexpansion.QueryExpansionModel;
import uk.ac.melroza.terrier.structures.trees.TermTreeNode;
import uk.ac.melroza.terrier.utility.QueryExpansionSetup;

/**
 * The terms of the feedback documents with their frequency there. The frequency is normalised
 * by normalisation 2, the feedback documents taken as one document of length
 * totalDocumentLength against DOCUMENTS times the average document length.
 */
public class ExpansionTerms {
  private final double beta;
  private final double totalDocumentLength;
  private final Lexicon lexicon;
  private final Map<Integer, Double> frequencies = new HashMap<Integer, Double>();

  public ExpansionTerms(double beta, double totalDocumentLength, Lexicon lexicon) {
    this.beta = beta;
    this.totalDocumentLength = totalDocumentLength;
    this.lexicon = lexicon;
  }

  public void insertTerm(int termId, double frequency) {
    // Repeated ids add up, so a term seen in several feedback documents accumulates its total.
    frequencies.merge(termId, frequency, Double::sum);
  }

  /**
   * @return the best terms by the model's score, at most numberOfTerms, best first, with
   *   normalisedFrequency the score over the best score
   */
  public TermTreeNode[] getExpandedTerms(int numberOfTerms, QueryExpansionModel QEModel) {
    // Example: beta 1, DOCUMENTS 3, average length 100 and total length 300 give log2(2) = 1,
    // which leaves the frequencies unchanged.
    double norm = Math.log(1 + beta * QueryExpansionSetup.DOCUMENTS
        * CollectionStatistics.getAverageDocumentLength() / totalDocumentLength) / Math.log(2d);
    TermTreeNode[] terms = new TermTreeNode[frequencies.size()];
    int i = 0;
    for (Map.Entry<Integer, Double> e : frequencies.entrySet()) {
      // The lexicon cursor must be on this id before getTerm and getTF read from it.
      lexicon.findTerm(e.getKey());
      terms[i] = new TermTreeNode(lexicon.getTerm());
      terms[i++].normalisedFrequency =
          QEModel.score(e.getValue() * norm, totalDocumentLength, lexicon.getTF());
    }
    // The comparator takes b before a, so terms are sorted by descending score.
    Arrays.sort(terms, (a, b) -> Double.compare(b.normalisedFrequency, a.normalisedFrequency));
    terms = Arrays.copyOf(terms, Math.min(numberOfTerms, terms.length));
    // Walking backwards divides terms[0] last. Going forwards would set it to 1 first and leave
    // the rest divided by 1. With no terms, the loop does not run.
    for (i = terms.length - 1; i >= 0; i--)
      terms[i].normalisedFrequency /= terms[0].normalisedFrequency;
    return terms;
  }
}
