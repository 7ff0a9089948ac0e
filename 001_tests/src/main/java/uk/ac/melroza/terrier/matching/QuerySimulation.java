package uk.ac.melroza.terrier.matching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import uk.ac.melroza.terrier.structures.CollectionStatistics;
import uk.ac.melroza.terrier.structures.DirectIndex;
import uk.ac.melroza.terrier.structures.DocumentIndex;
import uk.ac.melroza.terrier.structures.ExpansionTerms;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.Query;
import uk.ac.melroza.terrier.structures.trees.TermTree;
import uk.ac.melroza.terrier.structures.trees.TermTreeNode;
import uk.ac.melroza.terrier.utility.QueryExpansionSetup;
import uk.ac.melroza.terrier.utility.Similarity;
import uk.ac.melroza.terrier.utility.TFRanking;

/**
 * This class is a subclass of QueryExpansion and builds pseudo(simulated) feedback queries
 * @see uk.ac.melroza.terrier.matching.QueryExpansion
 */
public class QuerySimulation extends QueryExpansion {
  /**A ranking class which perform ranking changing term id into term term frequency*/
  protected TFRanking ranking;
  /**The number of random seeds for constructing pseudo queries*/
  public final int NUMBEROFSEEDS = 1;

  /**
   * Constructor
   * @param documentIndex DocumentIndex
   * @param lexicon Lexicon
   * @param invertedIndex InvertedIndex
   */
  public QuerySimulation(DocumentIndex documentIndex, Lexicon lexicon, InvertedIndex invertedIndex) {
    super();
    this.lexicon = lexicon;
    this.invertedIndex = invertedIndex;
    this.documentIndex = documentIndex;
    // The direct index reads each feedback document's terms during expansion, so it has to share
    // the document index used for document lengths.
    this.directIndex = new DirectIndex(documentIndex);
    // The ranking is used both to pick the first seed candidate and to reject term ids that are
    // not valid.
    ranking = new TFRanking(lexicon);
  }

  /**
   * Builds a pseudo query from randomly chosen valid terms
   * @param sizeOfQuery The size of the pseudo query
   * @return a pseudo query as a Query object
   */
  public Query getRandomQuery(int sizeOfQuery) {
    TermTree qtree = new TermTree();
    for (int i = 0; i < sizeOfQuery; i++) {
      int seedTermId = getRandomValidTermId();
      // findTerm positions the lexicon on the id, and getTerm reads the term at that position, so
      // these two calls must stay in this order.
      lexicon.findTerm(seedTermId);
      qtree.insert(lexicon.getTerm());
    }
    String queryId = getRandomQueryId();
    return new Query(qtree.toArray(), queryId);
  }

  /**
   * Builds a pseudo query from randomly chosen valid terms
   * @param queryLengthLowerBound Int
   * @param queryLengthUpperBound int
   * @return a pseudo query as a Query object
   */
  public Query getRandomQuery(int queryLengthLowerBound, int queryLengthUpperBound) {
    // Both bounds are inclusive. For example, lower 2 and upper 4 give Math.random()*3, which
    // casts to 0, 1 or 2, so the size is 2, 3 or 4.
    int sizeOfQuery = queryLengthLowerBound +
        (int) (Math.random() * (queryLengthUpperBound - queryLengthLowerBound + 1));

    TermTree qtree = new TermTree();
    for (int i = 0; i < sizeOfQuery; i++) {
      int seedTermId = getRandomValidTermId();
      lexicon.findTerm(seedTermId);
      qtree.insert(lexicon.getTerm());
    }
    String queryId = getRandomQueryId();
    return new Query(qtree.toArray(), queryId);
  }

  /**
   * Builds a pseudo query from a term id
   * @param seedTermId int
   * @param beta double
   * @param matching BufferedMatching
   * @return Query
   */
  public Query sampleQuery(int seedTermId, double beta, BufferedMatching matching) {
    lexicon.findTerm(seedTermId);
    return sampleQuery(lexicon.getTerm(), beta, matching);
  }

