/*
 * Static helpers that the experiment programs share: reading settings, writing and converting text
 * files, formatting numbers, dumping a document from the direct index, and loading runs and query
 * features from the retrieval log. Random queries share one TFRanking kept in a static field.
 * getDocumentLength draws such queries through getRandomQuery and bins the lengths of the
 * documents they retrieve with Statistics.splitIntoBin.
 */
package uk.ac.melroza.terrier.utility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import uk.ac.melroza.terrier.matching.BufferedMatching;
import uk.ac.melroza.terrier.retrievalLog.RetrievalLogManager;
import uk.ac.melroza.terrier.structures.DirectIndex;
import uk.ac.melroza.terrier.structures.DocumentIndex;
import uk.ac.melroza.terrier.structures.DocumentIndexInMemory;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.ModelPerformance;
import uk.ac.melroza.terrier.structures.Query;
import uk.ac.melroza.terrier.structures.QueryFeatures;
import uk.ac.melroza.terrier.structures.trees.TermTree;

/** Helpers the experiment programs share. */
public class SystemUtility {
  /** The ranking of the terms that random queries draw on, made on the first draw. */
  private static TFRanking ranking;

  /** @return the setting query.type: 1 title, 2 with description, 3 with narrative */
  public static int queryType() {
    // A non-numeric setting throws NumberFormatException; TRECQuery uses this value as its default
    // query type.
    return Integer.parseInt(ApplicationSetup.getProperty("query.type", "1"));
  }

