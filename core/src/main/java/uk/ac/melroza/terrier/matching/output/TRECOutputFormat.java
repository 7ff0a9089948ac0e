/*
 * Prints TREC run lines by walking the result set's parallel docid and score arrays backwards.
 * Each docid is mapped to its DOCNO through the document index.
 */
package uk.ac.melroza.terrier.matching.output;

import java.io.PrintWriter;

import uk.ac.melroza.terrier.matching.ResultSet;
import uk.ac.melroza.terrier.structures.DocumentIndex;
import uk.ac.melroza.terrier.utility.ApplicationSetup;

/**
 * Writes results in TREC form, qid Q0 docno rank score info, best first: from the end of the
 * finalised result set, at most matching.retrieved_set_size lines a query.
 */
public class TRECOutputFormat implements OutputFormat {
  private final DocumentIndex docIndex;
  /**
   * The size is read once per instance, at construction, and a non-numeric value throws
   * NumberFormatException.
   */
  private final int size = Integer.parseInt(
      ApplicationSetup.getProperty("matching.retrieved_set_size", "1000"));

  public TRECOutputFormat(DocumentIndex docIndex) {
    this.docIndex = docIndex;
  }

  public void printResults(String queryNo, ResultSet resultSet, PrintWriter out, String info) {
    int[] docids = resultSet.getDocids();
    double[] scores = resultSet.getScores();
    for (int rank = 0; rank < size && rank < docids.length; rank++) {
      // Example: five results give indices 4, 3, 2, 1, 0 for ranks 0 to 4, so the last array entry
      // is printed first, with rank 0.
      int i = docids.length - 1 - rank;
      out.println(queryNo + " Q0 " + docIndex.getDocumentNumber(docids[i]) + " " + rank + " "
                  + scores[i] + " " + info);
    }
  }
}
