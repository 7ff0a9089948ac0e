/*
 * Declares the one call that writes a query's ranked results to a writer, tagged with the query
 * number and a run label.
 */
package uk.ac.melroza.terrier.matching.output;

import java.io.PrintWriter;

import uk.ac.melroza.terrier.matching.ResultSet;

/** Writes the result set of a query. */
public interface OutputFormat {
  void printResults(String queryNo, ResultSet resultSet, PrintWriter out, String info);
}
