/*
 * A command-line driver for term-frequency normalisation experiments. The constructor compares
 * args[0] with a series of separate tests, ignoring case, so one argument runs a single task and
 * an unrecognised one runs none. The tasks can dump a document, match a random lexicon term,
 * export per-query average precision, or average the retrieved-document counts and term
 * frequencies over the TREC queries. They can also estimate the beta parameter from simulated or
 * batch document lengths, add NE values to a beta file, or split per-query AP files into tasks.
 * Most tasks build their own lexicon, inverted index, in-memory document index and
 * BufferedMatching, and share only the EOL field.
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

import uk.ac.melroza.terrier.applications.SimulateQuery;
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
import uk.ac.melroza.terrier.utility.TerrierTimer;
import uk.ac.melroza.terrier.utility.filenamefilters.OnlySuffix;

/** 
 * <p>Command line test tasks for term frequency normalisation.</p>
 */
public class TFNormalisation
{
  /** end of the line */
  protected String EOL = ApplicationSetup.EOL;

  /** 
   * Constructs an instance of TFNormalisation and runs the task named
   * by the first command line argument.
   * <p>Tasks: <code>-dumpdoc</code>, <code>-Rachel</code>, <code>-RIAO</code>,
   * <code>-ckretdoc</code>, <code>-ckretTF</code>, <code>-sampleBeta</code>,
   * <code>-ckquerysta</code>, <code>-ckquery</code>, <code>-getBeta</code>,
   * <code>-orgNEn</code>, <code>-septasks</code>.</p>
   */
  public TFNormalisation(String[] args)
  {

    // args[0] must be present; later tasks read their own parameters from args[1] and args[2].
    if (args[0].equalsIgnoreCase("-dumpdoc"))
    {
      // args[1] is the numeric document id, and a non-numeric value makes parseInt throw
      // NumberFormatException.
      int docid = Integer.parseInt(args[1]);
      StringBuffer buffer = SystemUtility.dumpDocument(docid);
      System.out.println(buffer.toString());
    }
    
    if (args[0].equalsIgnoreCase("-Rachel"))
    {
      System.out.println("-Rachel");
      Lexicon lexicon = new Lexicon();
      DocumentIndex docIndex = new DocumentIndexInMemory();
      InvertedIndex invertedIndex = new InvertedIndex(lexicon);
      
      // With times fixed at 1, the loop below matches exactly one randomly chosen term.
      int counter = 0;
      int times = 1;
      
      BufferedMatching bm = new BufferedMatching(docIndex, lexicon, invertedIndex);
      
      System.out.println("Instance created.");
      
      while (counter < times)
      {
        // pick a random lexicon entry
        Random findRandom = new Random();
        // The entry count is the exclusive bound, so the index is in [0, count). With an empty
        // lexicon nextInt throws IllegalArgumentException.
        int random = findRandom.nextInt(lexicon.getNumberOfLexiconEntries());
        System.err.println("random number: "+random);
        String token = null;
        // The random index is used as the lexicon position to seek; only a successful seek fills
        // token and prints the term and its id.
        if (lexicon.seekEntry(random))
        {
          // read token corresponds to wordid
          token = lexicon.getTerm().trim();
          System.err.println("Term: "+token);
          System.err.println("Term id: "+lexicon.getTermId());
        }        
        TermTreeNode[] tree = new TermTreeNode[1];
        tree[0] = new TermTreeNode(token);
        // The loop counter becomes the query identifier, so the single pass here uses "0".
        String queryTerm = ""+counter;
        
        bm.bufferedMatch(queryTerm, tree);
        bm.getDocids();
        counter++;
      }
    }
    
    // RIAO
    if (args[0].equalsIgnoreCase("-RIAO"))
    {
      // The model performances are loaded from mp.enc in the results directory.
      ModelPerformance[] mps = SystemUtility.loadModelPerformance(
                    new File(ApplicationSetup.RESULTS_DIRECTORY, "mp.enc"));
      StringBuffer buffer = new StringBuffer();

      for (int i = 0; i < mps.length; i++)
      {
        // Only the PL2 and BL2 entries are kept; each prints its MAP to four decimals and adds one
        // line of space-separated per-query average precisions.
        if (mps[i].model.equals("PL2") || mps[i].model.equals("BL2"))
        {
          System.out.println(mps[i].model+" "+
                  Rounding.toString(mps[i].getMeanAveragePrecision(), 4));
          for (int j = 0; j < mps[i].getNumberOfQueries(); j++)
            buffer.append(Rounding.toString(mps[i].averagePrecision[j], 4)+" ");
          buffer.append(EOL);
        }
      }

      // The collected lines go to rs.dat in the results directory, and an IOException prints its
      // trace and exits with status 1.
      File fOut = new File(ApplicationSetup.RESULTS_DIRECTORY, "rs.dat");
      try
      {
        SystemUtility.writeString(fOut, buffer.toString());
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        System.exit(1);
      }

    }

    if (args[0].equalsIgnoreCase("-ckretdoc"))
    {
      // Every TREC query is matched in turn, and its retrieved-document count is printed and added
      // to a running total.
      TRECQuery trecQuery = new TRECQuery();
      Lexicon lexicon = new Lexicon();
      InvertedIndex invertedIndex = new InvertedIndex(lexicon);
      DocumentIndex documentIndex = new DocumentIndexInMemory();
      BufferedMatching bufferedMatching = new BufferedMatching(documentIndex, lexicon, invertedIndex);
      int queryCounter = 0, numberOfRetrievedDocuments = 0;
      while (trecQuery.hasMoreQueries())
      {
        Query query = trecQuery.nextQuery();
        System.out.println("processing query "+query.getQueryNumber());
        bufferedMatching.bufferedMatch(query.getQueryNumber(), query.getQueryTerms());
        int temp = bufferedMatching.getNumberOfRetrievedDocument();
        System.out.println("numberOfRetrievedDocuments = "+temp);
        numberOfRetrievedDocuments += temp;
        queryCounter++;
      }
      System.out.println("overall--------------------");
      // Integer division truncates the average; for example, 25 documents over 2 queries prints
      // 12.
      System.out.println("numberOfRetrievedDocuments = "+numberOfRetrievedDocuments/queryCounter);      
    }
    
    if (args[0].equalsIgnoreCase("-ckretTF"))
    {
      TRECQuery trecQuery = new TRECQuery();
      Lexicon lexicon = new Lexicon();
      InvertedIndex invertedIndex = new InvertedIndex(lexicon);
      DocumentIndex documentIndex = new DocumentIndexInMemory();
      BufferedMatching bufferedMatching = new BufferedMatching(documentIndex, lexicon, invertedIndex);
      int queryCounter = 0;
      double avgTF = 0;
      int termCounter = 0;
      while (trecQuery.hasMoreQueries())
      {
        Query query = trecQuery.nextQuery();
        System.out.println("processing query "+query.getQueryNumber());
        bufferedMatching.bufferedMatch(query.getQueryNumber(), query.getQueryTerms());
        // getTF returns one value per entry for the current query; all entries from all queries
        // are pooled, so the result is a mean over entries, not over queries: [2,4] and [6] give
        // 12/3 = 4.
        double[] temp = bufferedMatching.getTF();
        for (int i = 0; i < temp.length; i++)
          avgTF += temp[i];
        termCounter += temp.length;
        queryCounter++;
      }
      System.out.println("overall--------------------");
      System.out.println("avgTF = "+Rounding.toString(avgTF/termCounter,4));
    }

    if (args[0].equalsIgnoreCase("-sampleBeta"))
    {
      //sample queries and report the average beta
      int times = Integer.parseInt(args[1]);
      
      int numberOfBins = 1000;

      TRECQuery queries = new TRECQuery();
      // The array is sized from the query count and then filled in the same order the queries are
      // read.
      double[] ql = new double[queries.getNumberOfQueries()];
      int i = 0;
      while (queries.hasMoreQueries())
      {
        Query query = queries.nextQuery();
        ql[i++] = query.getQueryLength();
      }
      // The doubled mean is truncated to an int before halving, which gives the length range: a
      // mean of 3.7 gives 7, so minLength = 3 and maxLength = 5.
      int doubleAvql = (int) (Statistics.mean(ql)*2);
      int minLength = doubleAvql/2;
      int maxLength = doubleAvql/2+2;
      
      System.out.println("minLength = "+minLength+", maxLength = "+maxLength);

      SimulateQuery sim = new SimulateQuery();
      
      String info = sim.getWeightingModelInfo();
      // The character just before the first 'b' in the weighting-model info picks the method: "2"
      // gives Normalisation2, a prefix of BM25 before that 'b' gives NormalisationB, and otherwise
      // method stays null.
      String versionDigit = info.substring(info.indexOf('b')-1, info.indexOf('b'));
      String method = null;
      if (versionDigit.equals("2"))
        method = "Normalisation2";
      else if (info.substring(0, info.indexOf('b')).equalsIgnoreCase("BM25"))
        method = "NormalisationB";
      
      NormalisationEffect normEffect = new NormalisationEffect(method);
      
      Lexicon lexicon = new Lexicon();
      InvertedIndex invertedIndex = new InvertedIndex(lexicon);
      DocumentIndex docIndex = new DocumentIndexInMemory();
      BufferedMatching bufferedMatching = new BufferedMatching(docIndex, lexicon, invertedIndex);
      
      int counter = 0;
      double[] beta1 = new double[times], 
               beta2 = new double[times];
      int numberOfRetrievedDocuments = 0;
      // Each query length from minLength to maxLength inclusive gets one counter, so a range of
      // 3..5 has three slots.
      int[] qlCounter = new int[maxLength-minLength+1];
      Arrays.fill(qlCounter, 0);
      TerrierTimer timer = new TerrierTimer();
      timer.start();

      while (counter < times)
      {
        // continue sampling until the query can retrieve total documents
        // larger than a predefined threshold
        Query query = sim.get2StepSampledQuery(minLength, maxLength);
        try{
        // The slot index is the length minus minLength; a length outside the range throws, and the
        // handler prints the length and minLength and then exits.
        qlCounter[query.getQueryLength()-minLength]++;
        }
        catch(Exception e)
        {
          e.printStackTrace();
          System.err.println(query.getQueryLength()+" "+minLength);
          System.exit(1);
        }
        bufferedMatching.bufferedMatch(query);

        // load document length
        double[] docLength = bufferedMatching.getDocumentLength();

        // A query that retrieves fewer documents than there are bins is dropped without advancing
        // counter, so the loop keeps sampling until times queries are accepted. Its length has
        // already been counted in qlCounter.
        if (docLength.length < numberOfBins)
        {
          docLength = null;
          continue;
        }

        // Document lengths are binned into 1000 values before beta is estimated, so every accepted
        // sample feeds the same input size.
        docLength = Statistics.splitIntoBin(docLength, numberOfBins);

        // get number of retrieved documents
        int temp = bufferedMatching.getNumberOfRetrievedDocument();
        numberOfRetrievedDocuments += temp;
        // estimate beta
        beta1[counter] = normEffect.getBeta(docLength, 1);
        beta2[counter] = normEffect.getBeta(docLength, 2);
        counter++;
        System.out.println("sample "+counter);
        TermTreeNode[] termArray = query.getQueryTerms();
        for (i = 0; i < termArray.length; i++)
          System.out.println((i+1)+": "+termArray[i].term);
        System.out.println("numberOfRetrievedDocuments = "+temp);
        System.out.println("beta1: "+Rounding.toString(beta1[counter-1],4));
        System.out.println("beta2: "+Rounding.toString(beta2[counter-1],4));
        if (counter%100 == 0)
          System.err.println(counter+" queries sampled");
      }
      
      StringBuffer buffer = new StringBuffer();
      buffer.append("overall-----------------------"+EOL);
      // The summary reports the simulator's beta, the chosen method and the query type, then the
      // mean estimated betas and the length distribution.
      buffer.append("beta: "+Rounding.toString(sim.getBeta(), 2)+EOL);
      buffer.append("method: "+method+EOL);
      buffer.append("queryType: "+SystemUtility.queryType()+EOL);
      buffer.append("beta1: "+Rounding.toString(Statistics.mean(beta1), 4)+EOL);
      buffer.append("beta2: "+Rounding.toString(Statistics.mean(beta2), 4)+EOL);
      // The average number of retrieved documents is taken over accepted samples only, with
      // integer division.
      buffer.append("numberOfRetrievedDocuments = "+numberOfRetrievedDocuments/counter+EOL);
      for (i = 0; i < qlCounter.length; i++)
        buffer.append("number of queries with the length of "+(i+minLength)+": "+qlCounter[i]+EOL);
      System.out.println(buffer.toString());
      // The timer was started before sampling, so the elapsed time covers the whole sampling loop.
      timer.setBreakPoint();
      System.out.println("Time elapsed: "+timer.toStringMinutesSeconds());
    }

    if (args[0].equalsIgnoreCase("-ckquerysta"))
    {
      SystemUtility.queryType();
      Lexicon lexicon = new Lexicon();
      InvertedIndex invertedIndex = new InvertedIndex(lexicon);
      DocumentIndex docIndex = new DocumentIndexInMemory();

      int numberOfBins = 1000;

      BufferedMatching bufferedMatching = new BufferedMatching(docIndex, lexicon, invertedIndex);
      // args[1] gives how many random queries with at least 1000 retrieved documents are measured.
      int times = Integer.parseInt(args[1]);
      int counter = 0;
      double[] stdDocLength = new double[times];

      while (counter < times)
      {
        // continue sampling until the query can retrieve total documents
        // larger than a predefined threshold
        Query query = SystemUtility.getRandomQuery(lexicon);

        bufferedMatching.bufferedMatch(query);

        // load document length
        double[] docLength = bufferedMatching.getDocumentLength();

        // Queries with too few retrieved documents are skipped without advancing counter, as in
        // the beta sampling task.
        if (docLength.length < numberOfBins)
        {
          docLength = null;
          continue;
        }
        System.out.println("sample "+(counter+1));
        TermTreeNode[] terms = query.getQueryTerms();
        for (int i = 0; i < terms.length; i++)
        {
          System.out.println((i+1)+": "+terms[i].term);          
        }

        docLength = Statistics.splitIntoBin(docLength, numberOfBins);

        // The spread is measured on the 1000 binned lengths rather than on the raw per-document
        // values.
        stdDocLength[counter] = Statistics.standardDeviation(docLength);

        System.out.println("stdDocLength = "+
          Rounding.toString(stdDocLength[counter], 2));
        counter++;
        if (counter%100 == 0)
          System.err.println(counter+" queries sampled");
      }

      for (int i = 0; i < stdDocLength.length; i++)
      {
        System.out.println("stdDocLength["+i+"] = "+
          Rounding.toString(stdDocLength[i], 2));
      }
      System.out.println("mean std: "+
        Rounding.toString(Statistics.mean(stdDocLength), 2));
    }


    if (args[0].equalsIgnoreCase("-ckquery"))
    {
      SystemUtility.queryType();
      Lexicon lexicon = new Lexicon();
      InvertedIndex invertedIndex = new InvertedIndex(lexicon);
      DocumentIndex docIndex = new DocumentIndexInMemory();

      // args[1] is the number of random queries to build features for.
      int times = Integer.parseInt(args[1]);
      int counter = 0;

      while (counter < times)
      {
        // compute the features of a random query
        Query query = SystemUtility.getRandomQuery(lexicon);

        new QueryFeatures(query, docIndex, lexicon, invertedIndex);
        counter++;
      }
    }

    if (args[0].equalsIgnoreCase("-getBeta"))
    {
      // A single-character method such as "2" becomes "Normalisation2"; a longer argument is used
      // as given. args[2] is the beta definition number.
      String method = args[1];
      if (method.length() == 1)
        method = "Normalisation"+args[1];
      int numberOfBins = 1000;
      int definition = Integer.parseInt(args[2]);
      System.out.println("Loading document length...");
      // Each row of the binned document lengths is written as whole numbers separated by spaces,
      // one row per line, to docLength in the install directory.
      double[][] docLength = SystemUtility.getDocumentLength(numberOfBins);
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < docLength.length; i++)
      {
        for (int j = 0; j < docLength[i].length; j++)
          buffer.append(Rounding.toString(docLength[i][j], 0)+" ");
        buffer.append(EOL);
      }

      try
      {
        SystemUtility.writeString(new File(ApplicationSetup.INSTALL_DIRECTORY, 
                     "docLength"), buffer.toString());
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        System.exit(1);
      }


      System.out.println("Estimating beta...");

      NormalisationEffect normEffect = new NormalisationEffect(method);
      // Beta is estimated in one batch over all rows of binned lengths, using the chosen
      // definition.
      double beta = normEffect.getBetaBatchMode(docLength, definition);
      System.out.println("beta = "+Rounding.toString(beta, 2));
    }

