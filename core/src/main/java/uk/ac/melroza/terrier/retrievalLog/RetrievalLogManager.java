/*
 * Looks up evaluated runs and query features for choosing among retrieval settings. Each manager
 * loads the run list once from the retrieval log, and each lookup scans it linearly for the first
 * run that matches every setting. A feature vector is computed on every call by matching the topic
 * against the in-memory collection. The topic set for each query type is built on first use and
 * then kept.
 */
package uk.ac.melroza.terrier.retrievalLog;

import java.util.HashMap;
import java.util.Map;

import uk.ac.melroza.terrier.structures.DocumentIndexInMemory;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.ModelPerformance;
import uk.ac.melroza.terrier.structures.QueryFeatures;
import uk.ac.melroza.terrier.structures.TRECQuery;
import uk.ac.melroza.terrier.utility.SystemUtility;

/** Picks runs out of the retrieval log RESULTS_DIRECTORY/mp.enc, and the features of its topics. */
public class RetrievalLogManager {
  private final ModelPerformance[] runs = SystemUtility.loadModelPerformance();
  /** The topics read with each query type, read on the first feature vector of that type. */
  private final Map<Integer, TRECQuery> topics = new HashMap<Integer, TRECQuery>();

  /** @return the run of the model without query expansion, or null */
  public ModelPerformance getModelPerformance(String model, int queryType, double beta) {
    // A run without expansion is stored with qeModel "null", 0 documents and 0 terms.
    return getModelPerformance(model, "null", queryType, 0, 0, beta);
  }

  /** @return the run of the model with that query expansion, or null */
  public ModelPerformance getModelPerformance(String model, String qeModel, int queryType,
                                              int documents, int terms, double beta) {
    // Model names match without regard to case, and beta must match exactly by ==, so 7.0 and
    // 7.00000001 differ. The first matching line wins.
    for (ModelPerformance run : runs)
      if (run.model.equalsIgnoreCase(model) && run.getQEModel().equalsIgnoreCase(qeModel)
          && run.queryType == queryType && run.documents == documents && run.terms == terms
          && run.beta == beta)
        return run;
    return null;
  }

  /** @return the features of the topic of that number, read with the query type */
  public double[] getFeatureVector(String queryId, int queryType) {
    Lexicon lexicon = new Lexicon();
    // computeIfAbsent builds a TRECQuery from the query type on first use and reuses it
    // afterwards. The new index objects all read the one shared collection.
    return new QueryFeatures(topics.computeIfAbsent(queryType, TRECQuery::new).getQuery(queryId), new DocumentIndexInMemory(),
                             lexicon, new InvertedIndex(lexicon)).getFeatureVector();
  }
}