  /**
   * Builds a pseudo query from a term
   * @param seedTerm String
   * @param beta double
   * @param matching BufferedMatching
   * @return Query
   */
  public Query sampleQuery(String seedTerm, double beta, BufferedMatching matching) {
    System.out.println();
    TermTree queryTree = new TermTree();
    queryTree.insert(seedTerm);
    String queryId = getRandomQueryId();
    // The result set is read only after matching, scoring and finalising have run in this order.
    matching.bufferedMatch(queryId, queryTree.toArray());

    matching.bufferedScore();

    matching.finaliseResultset();

    ResultSet resultSet = matching.getResultSet();

    TermTreeNode[] newQueryTerms =
        expandQuery(queryTree.toArray(), resultSet, beta);
    return new Query(newQueryTerms, queryId);

  }

  /**
   * Builds a pseudo query using the pre-defined query length
   * @param beta double
   * @param matching BufferedMatching
   * @return Query
   */
  public Query sampleQuery(double beta, BufferedMatching matching) {

    System.out.println();

    TermTree queryTree = new TermTree();
//constructing seed query
    for (int i = 0; i < NUMBEROFSEEDS; i++) {
      int seedTermId = getRandomValidTermId();
      lexicon.findTerm(seedTermId);
      queryTree.insert(lexicon.getTerm());
    }

    String queryId = getRandomQueryId();
    matching.bufferedMatch(queryId, queryTree.toArray()); //first pass retrieval

    matching.bufferedScore();
    matching.finaliseResultset();
    ResultSet resultSet = matching.getResultSet();

    TermTreeNode[] newQueryTerms =
        expandQuery(queryTree.toArray(), resultSet, beta); //expansion from retrieved document set

    return new Query(newQueryTerms, queryId);
  }

  /**
   * Builds a pseudo query on the specified query length
   * @param beta double
   * @param matching BufferedMatching
   * @param queryLengthLowerBound int
   * @param queryLengthUpperBound int
   * @return Query
   */
  public Query sampleQuery(double beta, BufferedMatching matching,
                           int queryLengthLowerBound, int queryLengthUpperBound) {

    // The length is drawn uniformly from the inclusive range, as in getRandomQuery. For example,
    // 3..5 gives 3, 4 or 5.
    int sizeOfQuery = queryLengthLowerBound +
        (int) (Math.random() * (queryLengthUpperBound - queryLengthLowerBound + 1));

    return sampleQuery(beta, matching, sizeOfQuery);
  }

  /**
   * Builds a pseudo query with the specified query length
   * @param beta double
   * @param matching BufferedMatching
   * @param queryLength int
   * @return Query
   */
  public Query sampleQuery(double beta, BufferedMatching matching,
                           int queryLength) {

    System.out.println();

    TermTree queryTree = new TermTree();
//constructing seed query
    for (int i = 0; i < NUMBEROFSEEDS; i++) {
      int seedTermId = getRandomValidTermId();
      lexicon.findTerm(seedTermId);
      queryTree.insert(lexicon.getTerm());
    }

    String queryId = getRandomQueryId();
    matching.bufferedMatch(queryId, queryTree.toArray()); //first pass retrieval

    matching.bufferedScore();
    matching.finaliseResultset();
    ResultSet resultSet = matching.getResultSet();

    TermTreeNode[] newQueryTerms =
        expandQuery(queryTree.toArray(), resultSet, beta, queryLength); //expansion from retrieved document set

    return new Query(newQueryTerms, queryId);
  }

  /**
   * Builds a pseudo query using two-stage query sampling
   * @param beta double
   * @param matching BufferedMatching
   * @param queryLengthLowerBound int
   * @param queryLengthUpperBound int
   * @return Query
   */
  public Query twoStepSampleQuery(double beta, BufferedMatching matching,
                                  int queryLengthLowerBound, int queryLengthUpperBound) {
    int sizeOfQuery = queryLengthLowerBound +
        (int) (Math.random() * (queryLengthUpperBound - queryLengthLowerBound + 1));
    return twoStepSampleQuery(beta, matching, sizeOfQuery);
  }