    if (args[0].equalsIgnoreCase("-orgNEn"))
    {
      long processingStart = System.currentTimeMillis();

      // args[1] names a file in the results directory that holds beta values, and args[2] is the
      // method, expanded as in the getBeta task.
      File f = new File(ApplicationSetup.RESULTS_DIRECTORY, args[1]);

      String method = args[2];

      if (method.length() == 1)
        method = "Normalisation"+args[2];

      try
      {
        // A missing input file ends the run with status 1 before any document lengths are loaded.
        if (!f.exists())
        {
          System.err.println("File "+f.getPath()+" does not exist. Exiting...");
          System.exit(1);
        }

        int numberOfBins = 1000;
        System.out.println("Loading document length...");
        double[][] docLength = SystemUtility.getDocumentLength(numberOfBins);

        NormalisationEffect normEffect = new NormalisationEffect(method);
        System.out.println("Computing the NED values...");
        BufferedReader br = new BufferedReader(new FileReader(f));
        String line;
        Vector betaVector = new Vector(0),
               strVector = new Vector(0);
        // In each non-blank line the first token is skipped and the second is read as beta; a line
        // "q7 0.75" gives 0.75. The trimmed line is kept so it can be written out again.
        while ((line = br.readLine()) != null)
        {
          if (line.trim().length() == 0)
            continue;
          line = line.trim();
          StringTokenizer stk = new StringTokenizer(line);
          stk.nextToken();
          double beta = Double.parseDouble(stk.nextToken());
          // Autoboxing stores a Double, which the cast when copying into the beta array depends
          // on.
          betaVector.addElement(beta);
          strVector.addElement(line);
        }
        br.close();
        double[] beta = new double[betaVector.size()];
        for (int i = 0; i < betaVector.size(); i++)
          beta[i] = ((Double) betaVector.get(i)).doubleValue();

        // The NE values are computed for each beta under both definitions, in the same order as
        // the lines.
        double[] NEn1 = normEffect.getNEnBatchMode(docLength, beta, 1);
        double[] NEn2 = normEffect.getNEnBatchMode(docLength, beta, 2);

        StringBuffer buffer = new StringBuffer();

        // Each output line is the original line followed by NEn1 and NEn2 to six decimals; the
        // result is written back to the same input file and echoed.
        for (int i = 0; i < beta.length; i++)
        {
          buffer.append((String) strVector.get(i)+" "+
          Rounding.toString(NEn1[i], 6)+" "+Rounding.toString(NEn2[i], 6)+EOL);
        }

        SystemUtility.writeString(f, buffer.toString());

        System.out.println(buffer.toString());
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        System.exit(1);
      }

      long processingEnd = System.currentTimeMillis();

      // The elapsed milliseconds are cut to whole seconds first; 125 seconds prints 2 minutes 5
      // seconds.
      long processingTime = (processingEnd-processingStart)/1000;

      int minutes = (int) (processingTime/60.0);
      int seconds = (int) (processingTime%60.0);

      System.out.println("time to process: "+minutes+" minutes "+seconds+" seconds.");
    }
    
