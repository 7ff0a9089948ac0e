/*
 * Loads the weighting model named by trec.model, sets its beta and attaches it to one shared
 * matching engine. It then runs every TREC topic through match, score and finalise, and prints
 * each result set in TREC format. A persistent counter numbers the runs, so repeated calls write
 * separate result files.
 */
package uk.ac.melroza.terrier.applications;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;

import uk.ac.melroza.terrier.matching.BufferedMatching;
import uk.ac.melroza.terrier.matching.models.WeightingModel;
import uk.ac.melroza.terrier.matching.output.TRECOutputFormat;
import uk.ac.melroza.terrier.structures.DocumentIndex;
import uk.ac.melroza.terrier.structures.DocumentIndexInMemory;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.Query;
import uk.ac.melroza.terrier.structures.TRECQuery;
import uk.ac.melroza.terrier.utility.ApplicationSetup;

/**
 * Batch retrieval: every topic is matched and scored with the weighting model of the setting
 * trec.model, and the results go to RESULTS_DIRECTORY/info_counter.res, the counter kept in the
 * querycounter file there.
 */
public class TRECQuerying {
  /**
   * Field initialisers run in order, so the lexicon exists before the inverted index and the
   * matching that take it.
   */
  protected DocumentIndex docIndex = new DocumentIndexInMemory();
  protected Lexicon lexicon = new Lexicon();
  protected InvertedIndex invertedIndex = new InvertedIndex(lexicon);
  protected BufferedMatching matching = new BufferedMatching(docIndex, lexicon, invertedIndex);

  /** Runs every topic with the model at that beta. */
  public void query(double beta) {
    try {
      WeightingModel wmodel = (WeightingModel) Class.forName("uk.ac.melroza.terrier.matching.models."
          + ApplicationSetup.getProperty("trec.model", "PL2")).getDeclaredConstructor().newInstance();
      wmodel.setBeta(beta);
      matching.setWeightingModel(wmodel);
      File dir = new File(ApplicationSetup.RESULTS_DIRECTORY);
      dir.mkdirs();
      File counterFile = new File(dir, "querycounter");
      // With no counter file the counter is 0; otherwise it is the first line plus one, so a file
      // holding 4 gives 5. A blank or non-numeric first line throws NumberFormatException.
      int counter = counterFile.exists()
          ? Integer.parseInt(Files.readAllLines(counterFile.toPath()).get(0).trim()) + 1 : 0;
      // The new number is saved before retrieval, so a run that fails later still uses it up.
      Files.write(counterFile.toPath(), (counter + ApplicationSetup.EOL).getBytes());
      File resultFile = new File(dir, wmodel.getInfo() + "_" + counter + ApplicationSetup.SUFFIX_RETRIEVED);
      TRECOutputFormat output = new TRECOutputFormat(docIndex);
      try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(resultFile.toPath()))) {
        TRECQuery queries = new TRECQuery();
        while (queries.hasMoreQueries()) {
          Query query = queries.nextQuery();
          System.err.println("processing query " + query.getQueryNumber());
          // These three calls must stay in this order: scoring reads the buffered postings, and
          // finalising sorts what scoring produced.
          matching.bufferedMatch(query);
          matching.bufferedScore();
          matching.finaliseResultset();
          output.printResults(query.getQueryNumber(), matching.getResultSet(), out, matching.getInfo());
        }
      }
      System.err.println("results written to " + resultFile.getPath());
    }
    catch (IOException | ReflectiveOperationException e) {
      e.printStackTrace();
      System.exit(1);
    }
  }
}
