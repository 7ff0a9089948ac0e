/*
 * Checks retrieval end to end on a small fixture collection. It covers hand-worked DFR scores,
 * matching that turns a query term tree into a scored result set printed in TREC format,
 * average-precision evaluation of a run against relevance judgements, and the search for a length
 * normalisation parameter. The fixture is installed once for the class, and the evaluation test
 * reads its run and judgements from the installed directory.
 */
package uk.ac.melroza.terrier.matching;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.ac.melroza.terrier.Fixture;
import uk.ac.melroza.terrier.evaluation.AdhocEvaluation;
import uk.ac.melroza.terrier.matching.models.In_expC2;
import uk.ac.melroza.terrier.matching.models.PL2;
import uk.ac.melroza.terrier.matching.models.normalisation.NormalisationEffect;
import uk.ac.melroza.terrier.matching.output.TRECOutputFormat;
import uk.ac.melroza.terrier.structures.DocumentIndexInMemory;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.trees.TermTree;

public class RetrievalTest {
  private static File dir;

  /** Two documents, of 4 and 2 tokens: the average length is 3. */
  @BeforeClass
  public static void install() throws Exception {
    // Arguments after the first alternate a path and its content. In the judgements, query 1 has
    // two relevant documents, d1 and d3, which the run ranks first and third. Query 2 has no
    // judgements, and query 3 has one relevant document that is never retrieved.
    dir = Fixture.install("",
        "etc/collection.spec", "c.trec",
        "c.trec", Fixture.TWO_DOCUMENTS,
        "qrels", "1 0 d1 1\n1 0 d2 0\n1 0 d3 2\n3 0 d5 1\n",
        "run.res", "1 Q0 d1 0 9 x\n1 Q0 d2 1 8 x\n2 Q0 d1 0 9 x\n1 Q0 d3 2 7 x\n3 Q0 d4 0 5 x\n");
  }

  @Test
  public void dfrScoresMatchHandWorkedValues() {
    // tf 2 in a document of length 4, F 3, n 2, N 2, avgl 3, beta 1
    assertEquals(0.6700605, new PL2().score(2, 4, 3, 2, 1), 1e-6);
    assertEquals(0.3038676, new In_expC2().score(2, 4, 3, 2, 1), 1e-6);
    PL2 model = new PL2();
    model.setBeta(7);
    // The description is the model name followed by b and the beta value, which is why the default
    // model prints as PL2b1.0 below.
    assertEquals("PL2b7.0", model.getInfo());
  }

  @Test
  public void anyTermRetrievesAndTheBestDocumentIsLast() {
    Lexicon lexicon = new Lexicon();
    DocumentIndexInMemory docIndex = new DocumentIndexInMemory();
    BufferedMatching matching = new BufferedMatching(docIndex, lexicon, new InvertedIndex(lexicon));
    TermTree tree = new TermTree();
    tree.insert("cat");
    // A term absent from the collection goes into the tree too, and matching proceeds on the
    // remaining terms.
    tree.insert("missing");
    tree.insert("ran");
    matching.bufferedMatch("7", tree.toArray());
    assertArrayEquals(new double[] {1, 1}, matching.getNt(), 0);
    assertArrayEquals(new double[] {4, 2}, matching.getDocumentLength(), 0);
    matching.setWeightingModel(new PL2());
    matching.bufferedScore();
    // Finalising leaves scores in ascending order, so the best document is the last entry, docid
    // 1.
    matching.finaliseResultset();
    double[] scores = matching.getResultSet().getScores();
    assertTrue(scores[0] < scores[1]);
    assertArrayEquals(new int[] {0, 1}, matching.getDocids());
    StringWriter out = new StringWriter();
    // TREC output walks the result set from its end, so D2, the last and best entry, gets rank 0.
    new TRECOutputFormat(docIndex).printResults("7", matching.getResultSet(),
        new PrintWriter(out, true), matching.getInfo());
    assertTrue(out.toString().startsWith("7 Q0 D2 0 " + scores[1] + " PL2b1.0"));
  }

  @Test
  public void averagePrecisionOverQueriesWithRelevantDocuments() throws Exception {
    AdhocEvaluation evaluation = new AdhocEvaluation();
    evaluation.evaluate("qrels", new File(dir, "run.res").getPath());
    evaluation.writeEvaluationResultOfEachQuery(dir + "/run.apq");
    evaluation.writeEvaluationResult(dir + "/run.txt");
    // For query 1, relevant documents at ranks 1 and 3 give (1/1 + 2/3)/2 = 0.8333. Query 3
    // retrieves nothing relevant, and query 2 has no judgements, so it is left out.
    assertEquals("1 0.8333\n3 0.0000\n",
        new String(Files.readAllBytes(new File(dir, "run.apq").toPath())));
    // These are means over the two judged queries: R precision is (1/2 + 0)/2 = 0.25 and precision
    // at 10 is (2/10 + 0)/2 = 0.1.
    assertEquals("Number of queries: 2\nAverage Precision: 0.4167\nR Precision: 0.2500\n"
        + "Precision at 10: 0.1000\n", new String(Files.readAllBytes(new File(dir, "run.txt").toPath())));
  }

  @Test
  public void betaWhoseNormalisedEffectIsNearestTheOptimum() {
    double[] lengths = {1, 3};
    NormalisationEffect normalisation2 = new NormalisationEffect("Normalisation2");
    // One normalisation effect is returned per candidate beta, 0.1 and 1, for the given optimum.
    assertArrayEquals(new double[] {1.0, 0.6166449},
        normalisation2.getNEnBatchMode(new double[][] {lengths, lengths}, new double[] {0.1, 1}, 1), 1e-6);
    // The chosen beta depends on the target: optimum 1 picks 1.7 and optimum 2 picks 1.0. Batch
    // mode over two copies of the same lengths agrees with the single case.
    assertEquals(1.7, normalisation2.getBeta(lengths, 1), 1e-9);
    assertEquals(1.0, normalisation2.getBeta(lengths, 2), 1e-9);
    assertEquals(1.7, normalisation2.getBetaBatchMode(new double[][] {lengths, lengths}, 1), 1e-9);
    // The same lengths and target give a different beta under NormalisationB, so the named
    // normalisation drives the search.
    assertEquals(0.71, new NormalisationEffect("NormalisationB").getBeta(lengths, 1), 1e-9);
  }
}