    if (args[0].toLowerCase().equals("-septasks"))
    {
      // Each character of args[1] tags one task, so "abc" gives three tasks covering 150 queries
      // in order.
      String tags = args[1];
      int QUERIES_PER_TASK = 50;
      
      int numberOfTasks = tags.length();

      File fDir = new File(ApplicationSetup.RESULTS_DIRECTORY);
      FilenameFilter onlyAPQ = new OnlySuffix("apq");
      // Only file names that pass the OnlySuffix filter for "apq" in the results directory are
      // read.
      String[] filenames = fDir.list(onlyAPQ);
      
      Vector[] vectorRecords = new Vector[numberOfTasks];
      Vector vectorAll = new Vector(0);
      
      for (int i = 0; i < numberOfTasks; i++)
        vectorRecords[i] = new Vector(0);
      
      for (int i = 0; i < filenames.length; i++)
      {
        try
        {
          BufferedReader br = new BufferedReader(new FileReader(new File(fDir, filenames[i])));
          int query_counter = 0;
          int task_counter = 0;
          double MAP = 0, MAPAll = 0;
          // Beta is read from the file name between the first 'b' and the last underscore; for
          // "xb1.5_y.apq" that text is "1.5".
          double beta = Double.parseDouble(filenames[i].substring(
                filenames[i].indexOf('b')+1, 
                filenames[i].lastIndexOf('_')));
          String line;
          while ((line = br.readLine()) != null)
          {
            if (line.trim().length() == 0)
              continue;
            query_counter++;
            StringTokenizer stk = new StringTokenizer(line);
            // The first token on a line is skipped and the second is the average precision of one
            // query.
            stk.nextToken();
            double AP = Double.parseDouble(stk.nextToken());
            MAP += AP;
            MAPAll += AP;
            // After every 50 non-blank lines the mean AP of that block, paired with beta, goes to
            // the next task's list, and the block sum is reset; the blocks map to tags in order.
            if (query_counter%QUERIES_PER_TASK == 0)
            {
              vectorRecords[task_counter++].addElement(
                    Rounding.toString(MAP/QUERIES_PER_TASK, 4)+" "+
                    Rounding.toString(beta,2));
              MAP = 0;
            }
          }
          // The overall figure divides the total by 50 times the number of tasks, not by the
          // number of lines read.
          vectorAll.addElement(
                    Rounding.toString(MAPAll/(QUERIES_PER_TASK*numberOfTasks), 4)+" "+
                    Rounding.toString(beta,2));

          br.close();
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
          System.exit(1);
        }
      }
      for (int i = 0; i < numberOfTasks; i++)
      {
        try
        {
          // Each tag's records are written to result-ap-<tag> in the results directory.
          File fOut = new File(fDir, "result-ap-"+tags.charAt(i));
          BufferedWriter bw = new BufferedWriter(new FileWriter(fOut));
          String[] sorted = (String[]) vectorRecords[i].toArray(new String[vectorRecords[i].size()]);
          // Each record starts with the rounded MAP, so a string sort followed by the reverse loop
          // lists records from highest to lowest MAP when the values share the same digit layout.
          Arrays.sort(sorted);
          StringBuffer buffer = new StringBuffer();
          for (int j = sorted.length-1; j >= 0; j--)
            buffer.append(sorted[j]+EOL);
          bw.write(buffer.toString());
          bw.close();
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
          System.exit(1);
        }
      }
      
      try
      {
        // The overall records for all files are sorted and written the same way to result-ap-all.
        File fOut = new File(fDir, "result-ap-all");
        BufferedWriter bw = new BufferedWriter(new FileWriter(fOut));
        String[] sorted = (String[]) vectorAll.toArray(new String[vectorAll.size()]);
        Arrays.sort(sorted);
        StringBuffer buffer = new StringBuffer();
        for (int j = sorted.length-1; j >= 0; j--)
          buffer.append(sorted[j]+EOL);
        bw.write(buffer.toString());
        bw.close();
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        System.exit(1);
      }
    }
  }

  /** 
   * Run TFNormalisation
   * @param args arguments from the command line.
   */
  public static void main(String[] args)
  {
    // All the work is done by the constructor, so creating the instance runs the task chosen by
    // args.
    System.out.println("started");
    new TFNormalisation(args);
  }
}
