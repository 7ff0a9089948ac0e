/*
 * Runs the command-line programs of the tests package through their main methods against one
 * installed fixture, and checks what they print and the files they leave in var/results. install
 * builds the shared directory once, including a retrieval log mp.enc whose average precisions
 * follow a fixed formula, so every expected value can be traced by hand. run captures standard
 * output around each call.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Each job of 001 through its main, on a written collection, topics, qrels and retrieval log. */
public class ProgramsTest {
  /**
   * The order matters: the index m feeds the precision formula in install, so PL2 at index 6 and
   * BB2 at index 3 give the values the tests expect.
   */
  private static final String[] MODELS = {"In_expC2", "In_expB2", "In_expL2", "BB2", "BL2", "PB2",
      "PL2", "IFB2", "IFL2", "InB2", "InL2"};
  /**
   * Index 0 is the no-expansion entry; install writes its two expansion counts as 0 0 and those of
   * the others as 3 10.
   */
  private static final String[] QE_MODELS = {"null", "CS", "KL", "Bo1", "Bo2"};
  private static File dir, results;

  /** The log holds every model, without and with each expansion model, at beta 7 for type 1. */
  @BeforeClass
  public static void install() throws Exception {
    StringBuilder log = new StringBuilder();
    for (int m = 0; m < MODELS.length; m++)
      for (int e = 0; e < QE_MODELS.length; e++) {
        // Each line is model, expansion model, type 1, beta 7.0 and two counts, followed by pairs
        // of query number and precision.
        log.append(MODELS[m] + " " + QE_MODELS[e] + " 1 7.0 " + (e == 0 ? "0 0" : "3 10"));
        for (int q = 0; q < 5; q++)
          log.append(" " + (401 + q) + " " + ((m * 7 + e * 3 + q * 3) % 10 + 1) / 20.0);
        log.append("\n");
      }
    // a run with no relevant document found for 401, and the same with expansion
    log.append("InL2 null 1 8.0 0 0 401 0 402 0.2 403 0.3 404 0.1 405 0.4\n"
        + "InL2 Bo1 1 8.0 3 10 401 0.3 402 0.25 403 0.2 404 0.3 405 0.5\n");
    dir = Fixture.install("sampled.queries=2\n", Fixture.standard(1200));
    results = new File(dir, "var/results");
    Fixture.write(new File(results, "mp.enc"), log.toString());
  }

