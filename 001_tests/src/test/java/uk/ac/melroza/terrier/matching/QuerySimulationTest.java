/*
 * Builds a result set for the single query term pear over the fruit collection with PL2. It then
 * checks the two expansion methods of QuerySimulation on that set: plain expansion with beta 1.0
 * and 3 terms, and expansion by similarity with 1 term. Stemming is turned off so that terms match
 * their surface forms.
 */
package uk.ac.melroza.terrier.matching;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.ac.melroza.terrier.Fixture;
import uk.ac.melroza.terrier.matching.models.PL2;
import uk.ac.melroza.terrier.matching.models.queryexpansion.Bo1;
import uk.ac.melroza.terrier.structures.DocumentIndexInMemory;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.trees.TermTree;
import uk.ac.melroza.terrier.structures.trees.TermTreeNode;

/** Expansion from a result set of fewer documents than the 3 feedback documents. */
public class QuerySimulationTest {
  private static QuerySimulation simulation;
  private static ResultSet resultSet;

  /** pear is in two documents; of the terms beside it only apple is valid (kiwi ranks first). */
  @BeforeClass
  public static void install() throws Exception {
    Fixture.install("stemming=false\n", "etc/collection.spec", "c.trec", "c.trec", Fixture.fruit());
    Lexicon lexicon = new Lexicon();
    DocumentIndexInMemory docIndex = new DocumentIndexInMemory();
    InvertedIndex invertedIndex = new InvertedIndex(lexicon);
    simulation = new QuerySimulation(docIndex, lexicon, invertedIndex);
    simulation.setQueryExpansionModel(new Bo1());
    BufferedMatching matching = new BufferedMatching(docIndex, lexicon, invertedIndex);
    matching.setWeightingModel(new PL2());
    // The matching takes the term array built by a TermTree. bufferedMatch, bufferedScore and
    // finaliseResultset must run in this order before the result set is taken.
    TermTree tree = new TermTree();
    tree.insert("pear");
    matching.bufferedMatch("1", tree.toArray());
    matching.bufferedScore();
    matching.finaliseResultset();
    resultSet = matching.getResultSet();
  }

  @Test
  public void expansionTakesTheTermsOfTheDocumentsThereAre() {
    TermTreeNode[] query = {new TermTreeNode("pear")};
    TermTreeNode[] expanded = simulation.expandQuery(query, resultSet, 1.0, 3);
    String[] terms = new String[expanded.length];
    for (int i = 0; i < terms.length; i++)
      terms[i] = expanded[i].term;
    // The original query term is expected first. Only the added terms are sorted, so the order in
    // which the model returns them does not matter.
    Arrays.sort(terms, 1, terms.length);
    assertEquals("[pear, apple, plum]", Arrays.toString(terms));
  }

  @Test
  public void expansionBySimilarityAddsOnlyTheValidTerms() {
    TermTreeNode[] query = {new TermTreeNode("pear")};
    TermTreeNode[] expanded = simulation.expandQueryBySimilarity(query, resultSet, 1);
    assertEquals(2, expanded.length);
    assertEquals("apple", expanded[1].term);
    // The single added term is expected to carry a weight of exactly 1.0.
    assertEquals(1.0, expanded[1].normalisedFrequency, 1e-9);
  }
}
