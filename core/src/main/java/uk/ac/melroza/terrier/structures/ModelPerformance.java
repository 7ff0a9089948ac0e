/*
 * Parses one whitespace-separated log line into run settings and parallel arrays of query numbers
 * and average precisions. The mean and per-query lookups are answered from those arrays.
 */
package uk.ac.melroza.terrier.structures;

/**
 * An evaluated run of the retrieval log: a line
 * model qeModel queryType beta documents terms qid AP qid AP ...
 * (qeModel null, documents and terms 0 without query expansion).
 */
public class ModelPerformance {
  public String model;
  public double beta;
  public int queryType;
  public int documents;
  public int terms;
  public String[] queryNo;
  public double[] averagePrecision;
  private final String qeModel;

  /** @param line a line of the retrieval log */
  public ModelPerformance(String line) {
    // Leading and trailing blanks are trimmed first, so split yields no empty first field.
    String[] f = line.trim().split("\\s+");
    model = f[0];
    qeModel = f[1];
    queryType = Integer.parseInt(f[2]);
    beta = Double.parseDouble(f[3]);
    documents = Integer.parseInt(f[4]);
    terms = Integer.parseInt(f[5]);
    // Fields after the sixth come in pairs. For example, "PL2 null 1 7.0 0 0 301 0.25 302 0.5"
    // gives queries 301 and 302 with 0.25 and 0.5, and a mean of 0.375. An odd trailing field is
    // dropped by the integer division.
    queryNo = new String[(f.length - 6) / 2];
    averagePrecision = new double[queryNo.length];
    for (int i = 0; i < queryNo.length; i++) {
      queryNo[i] = f[6 + 2 * i];
      averagePrecision[i] = Double.parseDouble(f[7 + 2 * i]);
    }
  }

  /** @return the query expansion model, "null" without query expansion */
  public String getQEModel() {
    return qeModel;
  }

  public int getNumberOfQueries() {
    return queryNo.length;
  }

  public double getMeanAveragePrecision() {
    double sum = 0;
    for (double ap : averagePrecision)
      sum += ap;
    // A line with no query pairs gives 0/0, which is NaN.
    return sum / averagePrecision.length;
  }

  /** @return the average precision of the query, 0 when the run lacks it */
  public double getAveragePrecision(String queryNo) {
    // The search is linear, so if a query number repeats, the first one wins.
    for (int i = 0; i < this.queryNo.length; i++)
      if (this.queryNo[i].equals(queryNo))
        return averagePrecision[i];
    return 0;
  }
}