  /**
   * Builds a pseudo query using two-stage query sampling
   * @param beta double
   * @param matching BufferedMatching
   * @param queryLength int
   * @return Query
   */
  public Query twoStepSampleQuery(double beta, BufferedMatching matching,
                                  int queryLength) {

    TermTree queryTree = new TermTree();
//constructing seed from 1st pass retrieval

    String queryId = getRandomQueryId();
    // expandQuery keeps the original terms first, so index 0 is the random seed. Index 1 is the
    // first expansion term not already in the query, and it becomes the single seed of the second
    // retrieval pass.
    Query q = sampleQuery(beta, matching, 2);
    queryTree.insert(q.getQueryTerms()[1].term);
    matching.bufferedMatch(queryId, queryTree.toArray()); //first pass retrieval

    matching.bufferedScore();
    matching.finaliseResultset();
    ResultSet resultSet = matching.getResultSet();

    TermTreeNode[] newQueryTerms =
        expandQuery(queryTree.toArray(), resultSet, beta, queryLength); //expansion from retrieved document set

    return new Query(newQueryTerms, queryId);
  }

  /**
   * Expands a query in which the resulting query length changed
   * @param query original TermTreeNode[]
   * @param resultSet the results to expand by
   * @param beta  DFR beta parameter
   * @param newExpTerms The new number of terms to calculate for the expanded query
   * @return The expanded query as an array of TermTreeNodes
   */
  public TermTreeNode[] expandQuery(TermTreeNode[] query, ResultSet resultSet,
                                    double beta, int newExpTerms) {
    /**A temporary buffer to store the original Exp Term size for recovering*/
    int expTermsTemp = QueryExpansionSetup.TERMS;

    // TERMS is a static setting shared through the class. It is overwritten only for this call,
    // and every return path must put back expTermsTemp, as both returns below do. Other code that
    // reads it in the meantime sees newExpTerms.
    QueryExpansionSetup.TERMS = newExpTerms;
//If the termSize already >= query length (with stopword wouldn't remove) then return

    if (QueryExpansionSetup.TERMS <= query.length) {
      QueryExpansionSetup.TERMS = expTermsTemp;
      return query;
    }

    int[] docIDs = resultSet.getDocids();
    double totalDocumentLength = 0;
    // Walks backwards over the last DOCUMENTS entries of the docid array, or over all of them when
    // there are fewer.
    for (int i = docIDs.length - 1;
        i >= Math.max(0, docIDs.length - QueryExpansionSetup.DOCUMENTS); i--) {
      try {
        totalDocumentLength += documentIndex.getDocumentLength(docIDs[i]);
      }
      catch (ArrayIndexOutOfBoundsException e) {
        System.err.println("Documents = " + QueryExpansionSetup.DOCUMENTS);

        System.err.println("i = " + i);
        System.err.println("docIDs.length = " + docIDs.length);
        e.printStackTrace();
        System.exit(1);
      }
    }

    // totalDocumentLength must be summed over exactly the documents whose terms are inserted in
    // the next loop.
    ExpansionTerms eTerms = new ExpansionTerms(beta, totalDocumentLength, lexicon);
    int[][] terms;

    for (int i = docIDs.length - 1;
        i >= Math.max(0, docIDs.length - QueryExpansionSetup.DOCUMENTS); i--) {
      terms = directIndex.getTerms(docIDs[i]);
      // Row 0 and row 1 are parallel arrays, with one column per term of the document. The pair is
      // passed to insertTerm as it is.
      for (int j = 0; j < terms[0].length; j++) {
        eTerms.insertTerm(terms[0][j], terms[1][j]);
      }
    }
    TermTreeNode[] termsArray;
    termsArray = eTerms.getExpandedTerms(QueryExpansionSetup.TERMS, QEModel);

    ArrayList newQuery = new ArrayList();
    for (int i = 0; i < query.length; i++) {
      newQuery.add(query[i]);
    }
    // An expansion term already in the query adds its normalisedFrequency to the existing node
    // instead of being added a second time. That node is the caller's own object from the query
    // array, so the caller's node is changed too.
    for (int i = 0; i < termsArray.length; i++) {
      boolean found = false;
      for (int j = 0; j < newQuery.size(); j++) {
        TermTreeNode term = (TermTreeNode) newQuery.get(j);
        if (term.term.equals(termsArray[i].term)) {
          found = true;
          term.normalisedFrequency += termsArray[i].normalisedFrequency;
          newQuery.set(j, term);
          break;
        }
      }
      if (!found) newQuery.add(termsArray[i]);
    }

    QueryExpansionSetup.TERMS = expTermsTemp;

    return (TermTreeNode[]) newQuery.toArray(new TermTreeNode[newQuery.size()]);
  }

