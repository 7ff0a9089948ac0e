package uk.ac.melroza.terrier.applications;

import uk.ac.melroza.terrier.matching.BufferedMatching;
import uk.ac.melroza.terrier.matching.WeightingModelSelection;
import uk.ac.melroza.terrier.matching.models.WeightingModel;
import uk.ac.melroza.terrier.matching.output.OutputFormat;
import uk.ac.melroza.terrier.matching.output.TRECOutputFormat;
import uk.ac.melroza.terrier.retrievalLog.RetrievalLogManager;
import uk.ac.melroza.terrier.stemming.PorterStemmer;
import uk.ac.melroza.terrier.structures.DocumentIndex;
import uk.ac.melroza.terrier.structures.DocumentIndexInMemory;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.ModelPerformance;
import uk.ac.melroza.terrier.structures.Query;
import uk.ac.melroza.terrier.structures.QueryFeatures;
import uk.ac.melroza.terrier.structures.TRECQuery;
import uk.ac.melroza.terrier.structures.trees.TermTreeNode;
import uk.ac.melroza.terrier.utility.ApplicationSetup;
import uk.ac.melroza.terrier.utility.Rounding;
import uk.ac.melroza.terrier.utility.StopWordList;
import uk.ac.melroza.terrier.utility.SystemUtility;
import uk.ac.melroza.terrier.utility.clustering.ClusteringMethod;

/** This class implements the query model selection across
  * all TREC style query topic files specified in the standard location.
  */
