/*
 * Builds an index from two TREC files and checks stopping, stemming and the counts in the lexicon,
 * inverted, direct and document indices. It then parses topics of three query types and a French
 * topic, and ends with the bin and rank-correlation helpers. The lexicon ids, postings and
 * collection statistics asserted below all follow from the two documents the shared class fixture
 * writes.
 */
package uk.ac.melroza.terrier.structures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.ac.melroza.terrier.Fixture;
import uk.ac.melroza.terrier.sorting.BubbleSort;
import uk.ac.melroza.terrier.structures.trees.TermTreeNode;
import uk.ac.melroza.terrier.utility.SpearmanCorrelation;
import uk.ac.melroza.terrier.utility.Statistics;

public class IndexTest {
  @BeforeClass
  public static void install() throws Exception {
    // The blank line in the collection spec is skipped, both files are indexed in order, and the
    // padded docno of D1 is trimmed.
    Fixture.install("",
        "etc/collection.spec", "a.trec\n\nb.trec\n",
        "a.trec", "<DOC><DOCNO> D1 </DOCNO>The running dogs ran. Dogs!</DOC>",
        "b.trec", "<DOC>\n<DOCNO>D2</DOCNO>\n<TEXT>cats and DOGS</TEXT>\n</DOC>",
        "etc/trec.topics.list", "t.txt",
        "t.txt", "<top>\n<num> Number: 401\n<title> running dogs dog\n"
            + "<desc> Description:\nthe cats\n<narr> Narrative:\nran\n</top>",
        "etc/trec.french.topics.list", "f.txt",
        "f.txt", "<top><num> Number: 7 <title> Les chiens </top>");
  }

  @Test
  public void documentsAreStoppedStemmedAndCounted() {
    Lexicon lexicon = new Lexicon();
    // After "the" and "and" are stopped, stemming leaves cat, dog, ran and run. Ids follow sorted
    // order, so dog is id 1.
    assertEquals(4, lexicon.getNumberOfLexiconEntries());
    assertTrue(lexicon.seekEntry(0));
    assertEquals("cat", lexicon.getTerm());
    assertFalse(lexicon.findTerm("the"));
    assertFalse(lexicon.findTerm("dogs"));
    assertTrue(lexicon.findTerm("dog"));
    assertEquals(1, lexicon.getTermId());
    // dog occurs twice in D1 and once in D2, giving TF 3 across Nt 2 documents.
    assertEquals(3, lexicon.getTF());
    assertEquals(2, lexicon.getNt());

    // Postings come as two parallel rows: document ids first, then the term's frequency in each
    // document.
    int[][] postings = new InvertedIndex(lexicon).getDocuments(1);
    assertArrayEquals(new int[] {0, 1}, postings[0]);
    assertArrayEquals(new int[] {2, 1}, postings[1]);
    DocumentIndex docIndex = new DocumentIndexInMemory();
    int[][] terms = new DirectIndex(docIndex).getTerms(0);
    // Document 0 holds dog twice and ran and run once each, so its length is 4.
    assertArrayEquals(new int[] {1, 2, 3}, terms[0]);
    assertArrayEquals(new int[] {2, 1, 1}, terms[1]);
    assertEquals("D1", docIndex.getDocumentNumber(0));
    assertEquals(4, docIndex.getDocumentLength(0));
    assertEquals(2, docIndex.getDocumentLength(1));

    // Six tokens over two documents give the average length of 3.
    assertEquals(2, CollectionStatistics.getNumberOfDocuments());
    assertEquals(6, CollectionStatistics.getNumberOfTokens());
    assertEquals(4, CollectionStatistics.getNumberOfUniqueTerms());
    assertEquals(3.0, CollectionStatistics.getAverageDocumentLength(), 1e-9);
  }

  @Test
  public void eachQueryTypeTakesItsFieldsThroughTheSamePipeline() {
    // Type 1 takes the title, type 2 adds the description and type 3 adds the narrative. Terms are
    // kept in order of first appearance.
    String[][] expected = {{"run", "dog"}, {"run", "dog", "cat"}, {"run", "dog", "cat", "ran"}};
    for (int type = 1; type <= 3; type++) {
      TRECQuery queries = new TRECQuery(type);
      assertEquals(1, queries.getNumberOfQueries());
      Query query = queries.getQuery("401");
      TermTreeNode[] terms = query.getQueryTerms();
      assertEquals(expected[type - 1].length, query.getQueryLength());
      for (int i = 0; i < terms.length; i++) {
        assertEquals(expected[type - 1][i], terms[i].term);
        // dog occurs twice in the title, as dogs and dog, so it has the top frequency and a
        // normalised value of 1. Terms occurring once get 0.5.
        assertEquals(i == 1 ? 1.0 : 0.5, terms[i].normalisedFrequency, 1e-9);
      }
    }
    // French topics are lowercased but neither stopped nor stemmed, so les and chiens stay as
    // written.
    TRECQuery french = new TRECFrenchQuery();
    assertTrue(french.hasMoreQueries());
    TermTreeNode[] terms = french.nextQuery().getQueryTerms();
    assertEquals("les", terms[0].term);
    assertEquals("chiens", terms[1].term);
    assertFalse(french.hasMoreQueries());
  }

  @Test
  public void binsAndRankCorrelation() {
    // The values are sorted and each bin of two reports its mean, so 1 and 2 give 1.5.
    assertArrayEquals(new double[] {1.5, 3.5, 5.5},
        Statistics.splitIntoBin(new double[] {5, 1, 4, 2, 3, 6}, 3), 1e-9);
    // Ranks run from 1 for the smallest value, so 0.3 ranks 3.
    int[] ranks = BubbleSort.sort(new double[] {0.3, 0.1, 0.2});
    assertArrayEquals(new int[] {3, 1, 2}, ranks);
    assertEquals(1.0, new SpearmanCorrelation(ranks, ranks).getCorrelation(), 1e-9);
    assertEquals(-1.0, new SpearmanCorrelation(new int[] {1, 2, 3, 4},
        new int[] {4, 3, 2, 1}).getCorrelation(), 1e-9);
    // The squared rank differences 0, 1, 1 and 4 sum to 6, and 1 - 6*6/(4*15) = 0.4.
    assertEquals(0.4, new SpearmanCorrelation(new int[] {1, 2, 3, 4},
        new int[] {1, 3, 4, 2}).getCorrelation(), 1e-9);
  }
}