  /**
   * Expands a query according to similarites between original query terms
   * @param query TermTreeNode[]
   * @param resultSet ResultSet
   * @param simFunction int
   * @return TermTreeNode[]
   */
  public TermTreeNode[] expandQueryBySimilarity(TermTreeNode[] query,
      ResultSet resultSet,
      int simFunction) {

    // TERMS is used as configured here. Unlike expandQuery, this method does not override it.
    if (QueryExpansionSetup.TERMS <= query.length) {
      return query;
    }

    int[] docIDs = resultSet.getDocids();
    Vector vecTerms = new Vector(0);
    // The arrays are sized by the summed lengths of the feedback documents, used as an upper bound
    // on how many distinct terms get collected. Slots left unfilled keep similarity 0 and id -1.
    int sumOfLength = getSumOfLength(docIDs, QueryExpansionSetup.DOCUMENTS);
    double[] sims = new double[sumOfLength];
    int[] termIds = new int[sumOfLength];
    Arrays.fill(sims, 0);
    Arrays.fill(termIds, -1);
    int counter = 0;
    for (int i = docIDs.length - 1;
        i >= Math.max(0, docIDs.length - QueryExpansionSetup.DOCUMENTS); i--) {

      int[][] terms = directIndex.getTerms(docIDs[i]);
      for (int j = 0; j < terms[0].length; j++) {
        int termId = terms[0][j];
        // Each term id is scored once, even if it appears in several documents. Ids the ranking
        // marks as not valid are skipped.
        if (vecTerms.contains(termId) || !ranking.isValidTerm(termId)) {
          continue;
        }
        else
          vecTerms.add(termId);

        double sim = getEigenSimilarity(query, termId, simFunction);

        sims[counter] = sim;
        termIds[counter] = termId;
        counter++;

      }
    }

    //get max similarities for expansion
    TermTreeNode[] expandedTerms = new TermTreeNode[Math.min(QueryExpansionSetup.TERMS, counter)];
    // This is a partial selection sort. After pass i, position i holds the i-th largest similarity
    // and its term id, and only the first TERMS positions are ordered.
    for (int i = 0; i < expandedTerms.length; i++) {
      int maxPos = i;
      for (int j = i + 1; j < sims.length; j++)
        if (sims[j] > sims[maxPos]) maxPos = j;
      if (maxPos != i) {
        double sim = sims[maxPos];
        sims[maxPos] = sims[i];
        sims[i] = sim;
        int termId = termIds[maxPos];
        termIds[maxPos] = termIds[i];
        termIds[i] = termId;
      }
      lexicon.findTerm(termIds[i]);
      expandedTerms[i] = new TermTreeNode(lexicon.getTerm());
      // Similarities are scaled by the largest one. For example, 0.8 and 0.4 become 1.0 and 0.5.
      // When the largest is 0, every weight is 0.
      expandedTerms[i].normalisedFrequency = sims[0] > 0 ? sims[i] / sims[0] : 0;

    }

    ArrayList newQuery = new ArrayList();
    for (int i = 0; i < query.length; i++) {
      newQuery.add(query[i]);
    }
    for (int i = 0; i < expandedTerms.length; i++) {
      boolean found = false;
      for (int j = 0; j < newQuery.size(); j++) {
        TermTreeNode term = (TermTreeNode) newQuery.get(j);
        if (term.term.equals(expandedTerms[i].term)) {
          found = true;
          term.normalisedFrequency += expandedTerms[i].normalisedFrequency;
          newQuery.set(j, term);
          break;
        }
      }
      if (!found) newQuery.add(expandedTerms[i]);
    }
    return (TermTreeNode[]) newQuery.toArray(new TermTreeNode[newQuery.size()]);
  }

