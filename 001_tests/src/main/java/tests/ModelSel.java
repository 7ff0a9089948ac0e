/*
 * Runs one analysis per invocation, chosen by the flag in args[0]; the flags differ, so at most
 * one branch matches. Most branches load stored ModelPerformance runs and per-query QueryFeatures
 * for a model, beta and query type. They find a run by linear search, pair its per-query average
 * precision with feature values, and then print a statistic or write a file under the results
 * directory. The -debug and -avgql branches only read TREC queries, and -etrmp computes features
 * directly from the index.
 */
package tests;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import uk.ac.melroza.terrier.sorting.BubbleSort;
import uk.ac.melroza.terrier.structures.DocumentIndex;
import uk.ac.melroza.terrier.structures.DocumentIndexInMemory;
import uk.ac.melroza.terrier.structures.InvertedIndex;
import uk.ac.melroza.terrier.structures.Lexicon;
import uk.ac.melroza.terrier.structures.ModelPerformance;
import uk.ac.melroza.terrier.structures.Query;
import uk.ac.melroza.terrier.structures.QueryFeatures;
import uk.ac.melroza.terrier.structures.TRECFrenchQuery;
import uk.ac.melroza.terrier.structures.TRECQuery;
import uk.ac.melroza.terrier.structures.trees.TermTreeNode;
import uk.ac.melroza.terrier.utility.ApplicationSetup;
import uk.ac.melroza.terrier.utility.Rounding;
import uk.ac.melroza.terrier.utility.SpearmanCorrelation;
import uk.ac.melroza.terrier.utility.Statistics;
import uk.ac.melroza.terrier.utility.SystemUtility;

public class ModelSel {
	/**
	 * Line separator appended after each record in the output buffers.
	 */
	protected String EOL = ApplicationSetup.EOL;
	
