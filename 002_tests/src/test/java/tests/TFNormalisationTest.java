/*
 * Drives TFNormalisation and TestTRECQuerying through main over one installed collection of 1200
 * documents. run captures standard output, and the tests read files written under var/results or
 * the install directory. Tests that supply input files write them before the call, which is why
 * install creates the results directory.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.ac.melroza.terrier.Fixture;
import uk.ac.melroza.terrier.utility.Rounding;

/** Each job of 002 through its main, on a written collection of 1200 documents. */
public class TFNormalisationTest {
  private static File dir, results;

  @BeforeClass
  public static void install() throws Exception {
    dir = Fixture.install("sampled.queries=2\n", Fixture.standard(1200));
    results = new File(dir, "var/results");
    results.mkdirs();
  }

  /**
   * System.out is restored in finally, so a main that throws does not leave output captured.
   */
  private static String run(String... args) {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      TFNormalisation.main(args);
    }
    finally {
      System.setOut(out);
    }
    return buffer.toString();
  }

  private static List<String> lines(File f) throws Exception {
    return Files.readAllLines(f.toPath());
  }

  @Test
  public void batchRetrievalWritesNumberedResultFiles() throws Exception {
    // Two runs: the querycounter file is absent the first time, giving result file _0; the second
    // time it holds 0, giving _1.
    TestTRECQuerying.main(new String[] {"7"});
    TestTRECQuerying.main(new String[] {"7"});
    List<String> res = lines(new File(results, "PL2b7.0_1.res"));
    assertTrue(new File(results, "PL2b7.0_0.res").exists());
    // Each line is query, Q0, document, rank, score and the model description PL2b7.0.
    assertTrue(res.get(0).matches("401 Q0 DOC\\d+ 0 \\S+ PL2b7.0"));
    assertEquals(5000, res.size());
  }

  @Test
  public void dumpDocument() {
    assertTrue(run("-dumpdoc", "0").contains("DOC0 "));
  }

  @Test
  public void matchRandomLexiconEntry() {
    assertTrue(run("-Morgan").contains("Instance created."));
  }

  @Test
  public void riaoWritesPL2AndBL2Rows() throws Exception {
    Fixture.write(new File(results, "mp.enc"), "PL2 null 1 7.0 0 0 401 0.5 402 0.25\n"
        + "BB2 null 1 7.0 0 0 401 0.1 402 0.2\nBL2 null 1 7.0 0 0 401 0.3 402 0.1\n");
    // PL2's mean over 401 and 402 is (0.5 + 0.25) / 2 = 0.375. rs.dat then holds PL2 and BL2 rows
    // but not BB2.
    assertTrue(run("-RIAO").contains("PL2 0.3750"));
    assertEquals("[0.5000 0.2500 , 0.3000 0.1000 ]", lines(new File(results, "rs.dat")).toString());
  }

  @Test
  public void retrievedDocumentsAndTermFrequencies() {
    assertTrue(run("-ckretdoc").contains("overall"));
    assertTrue(run("-ckretTF").contains("avgTF = " + Rounding.toString(Fixture.meanTitleTF(), 4)));
  }

  @Test
  public void sampledBeta() {
    String out = run("-sampleBeta", "2", "2");
    assertTrue(out.contains("sample 2") && out.contains("beta2: "));
  }

  @Test
  public void queryStatistics() {
    assertTrue(run("-ckquerysta", "2").contains("mean std: "));
    assertTrue(run("-ckquery", "2").startsWith("started"));
  }

  @Test
  public void batchBetaWritesTheSampledLengths() throws Exception {
    assertTrue(run("-getBeta", "B", "2").contains("beta = "));
    List<String> docLength = lines(new File(dir, "docLength"));
    assertEquals(2, docLength.size());
    // After trimming, the first line holds 1000 space-separated lengths.
    assertEquals(1000, docLength.get(0).trim().split(" ").length);
  }

  @Test
  public void normalisedEffectsAreAppended() throws Exception {
    // The blank line in the input is expected to be dropped, leaving two lines, and the second
    // line gains two six-decimal values.
    Fixture.write(new File(results, "betas"), "0.2 1.5\n\n0.3 4\n");
    run("-orgNEn", "betas", "2");
    List<String> lines = lines(new File(results, "betas"));
    assertEquals(2, lines.size());
    assertTrue(lines.get(1).matches("0.3 4 0\\.\\d{6} 0\\.\\d{6}"));
  }

  @Test
  public void tasksSplitEveryFiftyQueries() throws Exception {
    // The first 50 queries score 0.2 and the next 50 score 0.4. Tasks a and b therefore get those
    // means and all gets 0.3, while the beta 7.50 comes from the file name PL2b7.5.
    StringBuilder apq = new StringBuilder();
    for (int q = 0; q < 100; q++)
      apq.append(q + " " + (q < 50 ? "0.2" : "0.4") + "\n");
    Fixture.write(new File(results, "PL2b7.5_0.apq"), apq.toString());
    run("-septasks", "ab");
    assertEquals("[0.2000 7.50]", lines(new File(results, "result-ap-a")).toString());
    assertEquals("[0.4000 7.50]", lines(new File(results, "result-ap-b")).toString());
    assertEquals("[0.3000 7.50]", lines(new File(results, "result-ap-all")).toString());
  }
}
