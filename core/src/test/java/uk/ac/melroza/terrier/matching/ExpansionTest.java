/*
 * Tests query expansion and term similarity on the fruit collection, installed once for the class
 * with two feedback documents and three expansion terms. The first test runs retrieval and then
 * expansion end to end. The second feeds ExpansionTerms by hand for each model. The third checks
 * Similarity against hand-counted document sets.
 */
package uk.ac.melroza.terrier.matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.ac.melroza.terrier.Fixture;
import uk.ac.melroza.terrier.matching.models.PL2;
import uk.ac.melroza.terrier.matching.models.queryexpansion.Bo1;
import uk.ac.melroza.terrier.matching.models.queryexpansion.Bo2;
import uk.ac.melroza.terrier.matching.models.queryexpansion.CS;
import uk.ac.melroza.terrier.matching.models.queryexpansion.KL;
import uk.ac.melroza.terrier.matching.models.queryexpansion.QueryExpansionModel;
import uk.ac.melroza.terrier.structures.DocumentIndexInMemory;
import uk.ac.melroza.terrier.structures.ExpansionTerms;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.trees.TermTree;
import uk.ac.melroza.terrier.structures.trees.TermTreeNode;
import uk.ac.melroza.terrier.utility.Similarity;

public class ExpansionTest {
  @BeforeClass
  public static void install() throws Exception {
    // Only the collection spec and data are written, since these tests read no topics or qrels.
    Fixture.install("stemming=false\nexpansion.documents=2\nexpansion.terms=3\n",
        "etc/collection.spec", "c.trec", "c.trec", Fixture.fruit());
  }

  @Test
  public void expansionDrawsOnTheBestDocumentsAndMergesIntoTheQuery() {
    Lexicon lexicon = new Lexicon();
    DocumentIndexInMemory docIndex = new DocumentIndexInMemory();
    InvertedIndex invertedIndex = new InvertedIndex(lexicon);
    BufferedMatching matching = new BufferedMatching(docIndex, lexicon, invertedIndex);
    TermTree tree = new TermTree();
    tree.insert("apple");
    tree.insert("pear");
    // Each term is inserted once, so both weigh 1.0 before expansion.
    TermTreeNode[] query = tree.toArray();
    // Follows the match, weight, score and finalise sequence before reading the result set.
    matching.bufferedMatch("1", query);
    matching.setWeightingModel(new PL2());
    matching.bufferedScore();
    matching.finaliseResultset();
    QueryExpansion expansion = new QueryExpansion(docIndex, lexicon, invertedIndex);
    expansion.setQueryExpansionModel(new Bo1());
    TermTreeNode[] expanded = expansion.expandQuery(query, matching.getResultSet(), 1.0);
    // Three terms: the two originals in query order, plus plum as the only new term.
    assertEquals(3, expanded.length);
    assertEquals("apple", expanded[0].term);
    assertEquals("pear", expanded[1].term);
    assertEquals("plum", expanded[2].term);
    // Pear above 1.0 shows expansion weight added onto an original term, while the new term plum
    // stays at or below 1.0.
    assertTrue(expanded[1].normalisedFrequency > 1.0);
    assertTrue(expanded[2].normalisedFrequency <= 1.0);
  }

  @Test
  public void eachModelPrefersATermConcentratedInTheFeedback() {
    Lexicon lexicon = new Lexicon();
    lexicon.findTerm("plum");
    int plum = lexicon.getTermId();
    lexicon.findTerm("kiwi");
    int kiwi = lexicon.getTermId();
    for (QueryExpansionModel model : new QueryExpansionModel[] {new Bo1(), new Bo2(), new KL(), new CS()}) {
      // A fresh ExpansionTerms for each model, so that counts don't carry over from one model to
      // the next.
      ExpansionTerms terms = new ExpansionTerms(1.0, 10, lexicon);
      // kiwi and plum each get 3 feedback occurrences, plum's over two inserts; plum's collection
      // frequency is 1 against kiwi's 41, so every model should put plum first.
      terms.insertTerm(kiwi, 3);
      terms.insertTerm(plum, 2);
      terms.insertTerm(plum, 1);
      TermTreeNode[] best = terms.getExpandedTerms(2, model);
      assertEquals(model.getInfo(), "plum", best[0].term);
      // The top term is normalised to 1.0, and the other term falls below it.
      assertEquals(1.0, best[0].normalisedFrequency, 1e-9);
      assertTrue(model.getInfo(), best[1].normalisedFrequency < 1.0);
    }
  }

  @Test
  public void similarityFromSharedDocuments() {
    Lexicon lexicon = new Lexicon();
    InvertedIndex invertedIndex = new InvertedIndex(lexicon);
    // kiwi in 41 documents, lime in 40, all of them shared
    assertEquals(80.0 / 81, Similarity.getSimilarity(lexicon, invertedIndex, "kiwi", "lime", 1), 1e-9);
    // Jaccard is 40/(41+40-40), and cosine is 40/sqrt(41*40).
    assertEquals(40.0 / 41, Similarity.getSimilarity(lexicon, invertedIndex, "kiwi", "lime", 2), 1e-9);
    assertEquals(40 / Math.sqrt(1640), Similarity.getSimilarity(lexicon, invertedIndex, "kiwi", "lime", 3), 1e-9);
    // plum's only document, D2, has no kiwi, so n12 is 0; "none" is not in the lexicon, so the
    // method returns 0 before any counting.
    assertEquals(0, Similarity.getSimilarity(lexicon, invertedIndex, "kiwi", "plum", 2), 1e-9);
    assertEquals(0, Similarity.getSimilarity(lexicon, invertedIndex, "kiwi", "none", 2), 1e-9);
  }
}
