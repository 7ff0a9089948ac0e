package uk.ac.melroza.terrier.matching;

import java.util.Vector;

import uk.ac.melroza.terrier.structures.CVector;
import uk.ac.melroza.terrier.structures.ModelPerformance;
import uk.ac.melroza.terrier.structures.ModelPerformanceOnCluster;
import uk.ac.melroza.terrier.structures.QueryFeatures;
import uk.ac.melroza.terrier.utility.clustering.ClusteringMethod;

/**
 * This class selects the best term weighting model using a cluster method
 * @see uk.ac.melroza.terrier.utility.clustering.ClusteringMethod
 */
public class WeightingModelSelection {
  /**
   * Holds the clusters built by the initialise methods. closestCluster and getCluster read that
   * state later.
   */
  ClusteringMethod clsMethod;

  /**A list of best weighting models on each cluster*/
  protected String[] bestModel;
  /**A list of best QE models on each cluster*/
  protected String[] bestQEModel;

  /**A boolean value indicating whether the best weighting model combines with the best QE model*/
  public boolean queryExpansion;
  /**The number of queries in the training set*/
  protected int numberOfTrainingQuery;

  /**The performances of models on each cluster*/
  protected ModelPerformanceOnCluster[] trainingMpc;

  /**
   * Constructor for retrieval that without query expansion
   * @param qf A list of QueryFeatures
   * @param id A list of query id
   * @param mp A list of ModelPerformance
   * @param cls A cluster method
   * @param threshold The clustering threshold
   */
  public WeightingModelSelection(QueryFeatures[] qf, String[] id,
                                 ModelPerformance[] mp, ClusteringMethod cls,
                                 int threshold) {
    // bestQEModel is never assigned on this path and stays null.
    queryExpansion = false;
    initialiseNoQE(qf, id, mp, cls, threshold);
  }

  /**
   * Constructor for retrieval with query expansion
   * @param qf A list of QueryFeatures
   * @param id A list of query id
   * @param mp A list of ModelPerformance
   * @param cls A cluster method
   * @param threshold The clustering threshold
   * @param qExp Apply query expansion
   */
  public WeightingModelSelection(QueryFeatures[] qf, String[] id,
                                 ModelPerformance[] mp, ClusteringMethod cls,
                                 int threshold,
                                 boolean qExp) {
    queryExpansion = qExp;

    if (!queryExpansion)
      initialiseNoQE(qf, id, mp, cls, threshold);
    else
      initialiseWithQE(qf, id, mp, cls, threshold);

    // Clusters are printed numbered from 1, while the arrays are indexed from 0.
    for (int i = 0; i < bestModel.length; i++)
      System.err.println("Cluster " + (i + 1) + ": " + bestModel[i]
                         + (bestQEModel != null ? " + " + bestQEModel[i] : ""));
  }

  /**
   * Initialise the performance without considering query expansion
   * @param qf A list of QueryFeatures
   * @param id An list of query id
   * @param mp A list of ModelPerformance
   * @param cls A cluster method
   * @param threshold The clustering threshold
   */
  private void initialiseNoQE(QueryFeatures[] qf, String[] id,
                              ModelPerformance[] mp, ClusteringMethod cls,
                              int threshold) {
    System.out.println("qf.length = " + qf.length);
    System.out.println("id.length = " + id.length);
    System.out.println("mp.length = " + mp.length);
    System.out.println("threshold = " + threshold);
    // qf and id are paired by index, and the number of training queries comes from id.length. qf
    // must have at least that many entries.
    numberOfTrainingQuery = id.length;
    clsMethod = cls;

    CVector[] cVectors = new CVector[numberOfTrainingQuery];
    for (int i = 0; i < numberOfTrainingQuery; i++)
      cVectors[i] = new CVector(qf[i].getFeatureVector(), id[i]);

    // Elements and threshold are set before cluster() runs. MPToMPC needs the finished clusters to
    // map query ids to cluster numbers, so it must come after this.
    clsMethod.setElements(cVectors);
    clsMethod.setThreshold(threshold);
    clsMethod.cluster();

    ModelPerformanceOnCluster[] mpc = new ModelPerformanceOnCluster[mp.length];
    for (int i = 0; i < mp.length; i++)
      mpc[i] = MPToMPC(mp[i], qf);

    bestModel = new String[clsMethod.getNumberOfClusters()];
    for (int i = 0; i < clsMethod.getNumberOfClusters(); i++) {
      // Starting at -1 lets any model with a non-negative MAP win. Because the test is a strict >,
      // a tie keeps the earlier model in mp.
      double maxMAP = -1;
      int pos = -1;
      for (int j = 0; j < mpc.length; j++) {
        if (mpc[j].getMeanAveragePrecisionOnCluster(i) > maxMAP) {
          maxMAP = mpc[j].getMeanAveragePrecisionOnCluster(i);
          pos = j;
        }
      }
      // The stored model name becomes a full class name under the models package.
      bestModel[i] = "uk.ac.melroza.terrier.matching.models." +
          mpc[pos].model;
    }
    trainingMpc = mpc;
  }