public class TRECQueryingModelSel
	{
		
	/** The BufferedMatching object used to perform the ranking. */	
	protected BufferedMatching matching;
	
	/** The DocumentIndex which stores the document meta-data */
	protected DocumentIndex docIndex;
	
	/** The Lexicon which stores term statistics and the term ids */
	protected Lexicon lexicon;
	
	/** The InvertedIndex structure for the collection */
	protected InvertedIndex invertedIndex;

	/** The results are printed progressively to the resultFile */		
	protected java.io.PrintWriter resultFile;
	
	/** The weighting model being used to search. */
	protected WeightingModel wmodel;
	
	/** A list of stop words */
	protected StopWordList stopWords;
	
	/** The Stemmer used on query terms */
	protected PorterStemmer stemmer;
	

	/** If true, then stopwords will be removed from the query. */
	protected static boolean stopwords = Boolean.parseBoolean(ApplicationSetup.getProperty("stopwords", "true"));
	
	/** If true, then the query terms are stemmed. */
	protected static boolean stemming = Boolean.parseBoolean(ApplicationSetup.getProperty("stemming", "true"));
	
	/** The formatter used to convert the result set to printable output */
	protected static OutputFormat outputFormatter;
	
	// for query model selection
	protected WeightingModelSelection modelSel;
	protected int threshold;
	/**
	 * The order of these names fixes the order of mp in initialise, and the training query ids are
	 * always read from the first entry.
	 */
	protected String[] candidateModels = {"In_expC2", "In_expB2", "In_expL2", "BB2", "BL2", "PB2", "PL2", "IFB2", "IFL2", "InB2", "InL2"};
	

	
	/** Sets up a querying process, which involves loading the index, and statistics */
	public TRECQueryingModelSel()
		{			
		long startLoading = System.currentTimeMillis();
		docIndex = new DocumentIndexInMemory();
		long endLoading = System.currentTimeMillis();
		System.err.println("time to load document index in memory: "+((endLoading-startLoading)/1000.0D));
	
		lexicon = new Lexicon();
		// The inverted index is built from the lexicon, so the lexicon must exist first.
		invertedIndex = new InvertedIndex(lexicon);	
		matching = new BufferedMatching(docIndex, lexicon, invertedIndex);
		// outputFormatter is static, so each new instance, including the subclass, replaces the
		// formatter that all instances share.
		outputFormatter = new TRECOutputFormat(docIndex);
		stopWords = new StopWordList();
		stemmer = new PorterStemmer();
		}
	
	public void close()
		{
		invertedIndex.close();
		lexicon.close();
		docIndex.close();
		}
	


    // load three artifacts: (1) training query features; (2) performance of candidate models; (3) clustering method
	public void initialise(int threshold, String clsMethodName, double beta)
		{
		// candidate models
		ModelPerformance[] mp = new ModelPerformance[candidateModels.length];

		// Any model whose performance lists other query ids, or lists them in another order, is
		// paired with the wrong feature vectors.
		RetrievalLogManager retLogManager = new RetrievalLogManager();
		
		for (int i = 0; i < candidateModels.length; i++)
			mp[i] = retLogManager.getModelPerformance(candidateModels[i], SystemUtility.queryType(), beta);

		// get the IDs of training queries
		String[] queryIds = mp[0].queryNo;

		// training query features
		QueryFeatures[] trainingQf = new QueryFeatures[queryIds.length];

		int queryType = SystemUtility.queryType();
		// trainingQf[i] always matches queryIds[i]. Any failure stops the whole JVM with status 1
		// after printing the index and the id.
		for (int i = 0; i < queryIds.length; i++)
			{
			try
				{
					trainingQf[i] = new QueryFeatures(retLogManager.getFeatureVector(queryIds[i],
																																					 queryType));
					trainingQf[i].setQueryId(queryIds[i]);
				}
			catch (Exception e)
				{
					e.printStackTrace();
					System.err.println("i = " + i);
					System.err.println("queryId = " + queryIds[i]);
					System.exit(1);
				}
			}

		ClusteringMethod clsMethod = null;
		try
			{
				// clsMethodName must name a class with a public no-argument constructor. A class
				// that is not a ClusteringMethod throws ClassCastException, which is not caught
				// here.
				clsMethod = (ClusteringMethod)Class.forName(clsMethodName).newInstance();
			}
		catch (InstantiationException ie)
			{
				System.err.println("Exception while loading the clustering method class:\n" + ie);
				System.err.println("Exiting...");
				System.exit(1);
			}
		catch (IllegalAccessException iae)
			{
				System.err.println("Exception while loading the clustering method class:\n" + iae);
				System.err.println("Exiting...");
				System.exit(1);
			}
		catch (ClassNotFoundException cnfe)
			{
				System.err.println("Exception while loading the clustering method class:\n" + cnfe);
				System.err.println("Exiting...");
				System.exit(1);
			}

		modelSel = new WeightingModelSelection(trainingQf, queryIds, mp, clsMethod, threshold);
		}


	/** Returns a PrintWriter which is associated with the results file for
		this run, after incrementing the querycounter file.*/
	public java.io.PrintWriter getResultFile(int k, double beta)
		{
		// The querycounter file holds 0 on the first run and is read, incremented and rewritten on
		// each later run. An empty or non-numeric first line makes parseInt throw, and the
		// program exits.
		java.io.PrintWriter resultFile = null;
		java.io.File fx = new java.io.File(ApplicationSetup.RESULTS_DIRECTORY);
		//ensure that the result folder exists.
		if (! fx.exists())
			{
					// mkdir creates only the last directory level, so the parent of
					// RESULTS_DIRECTORY must already exist.
					fx.mkdir();
			}
		
		//the querycounter file in the result folder
		fx = new java.io.File(ApplicationSetup.RESULTS_DIRECTORY, "querycounter");
		int counter = 0;
		if (! fx.exists()) 
			{
			try {
			//if the querycounter file does no exists, create it
			java.io.BufferedWriter bufw = new java.io.BufferedWriter(new java.io.FileWriter(fx));
			bufw.write(counter+ApplicationSetup.EOL);
			bufw.close();
		} catch (java.io.IOException ioe) {
			System.err.println("Input/Output exception while defining querycounter. Stack trace follows.");
			ioe.printStackTrace();
			System.exit(1);
		}
				
			} else {
				//retrieve the counter identifier
			try {
				//if the querycounter file exists, read the number of query and increment it by 1
				java.io.BufferedReader buf = new java.io.BufferedReader(new java.io.FileReader(fx));
				String s = buf.readLine();		
				counter = Integer.parseInt(s);
				counter++;
				buf.close();
		
				//write and close the querycounter
				java.io.BufferedWriter bufw = new java.io.BufferedWriter(new java.io.FileWriter(fx));
				bufw.write(counter+ApplicationSetup.EOL);
				bufw.close();
		} catch (Exception e) {
			System.err.println(e + "defining querycounter");
			System.exit(1);
		}

		
	    }
		try
			{
				// The name is "selectionb", then beta via Rounding.toString(beta, 2), then "_" and
				// k, then SUFFIX_RETRIEVED, for example ..._3 for k = 3. A later run with the same
				// beta and k replaces the earlier file.
				String prefix = "selectionb" + Rounding.toString(beta, 2);
				resultFile = new java.io.PrintWriter(
						new java.io.BufferedWriter(
								new java.io.FileWriter(
										new java.io.File(ApplicationSetup.RESULTS_DIRECTORY, prefix + "_" + k + ApplicationSetup.SUFFIX_RETRIEVED))));
			}
									
	    catch (java.io.IOException e)
		 {
					System.err.println("Input/Output exception while creating the result file. Stack trace follows.");
					e.printStackTrace();
				System.exit(1);
		 }
		return resultFile;
	    }


	/**
	 * The first bufferedMatch only gathers the statistics (Nq, Nt, TF) for the query features,
	 * because no weighting model has been chosen yet.
	 */
	public void processQuery(double betaParameter, Query query)
		{
		System.err.println("processing query "+query.getQueryNumber());	
		matching.bufferedMatch(query);

		/* Select the best model for this query */
		int queryLength = query.getQueryLength();
		int Nq = matching.getNumberOfRetrievedDocument();
		double[] Nt = matching.getNt();
		double[] TF = matching.getTF();
		String methodName = modelSel.getBestModel(new QueryFeatures(queryLength, Nq, Nt, TF, query.getQueryNumber()));
		
		// The name returned by getBestModel goes straight to Class.forName, so it must be a fully
		// qualified class name.
		this.setupWeightingModel(betaParameter, methodName);
		System.err.println("model: " + wmodel.getInfo());



		System.out.println("query terms:");

		TermTreeNode[] queryTerms = query.getQueryTerms();
		for (int i = 0; i < queryTerms.length; i++)
			System.out.println((i + 1) + ": " + queryTerms[i].term);

		// The chosen model must be set before bufferedScore, or scoring uses whichever model the
		// previous query left behind.
		matching.setWeightingModel(wmodel);
		matching.bufferedScore();
		matching.finaliseResultset();

		outputFormatter.printResults(query.getQueryNumber(), 
																 matching.getResultSet(), resultFile, 
																 matching.getInfo());
		}



	/** 
	 *  Takes a string representation (the class name) of the weighting model
	 *  to use, instantiates it into wmodel and sets its beta parameter.
	 *  If the class cannot be loaded, the program exits.
	 *  @param betaParameter The beta parameter of the new weighting model.
	 *  @param methodName The class name of the new weighting model.
	 */
	protected void setupWeightingModel(double betaParameter, String methodName)
		{
		
		try {
			// A new instance is created for every query, so beta is set again each time and no
			// state carries over.
			wmodel = (WeightingModel)Class.forName(methodName).newInstance();
			wmodel.setBeta(betaParameter);		
		} catch (InstantiationException ie) {
			System.err.println("Exception while loading the weighting model class:\n" + ie);
			System.err.println("Exiting...");
			System.exit(1);
		} catch (IllegalAccessException iae) {
			System.err.println("Exception while loading the weighting model class:\n" + iae);
			System.err.println("Exiting...");
			System.exit(1);
		} catch (ClassNotFoundException cnfe) {
			System.err.println("Exception while loading the weighting model class:\n" + cnfe);
			System.err.println("Exiting...");
			System.exit(1);
		}
		}



	/** Apply a query process on all queries of the TREC collection. */
	public void query(double betaParameter, int threshold, String clsMethodName)
		{

		/* Load artefacts needed to select the weighting model */
		this.initialise(threshold, clsMethodName, betaParameter);
		TRECQuery trecQuery = new TRECQuery();

		//process the queries one-by-one
		long processingStart = 0; 
		long processingEnd = 0; 
		resultFile = getResultFile(threshold, betaParameter);
		
		while(trecQuery.hasMoreQueries())
			{
			Query query = trecQuery.nextQuery();

			/* Find out the best weighting model for this query */
			QueryFeatures qf = new QueryFeatures(query, docIndex, lexicon, invertedIndex);
			modelSel.getBestModel(qf);

			query.getQueryTerms();

			processingStart = System.currentTimeMillis();
			processQuery(betaParameter, query);			
			processingEnd = System.currentTimeMillis();
			System.out.println("time to process query: "+((processingEnd-processingStart)/1000.0D));
			}
		// Closing flushes the BufferedWriter; without it the last results may never reach the
		// file.
		resultFile.close();
		}

};