  /** Writes the text into the file, replacing what it held. */
  public static void writeString(File f, String text) throws IOException {
    // Files.write truncates an existing file, so its old content is lost.
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /** @return the values rounded to the decimals, joined by the separator */
  public static String doubleArrayToString(double[] values, String separator, int decimals) {
    StringBuilder buffer = new StringBuilder();
    // {1.5, 2} with ", " and 1 decimal gives "1.5, 2.0"; an empty array gives "".
    for (int i = 0; i < values.length; i++)
      buffer.append((i > 0 ? separator : "") + Rounding.toString(values[i], decimals));
    return buffer.toString();
  }

  /** @return the DOCNO and length of the document, then "term tf" a line */
  public static StringBuffer dumpDocument(int docid) {
    DocumentIndex docIndex = new DocumentIndexInMemory();
    Lexicon lexicon = new Lexicon();
    StringBuffer buffer = new StringBuffer(docIndex.getDocumentNumber(docid) + " "
        + docIndex.getDocumentLength(docid) + ApplicationSetup.EOL);
    // Row 0 holds the term ids and row 1 their frequencies in the document, paired by index.
    int[][] terms = new DirectIndex(docIndex).getTerms(docid);
    for (int i = 0; i < terms[0].length; i++) {
      // Finding the term by id makes it the current entry, so getTerm returns its string.
      lexicon.findTerm(terms[0][i]);
      buffer.append(lexicon.getTerm() + " " + terms[1][i] + ApplicationSetup.EOL);
    }
    return buffer;
  }

  /** @return the runs of the retrieval log RESULTS_DIRECTORY/mp.enc */
  public static ModelPerformance[] loadModelPerformance() {
    return loadModelPerformance(new File(ApplicationSetup.RESULTS_DIRECTORY, "mp.enc"));
  }

  /** @return the runs of a retrieval log, a line a run */
  public static ModelPerformance[] loadModelPerformance(File f) {
    List<ModelPerformance> runs = new ArrayList<ModelPerformance>();
    try {
      // Blank lines are skipped, and every other line becomes one ModelPerformance.
      for (String line : Files.readAllLines(f.toPath()))
        if (line.trim().length() > 0)
          runs.add(new ModelPerformance(line));
    }
    catch (IOException ioe) {
      throw new RuntimeException("Cannot read the retrieval log " + f, ioe);
    }
    return runs.toArray(new ModelPerformance[0]);
  }

  /** @return a query of random.query.length valid terms drawn at random */
  public static Query getRandomQuery(Lexicon lexicon) {
    int length = Integer.parseInt(ApplicationSetup.getProperty("random.query.length", "3"));
    // Built from the lexicon of the first call and kept for every later call.
    if (ranking == null)
      ranking = new TFRanking(lexicon);
    TermTree tree = new TermTree();
    // Draws repeat until length valid ids have been found, so the loop ends only if the lexicon
    // holds a valid term; a term drawn twice gets a higher weight in the tree.
    while (length > 0) {
      // Math.random() lies in [0, 1), so termId falls between 0 and the number of entries minus 1.
      int termId = (int) (Math.random() * lexicon.getNumberOfLexiconEntries());
      if (ranking.isValidTerm(termId)) {
        lexicon.findTerm(termId);
        tree.insert(lexicon.getTerm());
        length--;
      }
    }
    return new Query(tree.toArray(), "" + System.currentTimeMillis());
  }

  /**
   * @param numberOfBins the number of bins, and the fewest documents a query must retrieve
   * @return a row of binned lengths of the documents retrieved by each of sampled.queries
   *   random queries
   */
  public static double[][] getDocumentLength(int numberOfBins) {
    Lexicon lexicon = new Lexicon();
    BufferedMatching matching = new BufferedMatching(new DocumentIndexInMemory(), lexicon,
                                                     new InvertedIndex(lexicon));
    // One row for each sampled query, sampled.queries rows (100 by default), filled by the loop
    // below.
    double[][] docLength = new double[Integer.parseInt(
        ApplicationSetup.getProperty("sampled.queries", "100"))][];
    // i advances only when a query retrieved at least numberOfBins documents, so splitIntoBin
    // never gets an empty bin; other draws are thrown away.
    for (int i = 0; i < docLength.length; ) {
      matching.bufferedMatch(getRandomQuery(lexicon));
      if (matching.getNumberOfRetrievedDocument() >= numberOfBins)
        docLength[i++] = Statistics.splitIntoBin(matching.getDocumentLength(), numberOfBins);
    }
    return docLength;
  }

  /**
   * @param qeModel the query expansion model, null without expansion (which then has
   *   expansion.documents and expansion.terms)
   * @return the features of the queries of that run of the retrieval log, in its order
   */
  public static QueryFeatures[] loadQueryFeatures(String model, String qeModel, double beta,
                                                  int queryType) {
    RetrievalLogManager log = new RetrievalLogManager();
    // With a qeModel, the run is also looked up by the expansion.documents and expansion.terms
    // settings.
    ModelPerformance run = qeModel == null ? log.getModelPerformance(model, queryType, beta)
        : log.getModelPerformance(model, qeModel, queryType, QueryExpansionSetup.DOCUMENTS,
                                  QueryExpansionSetup.TERMS, beta);
    QueryFeatures[] features = new QueryFeatures[run.queryNo.length];
    // The features keep the order of run.queryNo, and each one is tagged with its query number.
    for (int i = 0; i < features.length; i++) {
      features[i] = new QueryFeatures(log.getFeatureVector(run.queryNo[i], queryType));
      features[i].setQueryId(run.queryNo[i]);
    }
    return features;
  }

  /**
   * Writes f.m, a Matlab matrix named after f whose rows are the lines of f.
   * @return the file f.m
   */
  public static File convertToMatlabFormat(File f) throws IOException {
    StringBuilder rows = new StringBuilder();
    // The lines "1 2" and "3 4" of a file m give "m = [1 2; 3 4];", written to m.m; blank lines
    // are dropped.
    for (String line : Files.readAllLines(f.toPath()))
      if (line.trim().length() > 0)
        rows.append((rows.length() > 0 ? "; " : "") + line.trim());
    File matlab = new File(f.getPath() + ".m");
    writeString(matlab, f.getName() + " = [" + rows + "];" + ApplicationSetup.EOL);
    return matlab;
  }
}