  /**
   * Considering query expansion
   * @param qf A list of QueryFeatures
   * @param id An list of query id
   * @param mp A list of ModelPerformance
   * @param cls A cluster method
   * @param threshold The clustering threshold
   */
  private void initialiseWithQE(QueryFeatures[] qf, String[] id,
                                ModelPerformance[] mp, ClusteringMethod cls,
                                int threshold) {
    System.out.println("qf.length = " + qf.length);
    System.out.println("id.length = " + id.length);
    System.out.println("mp.length = " + mp.length);
    System.out.println("threshold = " + threshold);
    numberOfTrainingQuery = id.length;
    clsMethod = cls;

    CVector[] cVectors = new CVector[numberOfTrainingQuery];
    for (int i = 0; i < numberOfTrainingQuery; i++)
      cVectors[i] = new CVector(qf[i].getFeatureVector(), id[i]);

    clsMethod.setElements(cVectors);
    clsMethod.setThreshold(threshold);
    clsMethod.cluster();

    ModelPerformanceOnCluster[] mpc = new ModelPerformanceOnCluster[mp.length];
    for (int i = 0; i < mp.length; i++)
      mpc[i] = MPToMPC(mp[i], qf);

    bestModel = new String[clsMethod.getNumberOfClusters()];
    bestQEModel = new String[bestModel.length];
    for (int i = 0; i < clsMethod.getNumberOfClusters(); i++) {
      double maxMAP = -1;
      int pos = -1;
      for (int j = 0; j < mpc.length; j++) {
        if (mpc[j].getMeanAveragePrecisionOnCluster(i) > maxMAP) {
          maxMAP = mpc[j].getMeanAveragePrecisionOnCluster(i);
          pos = j;
        }
      }
      bestModel[i] = "uk.ac.melroza.terrier.matching.models." +
          mpc[pos].model;
      // The QE model is taken from the same entry as the best weighting model. The pair is chosen
      // together by MAP, not selected separately.
      bestQEModel[i] = "uk.ac.melroza.terrier.matching.models.queryexpansion." +
          mpc[pos].qeModel;
    }
    trainingMpc = mpc;
  }

  /**
   * Groups the average precisions of a model by cluster
   * @param mp ModelPerformance
   * @param qf QueryFeatures[]
   * @return The model performance on each cluster, or null on an index error
   */
  protected ModelPerformanceOnCluster MPToMPC(ModelPerformance mp,
                                              QueryFeatures[] qf) {
    ModelPerformanceOnCluster mpc = null;

    // One vector of average precisions per cluster, filled in query order.
    Vector[] AP = new Vector[clsMethod.getNumberOfClusters()];
    for (int i = 0; i < AP.length; i++)
      AP[i] = new Vector(0);

    int i = 0;
    try {
      for (i = 0; i < qf.length; i++) {
        String id = qf[i].getQueryId();
        int clusterNo = clsMethod.getClusterNo(id);
        // The average precision and the cluster both come from the query id of qf[i]; a run that
        // lacks the query gives it 0.
        AP[clusterNo].addElement(mp.getAveragePrecision(id));
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
      return null;
    }
    mpc = new ModelPerformanceOnCluster(mp.model, AP);
    mpc.qeModel = mp.getQEModel();
    return mpc;
  }

  /**
   * Gets the vectors in a cluster
   * @param clusterNo int
   * @return CVector[]
   */
  public CVector[] getCluster(int clusterNo) {
    return clsMethod.getVectorsInCluster(clusterNo);
  }

  /**
   * Get the best weighting model and best QE model respectively
   * @param cVec CVector
   * @return String[]
   */
  public String[] getBestModelWithQE(CVector cVec) {
    // Returns two entries: index 0 is the weighting model and index 1 is the QE model of the
    // nearest cluster.
    int clsNo = clsMethod.closestCluster(cVec);
    String[] buffer = new String[2];
    buffer[0] = bestModel[clsNo];
    buffer[1] = bestQEModel[clsNo];
    return buffer;
  }

  /**
   * Get the best weighting model and best QE model respectively
   * @param qfVector double[]
   * @param queryId String
   * @return String[]
   */
  public String[] getBestModelWithQE(double[] qfVector, String queryId) {
    return getBestModelWithQE(new CVector(qfVector, queryId));
  }

  /**
   * Get the best weighting model and best QE model respectively
   * @param qf QueryFeatures
   * @return String[]
   */
  public String[] getBestModelWithQE(QueryFeatures qf) {
    return getBestModelWithQE(qf.getFeatureVector(), qf.getQueryId());
  }

  /**
   * Get the best weighting model
   * @param qf QueryFeatures
   * @return String
   */
  public String getBestModel(QueryFeatures qf) {
    return getBestModel(qf.getFeatureVector(), qf.getQueryId());
  }

  /**
   * Get the best weighting model
   * @param qfVector double[]
   * @param queryId String
   * @return String
   */
  public String getBestModel(double[] qfVector, String queryId) {
    return getBestModel(new CVector(qfVector, queryId));
  }

  /**
   * Get the best weighting model
   * @param cVec CVector
   * @return String
   */
  public String getBestModel(CVector cVec) {
    // The nearest cluster is decided by the clustering method, and its index selects the entry in
    // bestModel.
    int clsNo = clsMethod.closestCluster(cVec);
    return bestModel[clsNo];
  }

}
