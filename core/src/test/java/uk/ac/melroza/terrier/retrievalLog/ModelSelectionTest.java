/*
 * Reads logged run performance and derives query features from the index, then checks k-means
 * clustering and Matlab export. The class fixture adds a third document and one topic to the
 * collection and writes a results log with one run without expansion and one with Bo1. The lookup
 * and feature tests depend on that installed state.
 */
package uk.ac.melroza.terrier.retrievalLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.ac.melroza.terrier.Fixture;
import uk.ac.melroza.terrier.structures.CVector;
import uk.ac.melroza.terrier.structures.QueryFeatures;
import uk.ac.melroza.terrier.utility.SystemUtility;
import uk.ac.melroza.terrier.utility.clustering.KMeans;

public class ModelSelectionTest {
  private static File dir;

  @BeforeClass
  public static void install() throws Exception {
    dir = Fixture.install("",
        "etc/collection.spec", "c.trec",
        "c.trec", Fixture.TWO_DOCUMENTS + "<DOC><DOCNO>D3</DOCNO>lime</DOC>",
        "etc/trec.topics.list", "t.txt",
        "t.txt", "<top><num> Number: 401 <title> dogs cats missing </top>",
        "var/results/mp.enc", "PL2 null 1 7.0 0 0 401 0.5\n\nPL2 Bo1 1 7.0 3 10 401 0.6\n");
  }

  @Test
  public void runsAreFoundWithAndWithoutExpansion() {
    RetrievalLogManager log = new RetrievalLogManager();
    assertEquals(0.5, log.getModelPerformance("PL2", 1, 7.0).averagePrecision[0], 0);
    // Model names match regardless of case, as the lower-case pl2 here shows.
    assertEquals("Bo1", log.getModelPerformance("pl2", "Bo1", 1, 3, 10, 7.0).getQEModel());
    // A run differing from every logged one in any field, such as beta or query type, yields null
    // rather than a nearest match.
    assertNull(log.getModelPerformance("PL2", "Bo1", 1, 3, 10, 1.0));
    assertNull(log.getModelPerformance("PL2", 2, 7.0));
  }

  @Test
  public void featuresOfTheRunsQueriesFromTheIndex() {
    // N 3, T 7; dog: Nt 2, TF 3; cat: Nt 1, TF 1; ql 3, 2 documents retrieved
    double[] expected = {3, 1.0849625, 2.0148737, 0.4299112, 0.5849625};
    // Features come from the topic text and the index, so the run with expansion yields the same
    // vector as the one without.
    for (String qeModel : new String[] {null, "Bo1"}) {
      QueryFeatures[] qf = SystemUtility.loadQueryFeatures("PL2", qeModel, 7.0, 1);
      assertEquals(1, qf.length);
      assertEquals("401", qf[0].getQueryId());
      assertArrayEquals(expected, qf[0].getFeatureVector(), 1e-6);
    }
  }

  @Test
  public void kMeansMovesCentroidsUntilStable() {
    KMeans kMeans = new KMeans();
    kMeans.setElements(new CVector[] {new CVector(new double[] {0, 0}, "a"),
        new CVector(new double[] {1, 0}, "b"), new CVector(new double[] {10, 0}, "c"),
        new CVector(new double[] {11, 0}, "d")});
    // With threshold 2, the two pairs, 0 and 1 versus 10 and 11, settle into two clusters, and
    // members keep their input order inside a cluster.
    kMeans.setThreshold(2);
    kMeans.cluster();
    assertEquals(2, kMeans.getNumberOfClusters());
    assertEquals(0, kMeans.getClusterNo("b"));
    assertEquals(1, kMeans.getClusterNo("c"));
    assertEquals("d", kMeans.getVectorsInCluster(1)[1].id);
    // A point at 6 is 5.5 from the first centroid, 0.5, and 4.5 from the second, 10.5, so it joins
    // cluster 1.
    assertEquals(1, kMeans.closestCluster(new CVector(new double[] {6, 0}, "e")));
  }

  @Test
  public void matlabMatrixOfTheRows() throws Exception {
    File f = new File(dir, "out");
    SystemUtility.writeString(f, "1 2\n3 4\n");
    File m = SystemUtility.convertToMatlabFormat(f);
    // The file name becomes the variable name, and each line becomes a row ended by a semicolon.
    assertEquals("out = [1 2; 3 4];\n", new String(Files.readAllBytes(m.toPath())));
  }
}
