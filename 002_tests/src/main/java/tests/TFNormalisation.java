/*
 * Runs one term-frequency-normalisation experiment, chosen by comparing args[0] case-insensitively
 * with a distinct option name in each block of the constructor, so at most one block runs and an
 * unrecognised name does nothing. Most options wire a Lexicon, an InvertedIndex over it and an
 * in-memory DocumentIndex into a BufferedMatching. They then run TREC or randomly drawn queries
 * and read back retrieved-document counts, term frequencies or document lengths. Sampling options
 * bin document lengths into 1000 bins for NormalisationEffect or for spread statistics, and the
 * remaining options post-process files in the results directory.
 */
package tests;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.ac.melroza.terrier.matching.BufferedMatching;
import uk.ac.melroza.terrier.matching.models.normalisation.NormalisationEffect;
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
import uk.ac.melroza.terrier.utility.Statistics;
import uk.ac.melroza.terrier.utility.SystemUtility;
import uk.ac.melroza.terrier.utility.filenamefilters.OnlySuffix;

/**
 * Command-line test driver for term frequency normalisation experiments.
 */

public class TFNormalisation{

    /** End Of Line */
    protected String EOL = ApplicationSetup.EOL;
    
    /** control the test flow
     * @param args String[] arguments
     */
    public TFNormalisation(String[] args){
        
        // TEST: for debug
        if(args[0].equalsIgnoreCase("-debug")){
        }
        
        // TEST: dump the content of a document
        if(args[0].equalsIgnoreCase("-dumpdoc")){
            // args[1] must be an integer document id; a non-numeric value throws
            // NumberFormatException before anything is dumped.
            int docid = Integer.parseInt(args[1]);
            StringBuffer buffer = SystemUtility.dumpDocument(docid);
            System.out.println(buffer.toString());
        }
        
        // TEST: match a randomly chosen lexicon entry
        if(args[0].equalsIgnoreCase("-Morgan")) {
            System.out.println("-Morgan");            		
            Lexicon lexicon = new Lexicon();
            DocumentIndex docIndex = new DocumentIndexInMemory();
            InvertedIndex invertedIndex = new InvertedIndex(lexicon);
            
            // times fixes how many random lexicon entries are matched; with 1 the loop runs once.
            int counter = 0;
            int times = 1;
            
            BufferedMatching bm = new BufferedMatching(docIndex, lexicon, invertedIndex);
            System.out.println("Instance created.");
                  
            while(counter < times) {
                // A fresh Random is made on each pass, and nextInt(n) picks an entry index in [0,
                // n), so with 5000 entries any index from 0 to 4999 can be drawn.
                Random findRandom = new Random();
                int random = findRandom.nextInt(lexicon.getNumberOfLexiconEntries());
                System.err.println("random number: " + random);

                String token = null;
                // Only when the entry is found are the trimmed term and its id read and printed;
                // otherwise token stays null when the tree node is built.
                if (lexicon.seekEntry(random)) {
                    token = lexicon.getTerm().trim();
                    System.err.println("Term: " + token);
                    System.err.println("Term id: " + lexicon.getTermId());
                }
                TermTreeNode[] tree = new TermTreeNode[1];
                tree[0] = new TermTreeNode(token);
                // The query id is the loop counter as text, for example "0" on the first pass.
                String queryTerm = "" + counter;
                
                bm.bufferedMatch(queryTerm,tree);
                // The matched document ids are fetched but not kept; this option ends with the
                // matching and its log output.
                bm.getDocids();
                counter++;
            }
        }
        
        //drawing PL2 and BL2 record for RIAO
        if(args[0].equalsIgnoreCase("-RIAO")){
            ModelPerformance[] mp = SystemUtility.loadModelPerformance(
                new File(ApplicationSetup.RESULTS_DIRECTORY,"mp.enc"));
            StringBuffer buffer = new StringBuffer();
            for(int i=0;i<mp.length;i++){
                // Only PL2 and BL2 records are used: each prints its mean average precision to 4
                // places and adds one space-separated row of its per-query average precisions, in
                // the order the records were loaded.
                if(mp[i].model.equals("PL2") || mp[i].model.equals("BL2")){
                    System.out.println(mp[i].model+" "+Rounding.toString(
                        mp[i].getMeanAveragePrecision(),4)); 
                    for(int j=0;j<mp[i].getNumberOfQueries();j++){
                        buffer.append(Rounding.toString(
                            mp[i].averagePrecision[j],4)+" ");
                    }
                    buffer.append(EOL);
                }
            }
            File fOut = new File(ApplicationSetup.RESULTS_DIRECTORY,"rs.dat");
            try{
                // The whole buffer is written at once; on failure the stack trace is printed and
                // the JVM exits with status 1.
                SystemUtility.writeString(fOut,buffer.toString());
            }catch(IOException ioe){
                ioe.printStackTrace();
                System.exit(1);
            }
        }
        
        // TEST: used to calculate the number of retrieved documents
        if(args[0].equalsIgnoreCase("-ckretdoc")){
            TRECQuery trecQuery = new TRECQuery();
            Lexicon lexicon = new Lexicon();
            InvertedIndex invertedIndex = new InvertedIndex(lexicon);
            DocumentIndex documentIndex = new DocumentIndexInMemory();
            BufferedMatching bufferedMatching = new BufferedMatching(
                documentIndex,lexicon,invertedIndex);
            // Retrieved-document counts are summed over all TREC queries and averaged over
            // queryCounter.
            int queryCounter = 0;
            int numberOfRetrievedDocuments = 0;
        	while (trecQuery.hasMoreQueries()){
            	Query query = trecQuery.nextQuery();
                System.out.println("processing query "+query.getQueryNumber());
                
                bufferedMatching.bufferedMatch(query.getQueryNumber(),query.getQueryTerms());
                int temp = bufferedMatching.getNumberOfRetrievedDocument();
                System.out.println("numberOfRetrievedDocuments = "+temp);
                numberOfRetrievedDocuments += temp;
                queryCounter++;
            }
            System.out.println("overall--------------------");
            // Integer division truncates the mean: 1005 documents over 10 queries prints 100.
            System.out.println("numberOfRetrievedDocuments = "+
                numberOfRetrievedDocuments/queryCounter);
        }
        
        // TEST: used to calculate the average term frequency
        if(args[0].equalsIgnoreCase("-ckretTF")){
            TRECQuery trecQuery = new TRECQuery();
            Lexicon lexicon = new Lexicon();
            InvertedIndex invertedIndex = new InvertedIndex(lexicon);
            DocumentIndex documentIndex = new DocumentIndexInMemory();
            BufferedMatching bufferedMatching = new BufferedMatching(
                documentIndex,lexicon,invertedIndex);
            int queryCounter = 0;
            double avgTF = 0;
            int termCounter = 0;
        	while (trecQuery.hasMoreQueries()){
            	Query query = trecQuery.nextQuery();
                System.out.println("processing query "+query.getQueryNumber());
                bufferedMatching.bufferedMatch(query.getQueryNumber(),query.getQueryTerms());
                // avgTF sums every value returned by getTF over all queries and termCounter counts
                // those values, so the mean is per value, not per query: 2 and 4 from one query
                // plus 6 from another give 12/3 = 4.
                double[] temp = bufferedMatching.getTF();
                for(int i = 0; i<temp.length;i++){
                    avgTF += temp[i];
                }
                termCounter += temp.length;
                queryCounter++;
            }
            System.out.println("overall--------------------");
            System.out.println("avgTF = "+
                Rounding.toString(avgTF/termCounter,4));
        }
        
        // TEST: used to sample the queries and calculate the beta
        if(args[0].equalsIgnoreCase("-sampleBeta")){
            String method = args[1];
            // A one-character method name gets the Normalisation prefix, so "2" becomes
            // "Normalisation2"; longer names pass through unchanged.
            if(method.length()==1)method ="Normalisation"+method;
            
            int numberOfBins = 1000;// the number of bins of the histogram
            // args[2] is the number of accepted samples, which also sizes both beta arrays.
            int times = Integer.parseInt(args[2]);
            NormalisationEffect normEffect = new NormalisationEffect(method);
            Lexicon lexicon = new Lexicon();
            InvertedIndex invertedIndex = new InvertedIndex(lexicon);
            DocumentIndex docIndex = new DocumentIndexInMemory();
            BufferedMatching bufferedMatching = new BufferedMatching
                (docIndex, lexicon, invertedIndex);
            double[] docLength;
            int counter = 0;
            double[] beta1 = new double[times];
            double[] beta2 = new double[times];
            int numberOfRetrievedDocuments =0;
            
            // counter advances only for accepted queries, so the loop keeps drawing until times
            // queries have each retrieved at least numberOfBins documents.
            while(counter < times){
                Query query = SystemUtility.getRandomQuery(lexicon);
                bufferedMatching.bufferedMatch(query);
                docLength = bufferedMatching.getDocumentLength();
                // skip queries retrieving too few documents to fill the bins
                if(docLength.length < numberOfBins){
                    docLength = null;
                    continue;
                }
                
                // The retrieved documents' lengths are reduced to numberOfBins values, and both
                // beta definitions, 1 and 2, are computed from the same bins.
                docLength = Statistics.splitIntoBin(docLength, numberOfBins);
                int temp = bufferedMatching.getNumberOfRetrievedDocument();
                numberOfRetrievedDocuments += temp;
                beta1[counter] = normEffect.getBeta(docLength,1);
                beta2[counter] = normEffect.getBeta(docLength,2);
                counter = counter + 1;
                System.out.println("sample "+counter);
				
                TermTreeNode[] termArray= query.getQueryTerms();
                for(int i=0;i<termArray.length;i++){
                    System.out.println((i+1)+": "+termArray[i].term);
                }
				System.out.println("numberOfRetrievedDocuments = " + temp);
				// counter was already advanced, so counter-1 indexes the sample just stored.
				System.out.println("beta1: " + Rounding.toString(beta1[counter-1],4));
				System.out.println("beta2: " + Rounding.toString(beta2[counter-1],4));
                
                // Progress goes to stderr every 100 accepted samples, apart from the per-sample
                // output on stdout.
                if(counter%100 == 0){
                    System.err.println(counter+" queries sampled");
                }
            }
            
            StringBuffer buffer = new StringBuffer();
            buffer.append("overall-----------------------"+EOL);
            buffer.append("beta1: "+Rounding.toString(Statistics.mean(beta1),4)+EOL);
            buffer.append("beta2: "+Rounding.toString(Statistics.mean(beta2),4)+EOL);
            // Integer division by counter, the number of accepted samples, truncates the mean
            // count.
            buffer.append("numberOfRetrievedDocuments = "+
				numberOfRetrievedDocuments/counter+EOL);
            System.out.println(buffer.toString());
            System.err.println(buffer.toString());
        }
        
        //CHECK QUERY STATISTICS
        
        if(args[0].equalsIgnoreCase("-ckquerysta")){
            SystemUtility.queryType();
            Lexicon lexicon = new Lexicon();
            InvertedIndex invertedIndex = new InvertedIndex(lexicon);
            DocumentIndex docIndex = new DocumentIndexInMemory();
            int numberOfBins = 1000;
            double[] docLength;
            BufferedMatching bufferedMatching = new BufferedMatching
                (docIndex, lexicon, invertedIndex);
            // args[1] sets how many qualifying queries are sampled and sizes stdDocLength.
            int times = Integer.parseInt(args[1]);
            int counter = 0;
            double stdDocLength[] = new double[times];
            
            while(counter < times){
                Query query = SystemUtility.getRandomQuery(lexicon);
                
                bufferedMatching.bufferedMatch(query);
                docLength = bufferedMatching.getDocumentLength();
                // As in -sampleBeta, queries retrieving fewer than numberOfBins documents are
                // skipped without counting, so they leave no entry in stdDocLength.
                if(docLength.length < numberOfBins){
                    docLength = null;
                    continue;
                }
                
                System.out.println("sample "+(counter+1));
                TermTreeNode[] terms = query.getQueryTerms();
                for(int i=0;i<terms.length;i++){
                    System.out.println((i+1)+": "+terms[i].term);
                }
                
                docLength = Statistics.splitIntoBin(docLength, numberOfBins);
                // Each entry is the standard deviation of one query's binned document lengths; the
                // final loop lists all entries by sample index and then prints their mean to 2
                // places.
                stdDocLength[counter] = Statistics.standardDeviation(docLength);
                System.out.println("stdDocLength = "+
                    Rounding.toString(stdDocLength[counter],2));
                counter = counter +1;
                
                
                if(counter%100 == 0){
                    System.err.println(counter+" "+"queries sampled");
                }
            }
            
            for(int i=0;i<stdDocLength.length;i++){
                System.out.println("stdDocLength["+i+"] = "+
                    Rounding.toString(stdDocLength[i],2));
            }
            System.out.println("mean std: "+
                Rounding.toString(Statistics.mean(stdDocLength),2));
        }
        
        // CHECK QUERY TYPE
        if(args[0].equalsIgnoreCase("-ckquery")){
            SystemUtility.queryType();
            Lexicon lexicon = new Lexicon();
            InvertedIndex invertedIndex = new InvertedIndex(lexicon);
            DocumentIndex docIndex = new DocumentIndexInMemory();
            // args[1] is how many random queries are drawn; unlike the sampling options, no query
            // is skipped, and each one builds a QueryFeatures that is not stored.
            int times = Integer.parseInt(args[1]);
            int counter = 0;
            
            while(counter < times){
                Query query = SystemUtility.getRandomQuery(lexicon);
                new QueryFeatures(query,
                    docIndex,lexicon,invertedIndex);
                counter++;
            }
            
            
        }
        
        //TEST: Used to estimate the beta value
        
        if(args[0].equalsIgnoreCase("-getBeta")){
            String method = args[1];
            if(method.length()==1)method ="Normalisation"+method;
            int numberOfBins = 1000;
            // args[2] selects the beta definition passed to getBetaBatchMode.
            int definition = Integer.parseInt(args[2]);
            
            System.out.println("Loading document length...");
            // The matrix is written rounded to 0 decimals, space-separated, one row per line, to a
            // file named docLength in the install directory, and the whole matrix then goes to
            // getBetaBatchMode.
            double[][] docLength = SystemUtility.getDocumentLength(numberOfBins);
            StringBuffer buffer = new StringBuffer();
            for(int i=0;i<docLength.length;i++){
                for(int j=0;j<docLength[i].length;j++){
                    buffer.append(Rounding.toString(docLength[i][j],0)+" ");
                }
                buffer.append(EOL);
            }
            try{
                SystemUtility.writeString(new File(ApplicationSetup.
                    INSTALL_DIRECTORY,"docLength"),buffer.toString());
            }catch(IOException ioe){
                ioe.printStackTrace();
                System.exit(1);
            }
            System.out.println("Estimating beta...");
            NormalisationEffect normEffect = new NormalisationEffect(method);
            double beta = normEffect.getBetaBatchMode(docLength,definition);
            System.out.println("beta = "+Rounding.toString(beta,2));
        }
        
        //TEST: Used to append the NEn values to the beta values listed in a result file
        
        if(args[0].equalsIgnoreCase("-orgNEn")){
            long processingStart = System.currentTimeMillis();
            // args[1] names a file in the results directory that is read and then overwritten in
            // place; args[2] is the method, expanded as in the other options.
            File f = new File(ApplicationSetup.RESULTS_DIRECTORY,args[1]);
            String method = args[2];
            if(method.length()==1)method = "Normalisation"+method;
            try{
                
                // A missing file ends the run with status 1 before any document lengths are
                // loaded.
                if(!f.exists()){
                    System.err.println("File "+
						f.getPath()+" does not exist. Exiting...");
					System.exit(1);
				}
                int numberOfBins = 1000;
                
                System.out.println("Loading document length...");
                double[][] docLength = SystemUtility.getDocumentLength(numberOfBins);
                NormalisationEffect normEffect = new NormalisationEffect(method);
                System.out.println("Computing the NED values...");
                BufferedReader br = new BufferedReader(new FileReader(f));
                String str;
                Vector betaVector = new Vector(0);
                Vector strVector = new Vector(0);
                // Blank lines are dropped. Every other line must hold at least two
                // whitespace-separated tokens, the second a number taken as that line's beta, and
                // the trimmed line is kept for rewriting.
                while ((str = br.readLine()) != null) {
                    if (str.trim().length()==0) continue;
                    str = str.trim();
                    StringTokenizer stk = new StringTokenizer(str);
                    stk.nextToken();
                    double beta = Double.parseDouble(stk.nextToken());
                    // beta is boxed to Double here and unboxed below; both Vectors grow together,
                    // so they stay index-aligned with the beta array.
                    betaVector.addElement(beta);
                    strVector.addElement(str);
                }
                br.close();
                double[] beta = new double[betaVector.size()];
                for(int i=0;i<betaVector.size();i++){
                    beta[i] = ((Double)betaVector.get(i)).doubleValue();
                }

                // Both definitions are computed for the whole beta array at once, and NEn1[i] and
                // NEn2[i] belong to the i-th kept line.
                double[] NEn1 = normEffect.getNEnBatchMode(docLength,beta,1);
                double[] NEn2 = normEffect.getNEnBatchMode(docLength,beta,2);
                StringBuffer buffer = new StringBuffer();
                // Each output line is the trimmed input line followed by the two values to 6
                // places, and the file is replaced by these lines, so blank input lines disappear.
                for(int i=0;i<beta.length;i++){
                    buffer.append((String)strVector.get(i)+" "+
                    Rounding.toString(NEn1[i],6)+" "+
                    Rounding.toString(NEn2[i],6)+EOL);
                }
                SystemUtility.writeString(f,buffer.toString());
                System.out.println(buffer.toString());
            }catch(IOException ioe){
                ioe.printStackTrace();
                System.exit(1);
            }
            long processingEnd = System.currentTimeMillis();
            // Elapsed time is truncated to whole seconds and then split, so 125 seconds prints 2
            // minutes 5 seconds.
            long processingTime = (processingEnd - processingStart)/1000;
            int minutes = (int)(processingTime/60.0d);
            int seconds = (int)(processingTime%60.0d);
            System.out.println("time to process: "+minutes+" minutes "+
                seconds+" seconds.");
        }
        
        // TEST: used to divide the records of the apq files into tasks,
        // one task per character of the given tags
        if(args[0].toLowerCase().equals("-septasks")){
            
            // Each character of args[1] names one task, so tags "abc" make three tasks and the
            // output files result-ap-a, result-ap-b and result-ap-c.
            String tags = args[1];
            
            //QUERIES_PER_TASK is used to decide how many query record will be
            //considered when calculating the mean of average precision
            int QUERIES_PER_TASK = 50;
            
            int numberOfTasks = tags.length();
            File fDir = new File(ApplicationSetup.RESULTS_DIRECTORY);
            FilenameFilter onlyAPQ = new OnlySuffix("apq");
            // Only files with the apq suffix in the results directory are read; each contributes
            // one record per full task group plus one overall record.
            String[] filenames = fDir.list(onlyAPQ);
            Vector[] vectorRecords = new Vector[numberOfTasks];
            Vector vectorAll = new Vector(0);
            
            for(int i=0;i<numberOfTasks;i++){
                vectorRecords[i] = new Vector(0);
            }
            
            for(int i =0;i< filenames.length;i++){
                try{
                    BufferedReader br = new BufferedReader(new FileReader(
                        new File(fDir,filenames[i])));
                    int query_counter = 0;
                    int task_counter = 0;
                    double MAP = 0;
                    double MAPAll = 0;
                    // the beta value is encoded in the filename between 'b' and the last '_'
                    double beta = Double.parseDouble(
                        filenames[i].substring(filenames[i].indexOf('b')+1,
                            filenames[i].lastIndexOf('_')));
                    String str;
                    while ((str = br.readLine()) != null) {
                        if (str.trim().length() == 0) continue;
                        query_counter++;
                        // The first token of each line is skipped and the second is that query's
                        // average precision.
                        StringTokenizer stk = new StringTokenizer(str);
                        stk.nextToken();
                        double AP = Double.parseDouble(stk.nextToken());
                        MAP += AP;
                        MAPAll += AP;
                        // Every QUERIES_PER_TASK lines close a task group: the group mean is stored
                        // for the current task, then the sum resets. A file may hold at most
                        // QUERIES_PER_TASK*numberOfTasks lines, or task_counter runs past the
                        // array. Lines after the last full group reach only MAPAll.
                        if((query_counter%QUERIES_PER_TASK) == 0){
                            vectorRecords[task_counter++].addElement(
                                Rounding.toString(MAP/QUERIES_PER_TASK,4)+
                                    " "+Rounding.toString(beta,2));
                            MAP = 0;
                        }
                    }
                    // The overall mean divides by QUERIES_PER_TASK*numberOfTasks, for example 50*3
                    // = 150 for tags "abc".
                    vectorAll.addElement(Rounding.toString(
                        MAPAll/(QUERIES_PER_TASK*numberOfTasks),4) + " "+
                        Rounding.toString(beta,2));
                    br.close();
                }catch(IOException ioe){
                    ioe.printStackTrace();
                    System.exit(1);
                }
            }
            
            // Each task's records, one per apq file that filled that task's group, go to a file
            // named by its tag character.
            for(int i=0;i<numberOfTasks;i++){
                try{
                    File fOut = new File(fDir,"result-ap-"+tags.charAt(i));
                    BufferedWriter bw = new BufferedWriter(new FileWriter(fOut));
                    String[] str = (String[])vectorRecords[i].toArray(
                        new String[vectorRecords[i].size()]);
                    // Records are sorted in natural String order and written back to front, so
                    // each file lists whole lines in descending lexicographic order, highest
                    // rounded mean first when the number prefixes have equal width.
                    Arrays.sort(str);
                    StringBuffer buffer = new StringBuffer();
                    for(int j=str.length-1;j>=0;j--){
                        buffer.append(str[j]+EOL);
                    }
                    bw.write(buffer.toString());
                    bw.close();
                }catch(IOException ioe){
                    ioe.printStackTrace();
                    System.exit(1);
                }
            }
            
            //dealing with "all" queries.
            try{
                // The overall records, one per apq file, are sorted and written the same way to
                // result-ap-all.
                File fOut = new File(fDir,"result-ap-all");
                BufferedWriter bw = new BufferedWriter(new FileWriter(fOut));
                String[] str = (String[])vectorAll.toArray(
                    new String[vectorAll.size()]);
                Arrays.sort(str);
                StringBuffer buffer = new StringBuffer();
                for(int j=str.length-1;j>=0;j--){
                    buffer.append(str[j]+EOL);
                }
                bw.write(buffer.toString());
                bw.close();
            }catch(IOException ioe){
                ioe.printStackTrace();
                System.exit(1);
            }
        }
    }
    
/* ###### Main Method ###### */
    public static void main(String[] args){
        System.out.println("started");
        // All the work happens inside the constructor; the instance is not kept.
        new TFNormalisation(args);
    }
}