  /**
   * get random query id
   * @return A new query id string for new sampled query
   */
  private String getRandomQueryId() {
    // The id is the current time in milliseconds, so two queries built in the same millisecond get
    // the same id.
    return "" + System.currentTimeMillis();
  }

  /**
   * get random valid Term id
   * @return established term id
   */
  private int getRandomValidTermId() {
    // The term at rank 0 is tried first. Ids are then drawn uniformly from 0 up to, but not
    // including, the number of unique terms until one is valid.
    int seedTermId = ranking.getTermIdByRank(0);
    while (!ranking.isValidTerm(seedTermId))
      seedTermId = (int) (Math.random() *
          CollectionStatistics.getNumberOfUniqueTerms());
    return seedTermId;
  }

  /**
   * get random Term id
   * @return established term id
   */
  private int getRandomTermId() {
    return (int) (Math.random() * CollectionStatistics.getNumberOfUniqueTerms());
  }

  /**
   * Sums the lengths of the top ranked documents
   * @param docIds int[]
   * @param firstX int
   * @return int
   */
  private int getSumOfLength(int[] docIds, int firstX) {
    int sum = 0;
    if (firstX > docIds.length) firstX = docIds.length;
    for (int i = docIds.length - 1;
        i >= (docIds.length - firstX); i--)
      sum += documentIndex.getDocumentLength(docIds[i]);
    return sum;
  }

  /**
   * Get max similarities for each term
   * @param queryTerms TermTreeNode[]
   * @param termId int
   * @param simFunc int
   * @return double
   */
  private double getMaxSimilarity(TermTreeNode[] queryTerms,
                                   int termId, int simFunc) {
    // This is the highest similarity between the term and any query term that differs from it,
    // ignoring case. A term whose lexicon TF is more than half the number of documents scores 0.
    double maxSim = 0;
    String term = null;

    if (lexicon.findTerm(termId)) {
      term = lexicon.getTerm();
      if (lexicon.getTF() > CollectionStatistics.getNumberOfDocuments() / 2)
        return 0;
    }

    for (int i = 0; i < queryTerms.length; i++) {

      double sim = 0;
      if (!term.equalsIgnoreCase(queryTerms[i].term))
        sim = Similarity.getSimilarity(lexicon, invertedIndex, queryTerms[i].term,
                                       term, simFunc);
      if (maxSim < sim)
        maxSim = sim;
    }

    return maxSim;
  }

  /**
   * Get Eigen similarities for each term
   * @param terms TermTreeNode[]
   * @param termId int
   * @param simFunc int
   * @return double
   */
  private double getEigenSimilarity(TermTreeNode[] terms, int termId,
                                     int simFunc) {
    // Starts at 1 because the similarities to each other query term are multiplied together. A
    // query term equal to the term, ignoring case, is left out of the product.
    double sim = 1;
    String term = null;

    if (lexicon.findTerm(termId)) {
      term = lexicon.getTerm();
      // Terms whose lexicon TF is more than half the number of documents get similarity 0, so they
      // rank last for expansion.
      if (lexicon.getTF() > CollectionStatistics.getNumberOfDocuments() / 2)
        return 0;
    }

    for (int i = 0; i < terms.length; i++) {
      if (!term.equalsIgnoreCase(terms[i].term))
        sim *= Similarity.getSimilarity(lexicon, invertedIndex, terms[i].term,
                                        term, simFunc);
    }

    return sim;
  }

}
