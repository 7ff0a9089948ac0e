/*
 * Builds a matching engine and a query simulator over one shared set of in-memory index
 * structures, and loads both models by class name from the settings. The constructor sets up the
 * state that later calls rely on: beta goes to the weighting model, that model is attached to the
 * matching, and the expansion model goes to the simulator. get2StepSampledQuery then hands the
 * simulator that same beta and matching.
 */
package uk.ac.melroza.terrier.applications;

import uk.ac.melroza.terrier.matching.BufferedMatching;
import uk.ac.melroza.terrier.matching.QuerySimulation;
import uk.ac.melroza.terrier.matching.models.WeightingModel;
import uk.ac.melroza.terrier.matching.models.queryexpansion.QueryExpansionModel;
import uk.ac.melroza.terrier.structures.DocumentIndex;
import uk.ac.melroza.terrier.structures.DocumentIndexInMemory;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.Query;
import uk.ac.melroza.terrier.utility.ApplicationSetup;

/**
 * Samples queries by query simulation: the matching uses the model of trec.model at
 * simulation.beta, the expansion the model of trec.qe.model.
 */
public class SimulateQuery {
  /**
   * Read once when the instance is created, with a default of 1.0; a value that is not a number
   * throws NumberFormatException before the constructor body runs.
   */
  protected double beta = Double.parseDouble(ApplicationSetup.getProperty("simulation.beta", "1.0"));
  protected BufferedMatching matching;
  protected QuerySimulation querySimulation;
  protected WeightingModel wmodel;

  public SimulateQuery() {
    DocumentIndex docIndex = new DocumentIndexInMemory();
    Lexicon lexicon = new Lexicon();
    InvertedIndex invertedIndex = new InvertedIndex(lexicon);
    // The matching and the simulator are given the same three index objects, so both see one
    // collection.
    matching = new BufferedMatching(docIndex, lexicon, invertedIndex);
    querySimulation = new QuerySimulation(docIndex, lexicon, invertedIndex);
    try {
      wmodel = (WeightingModel) Class.forName("uk.ac.melroza.terrier.matching.models."
          + ApplicationSetup.getProperty("trec.model", "PL2")).getDeclaredConstructor().newInstance();
      querySimulation.setQueryExpansionModel((QueryExpansionModel) Class.forName(
          "uk.ac.melroza.terrier.matching.models.queryexpansion."
          + ApplicationSetup.getProperty("trec.qe.model", "Bo1")).getDeclaredConstructor().newInstance());
    }
    catch (ReflectiveOperationException e) {
      // A missing or non-instantiable model class ends the process, so wmodel is always set by the
      // time setBeta is reached.
      System.err.println("Exception while loading the models:\n" + e);
      System.exit(1);
    }
    wmodel.setBeta(beta);
    matching.setWeightingModel(wmodel);
  }

  public String getWeightingModelInfo() {
    return wmodel.getInfo();
  }

  /** @return a query sampled in two steps, its length drawn from min to max */
  public Query get2StepSampledQuery(int queryLengthLowerBound, int queryLengthUpperBound) {
    return querySimulation.twoStepSampleQuery(beta, matching, queryLengthLowerBound,
                                              queryLengthUpperBound);
  }

  public double getBeta() {
    return beta;
  }
}
