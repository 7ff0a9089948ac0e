/*
 * evaluate fills the query list and the parallel per-query arrays that the two writers then read,
 * so evaluate must run first; a second call replaces the earlier results. Relevant documents come
 * from the qrels as a set per query. Result-file docnos are grouped per query, keeping file order,
 * and each measure is computed from those lists.
 */
package uk.ac.melroza.terrier.evaluation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.ac.melroza.terrier.utility.ApplicationSetup;
import uk.ac.melroza.terrier.utility.Rounding;
import uk.ac.melroza.terrier.utility.Statistics;
import uk.ac.melroza.terrier.utility.SystemUtility;

/**
 * Evaluates a result file against qrels (qid 0 docno rel, rel > 0 relevant): average precision,
 * R-precision and precision at 10 of each query of the result file that has relevant documents,
 * in the order of the result file, whose lines of a query are taken as ranked best first.
 */
public class AdhocEvaluation {
  /**
   * The position of a query in queryIds is its index in all three arrays.
   */
  private final List<String> queryIds = new ArrayList<String>();
  private double[] averagePrecision, rPrecision, precisionAt10;

  /** Evaluates the result file; relative names are taken from INSTALL_DIRECTORY. */
  public void evaluate(String qrelsFile, String resultFile) throws IOException {
    Map<String, Set<String>> relevant = new HashMap<String, Set<String>>();
    for (String line : Files.readAllLines(Paths.get(ApplicationSetup.makeAbsolute(qrelsFile)))) {
      String[] f = line.trim().split("\\s+");
      // Lines with fewer than four fields are skipped; a fourth field that is not an integer
      // throws NumberFormatException.
      if (f.length >= 4 && Integer.parseInt(f[3]) > 0)
        relevant.computeIfAbsent(f[0], k -> new HashSet<String>()).add(f[2]);
    }
    Map<String, List<String>> ranking = new LinkedHashMap<String, List<String>>();
    for (String line : Files.readAllLines(Paths.get(ApplicationSetup.makeAbsolute(resultFile)))) {
      String[] f = line.trim().split("\\s+");
      // Queries absent from the relevant map are dropped, which also keeps rel.size() above zero
      // in the divisions below.
      if (f.length >= 3 && relevant.containsKey(f[0]))
        ranking.computeIfAbsent(f[0], k -> new ArrayList<String>()).add(f[2]);
    }
    queryIds.clear();
    queryIds.addAll(ranking.keySet());
    averagePrecision = new double[queryIds.size()];
    rPrecision = new double[queryIds.size()];
    precisionAt10 = new double[queryIds.size()];
    for (int q = 0; q < queryIds.size(); q++) {
      Set<String> rel = relevant.get(queryIds.get(q));
      List<String> docs = ranking.get(queryIds.get(q));
      int found = 0;
      for (int r = 0; r < docs.size(); r++)
        if (rel.contains(docs.get(r)))
          averagePrecision[q] += (double) ++found / (r + 1);
      averagePrecision[q] /= rel.size();
      rPrecision[q] = (double) relevantInTop(docs, rel, rel.size()) / rel.size();
      // Always divides by 10, so a query with 4 retrieved documents, 2 of them relevant, scores
      // 0.2.
      precisionAt10[q] = relevantInTop(docs, rel, 10) / 10d;
    }
  }

  private static int relevantInTop(List<String> docs, Set<String> rel, int n) {
    int found = 0;
    // Stops at n or at the end of the ranking, whichever comes first.
    for (int r = 0; r < n && r < docs.size(); r++)
      if (rel.contains(docs.get(r)))
        found++;
    return found;
  }

  /** Writes the number of queries, MAP, R-precision and P@10. */
  public void writeEvaluationResult(String file) throws IOException {
    String EOL = ApplicationSetup.EOL;
    SystemUtility.writeString(new File(file),
        "Number of queries: " + queryIds.size() + EOL
        + "Average Precision: " + Rounding.toString(Statistics.mean(averagePrecision), 4) + EOL
        + "R Precision: " + Rounding.toString(Statistics.mean(rPrecision), 4) + EOL
        + "Precision at 10: " + Rounding.toString(Statistics.mean(precisionAt10), 4) + EOL);
  }

  /** Writes qid AP, a line a query. */
  public void writeEvaluationResultOfEachQuery(String file) throws IOException {
    StringBuilder buffer = new StringBuilder();
    for (int q = 0; q < queryIds.size(); q++)
      buffer.append(queryIds.get(q) + " " + Rounding.toString(averagePrecision[q], 4)
                    + ApplicationSetup.EOL);
    SystemUtility.writeString(new File(file), buffer.toString());
  }
}