  /**
   * Swaps standard output for a buffer and invokes tests.<program>.main by reflection. The cast to
   * Object passes args as the single parameter instead of spreading it as varargs. The finally
   * block restores the stream even when main throws.
   */
  private static String run(String program, String... args) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      Class.forName("tests." + program).getMethod("main", String[].class).invoke(null, (Object) args);
    }
    finally {
      System.setOut(out);
    }
    return buffer.toString();
  }

  private static List<String> lines(String name) throws Exception {
    return Files.readAllLines(new File(results, name).toPath());
  }

  @Test
  public void frenchTopicsAndQueryLength() throws Exception {
    assertTrue(run("ModelSel", "-debug").contains("query 401\n1: les\n2: rivers\n"));
    assertEquals("2.0\n0.0\n", run("ModelSel", "-avgql"));
  }

  @Test
  public void featuresOfARunsQueries() throws Exception {
    run("ModelSel", "-ckqf", "PL2", "7.0", "1", "0");
    assertEquals("[2.0000 2.0000 2.0000 2.0000 2.0000]", lines("out").toString());
    run("ModelSel", "-ckapqf", "PL2", "7.0", "1", "1");
    assertTrue(lines("out.m").get(0).matches("out = \\[0\\.1500 0\\.3000 0\\.4500 0\\.1000 0\\.2500; [0-9. ]+\\];"));
    assertFalse(new File(results, "out").exists());
    assertTrue(run("ModelSel", "-tau", "PL2", "7.0", "1", "1").matches("correlation: -?[01]\\.\\d{4}\n"));
  }

  @Test
  public void averagePrecisionBesideFeatures() throws Exception {
    run("ModelSel", "-corr", "PL2", "7.0", "1", "Bo1");
    assertEquals(5, lines("m.dat").size());
    assertTrue(lines("m.dat").get(0).startsWith("0.1000 2.0000 "));
    run("ModelSel", "-corrQE", "PL2", "7.0", "Bo1", "1");
    // PL2 at 7.0 gives 0.15 without expansion and 0.10 with Bo1 (e 3). The line starts with both
    // values, then their difference -0.05, then that difference over 0.15, which is -0.3333.
    assertTrue(lines("k.dat").get(0).startsWith("0.1500 0.1000 -0.0500 -0.3333 2.0000 "));
    run("ModelSel", "-corrQE", "InL2", "8.0", "Bo1", "1");
    // Query 401 of the InL2 8.0 run has precision 0, so only the other four queries get a line.
    assertEquals(4, lines("k.dat").size());
    // For 402 the values are 0.20 without and 0.25 with Bo1, a difference of 0.05 and a ratio of
    // 0.25. The rest of the line must equal the text after the first seven characters of the
    // second m.dat line.
    assertEquals("0.2000 0.2500 0.0500 0.2500 " + lines("m.dat").get(1).substring(7), lines("k.dat").get(0));
    String out = run("ModelSel", "-etrmp", "mp.enc", "BB2");
    assertTrue(out.startsWith("0.1000 2.0000 "));
  }

  @Test
  public void modelSelectionWithAndWithoutExpansion() throws Exception {
    run("ModelSelQE", "7.0", "2", "KMeans");
    List<String> res = lines("selectionb7.00_2.res");
    assertTrue(res.get(0).startsWith("401 Q0 DOC"));
    assertTrue(res.get(res.size() - 1).startsWith("405 Q0 DOC"));
    run("ModelSelNoQE", "7.0", "3", "KMeans");
    assertTrue(lines("selectionb7.00_3.res").get(0).startsWith("401 Q0 DOC"));
  }

  @Test
  public void evaluationOfEveryResultFile() throws Exception {
    Fixture.write(new File(results, "PL2b7.0_4.res"), "401 Q0 DOC0 0 3 PL2b7.0\n401 Q0 DOC7 1 2 PL2b7.0\n"
        + "402 Q0 DOC1 0 3 PL2b7.0\n");
    run("TestAdhocEvaluation");
    assertEquals("[401 0.0058, 402 0.0116]", lines("PL2b7.0_4.apq").toString());
    assertEquals("Number of queries: 2", lines("PL2b7.0_4.txt").get(0));
  }

  @Test
  public void normalisationTasks() throws Exception {
    assertTrue(run("TFNormalisation", "-dumpdoc", "3").contains("DOC3 "));
    assertTrue(run("TFNormalisation", "-Rachel").contains("Instance created."));
    assertTrue(run("TFNormalisation", "-RIAO").contains("PL2 "));
    assertEquals(10, lines("rs.dat").size());
    assertTrue(run("TFNormalisation", "-ckretdoc").contains("overall"));
    assertTrue(run("TFNormalisation", "-ckretTF").contains("avgTF = " + Rounding.toString(Fixture.meanTitleTF(), 4)));
    assertTrue(run("TFNormalisation", "-ckquerysta", "2").contains("mean std: "));
    run("TFNormalisation", "-ckquery", "2");
    assertTrue(run("TFNormalisation", "-getBeta", "2", "1").contains("beta = "));
    assertEquals(2, Files.readAllLines(new File(dir, "docLength").toPath()).size());
    Fixture.write(new File(results, "betas"), "0.2 1.5\n");
    run("TFNormalisation", "-orgNEn", "betas", "B");
    assertTrue(lines("betas").get(0).matches("0.2 1.5 \\S+ \\S+"));
    // Fifty queries at 0.5 for beta 2.0 give the expected one-line task summary 0.5000 2.00.
    Fixture.write(new File(results, "PL2b2.0_9.apq"), "401 0.5\n".repeat(50));
    run("TFNormalisation", "-septasks", "x");
    assertEquals("[0.5000 2.00]", lines("result-ap-x").toString());
  }

  @Test
  public void simulatedQueriesGiveBeta() throws Exception {
    String out = run("TFNormalisation", "-sampleBeta", "2");
    assertTrue(out.contains("method: Normalisation2"));
    assertTrue(out.contains("beta1: ") && out.contains("number of queries with the length of 2: "));
  }
}
