/*
 * Picks both a weighting model and a query expansion model for each TREC query, using a
 * WeightingModelSelection trained on logged performance of every pairing of the inherited
 * candidateModels with candidateQEModel. query runs initialise first, which builds modelSel and
 * queryExpansion, then opens resultFile, then calls processQuery once per query. Each processQuery
 * gathers features from a first match, selects the two models, ranks with the chosen weighting
 * model, expands the query from that ranking, and matches again with the expanded terms before
 * writing TREC-format output. The matching, wmodel and QEModel fields are shared across queries
 * and overwritten on each one.
 */
package uk.ac.melroza.terrier.applications;

import uk.ac.melroza.terrier.matching.BufferedMatching;
import uk.ac.melroza.terrier.matching.QueryExpansion;
import uk.ac.melroza.terrier.matching.ResultSet;
import uk.ac.melroza.terrier.matching.WeightingModelSelection;
import uk.ac.melroza.terrier.matching.models.queryexpansion.QueryExpansionModel;
import uk.ac.melroza.terrier.matching.output.TRECOutputFormat;
import uk.ac.melroza.terrier.retrievalLog.RetrievalLogManager;
import uk.ac.melroza.terrier.stemming.PorterStemmer;
import uk.ac.melroza.terrier.structures.DocumentIndexInMemory;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.ModelPerformance;
import uk.ac.melroza.terrier.structures.Query;
import uk.ac.melroza.terrier.structures.QueryFeatures;
import uk.ac.melroza.terrier.structures.TRECQuery;
import uk.ac.melroza.terrier.structures.trees.TermTreeNode;
import uk.ac.melroza.terrier.utility.ApplicationSetup;
import uk.ac.melroza.terrier.utility.QueryExpansionSetup;
import uk.ac.melroza.terrier.utility.Rounding;
import uk.ac.melroza.terrier.utility.StopWordList;
import uk.ac.melroza.terrier.utility.SystemUtility;
import uk.ac.melroza.terrier.utility.clustering.ClusteringMethod;