	public ModelSel(String[] args){
		// Prints every query's terms, numbered from 1.
		if (args[0].equalsIgnoreCase("-debug")){
			TRECFrenchQuery queries = new TRECFrenchQuery();
			while (queries.hasMoreQueries()){
				Query query =  queries.nextQuery();
				TermTreeNode[] terms = query.getQueryTerms();
				System.out.println("query "+query.getQueryNumber());
				for(int i=0;i< terms.length;i++)
					System.out.println((i+1)+": "+terms[i].term);
			}
		}
		if (args[0].equalsIgnoreCase("-avgql")){
			TRECQuery queries = new TRECQuery();
			// The array is sized by getNumberOfQueries, so iteration must yield no more queries
			// than that count.
			double[] ql = new double[queries.getNumberOfQueries()];
			int i=0;
			while (queries.hasMoreQueries()){
				Query query = queries.nextQuery();
				ql[i++] = query.getQueryLength();
			}
			// Mean and variance are printed on separate lines.
			System.out.println (Statistics.mean(ql));
			System.out.println (Statistics.variance(ql));
		}
		// Arguments are model, beta, query type and the position of one feature in each feature
		// vector.
		if (args[0].equalsIgnoreCase("-ckqf")){
			String model = args[1];
			double beta = Double.parseDouble(args[2]);
			int queryType = Integer.parseInt(args[3]);
			int indexOfFeature = Integer.parseInt(args[4]);
			// Passes null as the query-expansion model.
			QueryFeatures[] qf = SystemUtility.loadQueryFeatures(model, null, beta, queryType);
			double[] feature = new double[qf.length];
			for(int i=0;i<qf.length;i++)
				feature[i] =  qf[i].getFeatureVector()[indexOfFeature];
			// Sorting drops the link to query order, so the file shows only the spread of the
			// feature's values.
			Arrays.sort(feature);
			try{
				File f = new File(ApplicationSetup.RESULTS_DIRECTORY,"out");
				SystemUtility.writeString(f, SystemUtility.doubleArrayToString(feature, " ", 4));
				System.out.println ("data saved in file " + f.getPath());
			}
			catch(IOException ioe){
				ioe.printStackTrace();
				System.exit(1);
			}
		}
		// Same extraction as -ckqf but left unsorted, so each value lines up with the average
		// precision of the matching run in the row above it.
		if (args[0].equalsIgnoreCase("-ckapqf")){
			String model = args[1];
			double beta = Double.parseDouble(args[2]);
			int queryType = Integer.parseInt(args[3]);
			int indexOfFeature = Integer.parseInt(args[4]);
			QueryFeatures[] qf = SystemUtility.loadQueryFeatures(model, null, beta, queryType);
			double[] feature = new double[qf.length];
			for(int i=0;i<qf.length;i++)
				feature[i] =  qf[i].getFeatureVector()[indexOfFeature];
			//load model performance:
			ModelPerformance[] mp = SystemUtility.loadModelPerformance();
			int index = -1;
			for(int i=0;i<mp.length;i++)
				if (mp[i].model.equalsIgnoreCase(model) && beta == mp[i].beta && queryType == mp[i].queryType && mp[i].getQEModel().equals("null")){
					index = i;
					break;
				}
			double[] AP = mp[index].averagePrecision;
			StringBuffer buffer = new StringBuffer();
			buffer.append(SystemUtility.doubleArrayToString(AP, " ", 4)+ EOL);
			// Average precision is written with four decimals and the feature with six.
			buffer.append(SystemUtility.doubleArrayToString(feature, " ", 6));
			try{
				File f = new File(ApplicationSetup.RESULTS_DIRECTORY,"out");
				SystemUtility.writeString(f, buffer.toString());
				// The plain file is deleted only after the converted copy has been written.
				File fMtl = SystemUtility.convertToMatlabFormat(f);
				System.out.println ("data saved in file " + fMtl.getPath());
				f.delete();
			}
			catch(IOException ioe){
				ioe.printStackTrace();
				System.exit(1);
			}
		}
		// Prints a Spearman correlation between a run's per-query average precision and one
		// feature, computed on the int arrays BubbleSort.sort returns.
		if (args[0].equalsIgnoreCase("-tau")){
			String model = args[1];
			double beta = Double.parseDouble(args[2]);
			int queryType = Integer.parseInt(args[3]);int indexOfFeature = Integer.parseInt(args[4]);
			//load model performance:
			ModelPerformance[] mp = SystemUtility.loadModelPerformance();	
			int index = -1;
			for(int i=0;i<mp.length;i++)
				if (mp[i].model.equalsIgnoreCase(model) && beta == mp[i].beta && queryType == mp[i].queryType && mp[i].getQEModel().equals("null")){
					index = i;
					break;
				}
			// Exits with status 1 when no run matches, before the features are loaded.
			if (index == -1){
				System.err.println("run not found. Exiting...");
				System.exit(1);
			}
			QueryFeatures[] qf = SystemUtility.loadQueryFeatures(model, null, beta, queryType);
			double[] AP = mp[index].averagePrecision; 
			// Sized by the run's query count, so qf must not be longer than AP.
			double[] feature = new double[AP.length];
			for(int i=0;i<qf.length;i++)
				feature[i] =  qf[i].getFeatureVector()[indexOfFeature];
			int[] rankAP = BubbleSort.sort(AP);
			int[] rankQf = BubbleSort.sort(feature);
			SpearmanCorrelation corr = new SpearmanCorrelation(rankAP, rankQf);
			// The correlation is rounded to four decimals.
			System.out.println ("correlation: " + Rounding.toString(corr.getCorrelation(), 4) );
		}
		if (args[0].equalsIgnoreCase("-corr")){
			// Echoes every argument to standard error.
			for(int i=0;i<args.length;i++)
				System.err.println(args[i]);
			String model = args[1];
			double beta = Double.parseDouble(args[2]);
			int queryType = Integer.parseInt(args[3]);
			// The string "null" is the value getQEModel() gives for runs without query expansion;
			// it becomes a real null before features are loaded.
			String qeModel = "null";
			// An optional fifth argument selects an expanded run; without it the run without
			// expansion is used.
			if (args.length>4)
				qeModel = args[4];
			System.out.println ("model: " + model);
			//load model performance:
			ModelPerformance[] mp = SystemUtility.loadModelPerformance();
			System.out.println("cache loaded.");
			int index = -1;
			for(int i=0;i<mp.length;i++)
				if (mp[i].model.equalsIgnoreCase(model) && beta == mp[i].beta && queryType == mp[i].queryType && mp[i].getQEModel().equals(qeModel)){
					index = i;
					break;
				}
			if (index == -1){
				System.err.println("run not found. Exiting...");
				System.exit(1);
			}
			System.out.println ("MAP: "+Rounding.toString(mp[index].getMeanAveragePrecision(), 4) );
			System.out.println ("index = " + index);
			if (qeModel.equals("null"))
				qeModel = null;
			QueryFeatures[] qf = SystemUtility.loadQueryFeatures(model, qeModel, beta, queryType);
			System.out.println ("qf.length = " + qf.length);
			StringBuffer buffer = new StringBuffer();
			// Query i's features are paired with averagePrecision[i] by position, so both arrays
			// must list queries in the same order.
			for(int i=0;i<qf.length;i++){
				// Each line of m.dat is the query's average precision followed by its feature
				// vector.
				String str = Rounding.toString(mp[index].averagePrecision[i], 4) + " " +  SystemUtility.doubleArrayToString(qf[i].getFeatureVector(), " ", 4);
				buffer.append(str+EOL);
			}
			try{
				File f = new File(ApplicationSetup.RESULTS_DIRECTORY, "m.dat");
				SystemUtility.writeString(f, buffer.toString());
				System.out.println("data saved in file "+f.getPath());
			}
			catch(IOException ioe){
				ioe.printStackTrace();
				System.exit(1);
			}
		}
		// Unlike the other branches, the query-expansion model is args[3] and the query type is
		// args[4].
		if (args[0].equalsIgnoreCase("-corrQE")){	
			String model = args[1];
			System.out.println("model: "+model);
			double beta = Double.parseDouble(args[2]);
			int queryType = Integer.parseInt(args[4]);
			String qeModel = args[3];
			
			ModelPerformance[] mp = SystemUtility.loadModelPerformance();
			System.out.println ("mp.length = " + mp.length);
			System.out.println("cache loaded.");
			
			QueryFeatures[] qf = SystemUtility.loadQueryFeatures(model, qeModel, beta, queryType);
			
			ModelPerformance mpNoQE  = null;
			ModelPerformance mpQE = null;
			// One pass finds both the run without expansion and the expanded run, and stops as
			// soon as both are set; model names here are compared case-sensitively.
			for(int i=0;i<mp.length;i++){
				if (mp[i].getQEModel().equals("null")){
					if (mp[i].model.equals(model) && mp[i].queryType==queryType && mp[i].beta == beta){
						mpNoQE = mp[i];
						if (mpQE!=null)
							break;
					}
				}
				else{
					if (mp[i].model.equals(model) && mp[i].queryType==queryType && mp[i].beta == beta && mp[i].getQEModel().equals(qeModel)){
						mpQE = mp[i];
						if (mpNoQE!=null)
							break;
					}	
				}			
			}
			if (mpNoQE == null || mpQE == null){
				System.err.println("run not found. Exiting...");
				System.exit(1);
			}
			// The output arrays are sized to the smaller of the two runs' query counts.
			double[] APInc = new double[Math.min(mpNoQE.getNumberOfQueries(), mpQE.getNumberOfQueries())];
			double[] APIncRate = new double[Math.min(mpNoQE.getNumberOfQueries(), mpQE.getNumberOfQueries())];
			double[] APQE = mpQE.averagePrecision.clone();
			double[] APs = new double[Math.min(mpNoQE.getNumberOfQueries(), mpQE.getNumberOfQueries())];
			
			// The baseline is looked up by query id, so the two runs need not list queries in the
			// same order.
			String[] queryId = mpQE.queryNo;
			int counter = 0;
			// Compaction happens in place: counter never exceeds i, so each write lands on a slot
			// already read.
			for(int i=0;i<APQE.length;i++){
				double AP = mpNoQE.getAveragePrecision(queryId[i]);
				// Queries with zero baseline precision are skipped, since the rate divides by it.
				// For example, APQE 0.3 over AP 0.2 gives an increase of 0.1 and a rate of 0.5.
				// The counter packs kept queries together, with their APQE and features.
				if (AP>0){
					APIncRate[counter] = (APQE[i]-AP)/AP;
					APInc[counter] = APQE[i] - AP;
					APs[counter] = AP;
					APQE[counter] = APQE[i];
					qf[counter] = qf[i];
					counter++;
				}
			}
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<counter;i++){
				// Each line of k.dat holds the baseline AP, the expanded AP, their difference, the
				// relative rate and the features.
				buffer.append(Rounding.toString(APs[i], 4) +" "+ 
						Rounding.toString(APQE[i], 4)+" "+ 
						Rounding.toString(APInc[i], 4)+" "+ 
						Rounding.toString(APIncRate[i], 4)+" "+ 
						SystemUtility.doubleArrayToString(qf[i].getFeatureVector()," ", 4)+ EOL);
			}
			try{
				File f = new File(ApplicationSetup.RESULTS_DIRECTORY,"k.dat");
				SystemUtility.writeString(f, buffer.toString());
			}
			catch(IOException ioe){
				ioe.printStackTrace();
				System.exit(1);
			}
		}
		
		// Loads runs from the file named by args[1] and picks the first one whose model matches
		// args[2], ignoring case.
		if (args[0].equalsIgnoreCase("-etrmp")){
			File f = new File(ApplicationSetup.RESULTS_DIRECTORY, args[1]);
			ModelPerformance[] mp = SystemUtility.loadModelPerformance(f);
			System.err.println("model: "+args[2]);
			int index;
			// The loop has an empty body; index ends at mp.length when nothing matches.
			for(index = 0;index < mp.length && !mp[index].model.equalsIgnoreCase(args[2]);index++);

			if (index <0 || index >=mp.length){
				System.err.println("model not found. Exiting...");
				System.exit(1);
			}
			String[] queryNo = mp[index].queryNo;
			double[] averagePrecision = mp[index].averagePrecision;
			TRECQuery trecQuery = new TRECQuery();
			StringBuffer buffer = new StringBuffer();
			Lexicon lexicon = new Lexicon();
			InvertedIndex invertedIndex = new InvertedIndex(lexicon);
			// Features for each query are computed from the lexicon, the inverted index and an
			// in-memory document index rather than loaded.
			DocumentIndex docIndex = new DocumentIndexInMemory();
			for(int i=0;i<queryNo.length; i++){
				System.err.println("processing query " + queryNo[i]);
				Query query = trecQuery.getQuery(queryNo[i]);
				QueryFeatures qf = new QueryFeatures(query, docIndex, lexicon, invertedIndex); 
				// Each output line is the query's average precision followed by the features' own
				// string form; progress goes to standard error and results to standard output.
				buffer.append(Rounding.toString(averagePrecision[i], 4) + " " + qf.toString()+EOL);
			}
			System.out.println(buffer.toString());	
			return;
		}
	}

	public static void main(String[] args) {
		new ModelSel(args);
	}
}