public class TRECQueryingModelSelWithQE extends TRECQueryingModelSel
	{
		protected QueryExpansion queryExpansion;
		/**
		 * Crossed with the eleven inherited candidateModels, these four names give the 44 pairings
		 * whose logged performance initialise loads.
		 */
		protected String[] candidateQEModel = {"CS", "KL", "Bo1", "Bo2"};
		/**
		 * Replaced on every query by setupQueryExpansionModel, after which processQuery hands it
		 * to queryExpansion.
		 */
		protected QueryExpansionModel QEModel;

		/**
		 * Re-reads the same two properties into the inherited static fields when this subclass is
		 * initialised, so both flags hold the configured values here as well.
		 */
		static
			{
				/* If true, then stopwords will be removed from the query. */
				stopwords = Boolean.parseBoolean(ApplicationSetup.getProperty("stopwords", "true"));
				/* If true, then the query terms are stemmed. */
				stemming = Boolean.parseBoolean(ApplicationSetup.getProperty("stemming", "true"));
			}

		/** Sets up a querying process, which involves loading the index, and statistics */
		public TRECQueryingModelSelWithQE()
			{
				// The implicit superclass constructor has already run and built a set of these
				// structures, and the assignments below replace every one of them with new
				// instances.
				long startLoading = System.currentTimeMillis();
				docIndex = new DocumentIndexInMemory();
				long endLoading = System.currentTimeMillis();
				System.err.println("time to load document index in memory: "+((endLoading-startLoading)/1000.0D));
				
				lexicon = new Lexicon();
				invertedIndex = new InvertedIndex(lexicon);
				matching = new BufferedMatching(docIndex, lexicon, invertedIndex);
				outputFormatter = new TRECOutputFormat(docIndex);
				stopWords = new StopWordList();
				stemmer = new PorterStemmer();

			}

		/**
		 * Must run before processQuery, because it creates both queryExpansion and modelSel.
		 */
		public void initialise(int threshold, String clsMethodName, double beta)
		{
		// candidate models
		ModelPerformance[] mp = new ModelPerformance[candidateModels.length * candidateQEModel.length];

		queryExpansion = new QueryExpansion(docIndex, lexicon, invertedIndex);
		
		RetrievalLogManager retLogManager = new RetrievalLogManager();
	 	// Fills mp row by row, so the pairing of candidateModels[i] with candidateQEModel[j] sits
	 	// at i*4+j; for example, i=2 and j=1 land at index 9.
	 	int counter = 0;
		
		// Each lookup also depends on the DOCUMENTS and TERMS settings from QueryExpansionSetup,
		// so performance is read for that expansion configuration.
		for (int i = 0; i < candidateModels.length; i++)
			for (int j = 0; j < candidateQEModel.length; j++)
				mp[counter++] = retLogManager.getModelPerformance(candidateModels[i], candidateQEModel[j], SystemUtility.queryType(), QueryExpansionSetup.DOCUMENTS, QueryExpansionSetup.TERMS, beta);
				

		// get the IDs of training queries
		String[] queryIds = mp[0].queryNo;

		// training query features
		QueryFeatures[] trainingQf = new QueryFeatures[queryIds.length];

		int queryType = SystemUtility.queryType();
		// The training query list comes from the first pairing only, and trainingQf follows that
		// order index by index.
		for (int i = 0; i < queryIds.length; i++)
			{
			try
				{
					// Any failure to load a feature vector ends the program after printing the
					// index and query id.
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
				// Reflection needs an accessible no-argument constructor; a class that is not a
				// ClassingMethod raises ClassCastException, which none of the catches below
				// handle.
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

		// Unlike the parent, this passes an extra true argument, and the selector built here is
		// queried through getBestModelWithQE in processQuery.
		modelSel = new WeightingModelSelection(trainingQf, queryIds, mp, clsMethod, threshold, true);
		}



		/** Returns a PrintWriter which is associated with the results file for
		 this run, after incrementing the querycounter file.*/
		public java.io.PrintWriter getResultFile(int k, double beta)
		{
			java.io.PrintWriter resultFile = null;
			java.io.File fx = new java.io.File(ApplicationSetup.RESULTS_DIRECTORY);
			//ensure that the result folder exists.
			if (! fx.exists())
				{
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
						// An empty file makes readLine return null, and parseInt then throws; the
						// general catch prints the error and exits. A file holding 3 is rewritten
						// as 4, and the counter never reaches the result file name.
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
					// The name is "selectionb", then beta formatted by Rounding.toString to two
					// places, then "_", k and the suffix. FileWriter truncates, so a repeat run
					// with the same k and beta overwrites earlier results.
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

	
	
	public void processQuery(double betaParameter, Query query)
		{
		System.err.println("processing query "+query.getQueryNumber());	
		// This first match only supplies the retrieved-document count and the per-term Nt and TF
		// arrays used as selection features.
		matching.bufferedMatch(query);	
		
		/* Select the best model for this query */
		int queryLength = query.getQueryLength();
		int Nq = matching.getNumberOfRetrievedDocument();
		double[] Nt = matching.getNt();
		double[] TF = matching.getTF();
		// models[0] is used as a weighting model class name and models[1] as a query expansion
		// class name, and both receive the same beta.
		String[] models = modelSel.getBestModelWithQE(new QueryFeatures(queryLength, Nq, Nt, TF, query.getQueryNumber()));
		
		this.setupWeightingModel(betaParameter, models[0]);
		this.setupQueryExpansionModel(betaParameter, models[1]);
		System.err.println("model: " + wmodel.getInfo() + ", QE model: " + QEModel.getInfo());	
		
		
		TermTreeNode[] queryTerms = query.getQueryTerms();
		String queryId = query.getQueryNumber();
		System.out.println("processing query " + query.getQueryNumber());
		System.out.println("Original query: ");

		for (int i = 0; i < queryTerms.length; i++)
			System.out.println((i + 1) + ": " + queryTerms[i].term);

		matching.setWeightingModel(wmodel);
		// The query is matched again after setWeightingModel, and bufferedScore then ranks it with
		// the selected model, giving the first-pass result set.
		matching.bufferedMatch(query);
		matching.bufferedScore();
		matching.finaliseResultset();

		ResultSet resultSet = matching.getResultSet();
		// expandQuery draws the expanded terms from this first-pass result set, using the QE model
		// chosen for this query.
		queryExpansion.setQueryExpansionModel(QEModel);


		//expand the original query using the first-pass result set
		TermTreeNode[] newQueryTerms = queryExpansion.expandQuery(queryTerms, resultSet, betaParameter);

		System.out.println("query length after expansion: " + newQueryTerms.length);
		System.out.println("Expanded query: ");

		//print out the expanded query for debugging purposes
		for (int i = 0; i < newQueryTerms.length; i++)
			{
				// A null entry in the expanded terms is treated as fatal: the trace is printed and
				// the program exits.
				try
					{
						System.out.println((i + 1) + ": " + newQueryTerms[i].term+
															 ", normalisedFrequency: "+Rounding.toString(newQueryTerms[i].normalisedFrequency, 4));

					}
				catch (NullPointerException npe)
					{
						npe.printStackTrace();
						System.exit(1);
					}
			}

		//rerun the matching with the expanded query
		matching.bufferedMatch(queryId, newQueryTerms);
		matching.bufferedScore(); 
		matching.finaliseResultset();
		resultSet = matching.getResultSet();
		
		outputFormatter.printResults(query.getQueryNumber(), 
																 matching.getResultSet(), resultFile, 
																 matching.getInfo());
		}




	/** Apply a query process on all queries of the TREC collection. */
	public void query(int k, double betaParameter, String clsMethodName)
		{
		// The parameter order differs from the parent's query(double, int, String), so this is an
		// overload, not an override; k reaches initialise as the selection threshold.
		this.initialise(k, clsMethodName, betaParameter);
		TRECQuery trecQuery = new TRECQuery();


		//process the queries one-by-one
		long processingStart = 0; 
		long processingEnd = 0; 
		// resultFile must be set before the loop, since processQuery writes to it through
		// outputFormatter.
		resultFile = getResultFile(k, betaParameter);
		while(trecQuery.hasMoreQueries())
			{
			Query query = trecQuery.nextQuery();
				// The measured time covers selection, both matching passes, expansion and output.
				processingStart = System.currentTimeMillis();
					processQuery(betaParameter, query);
				processingEnd = System.currentTimeMillis();
			System.out.println("time to process query: "+((processingEnd-processingStart)/1000.0D));				
			}
		resultFile.close();
		}


	/**
	 * Mirrors setupWeightingModel: a class name that cannot be loaded or instantiated ends the
	 * program, and ClassCastException is not caught.
	 */
	protected void setupQueryExpansionModel(double betaParameter, String methodName)
		{
			try {
				QEModel = (QueryExpansionModel)Class.forName(methodName).newInstance();
				QEModel.setBeta(betaParameter);

			} catch (InstantiationException ie)
				{
					System.err.println("Exception while loading the query expansion model class:\n" + ie);
					System.err.println("Exiting...");
					System.exit(1);
				}
      catch (IllegalAccessException iae)
				{
					System.err.println("Exception while loading the query expansion model class:\n" + iae);
					System.err.println("Exiting...");
					System.exit(1);
				}
		catch (ClassNotFoundException cnfe)
			{
				System.err.println("Exception while loading the query expansion model class:\n" + cnfe);
				System.err.println("Exiting...");
				System.exit(1);
			}
    }



	

};
