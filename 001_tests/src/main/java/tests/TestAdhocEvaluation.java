/*
 * Reads the qrels path from the first line of the qrels list file in the install directory. Then
 * it evaluates each .res file in the results directory against that path, writing overall results
 * to a .txt file and per-query results to a .apq file with the same base name.
 */
package tests;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import uk.ac.melroza.terrier.utility.ApplicationSetup;

/**
 * <p>Evaluates every .res file in the results directory against
 *   the qrels file named in the qrels list file.</p>
 */

public class TestAdhocEvaluation
{
  public static void main(String[] args)
  {
    // A single evaluator is reused for every result file, and evaluate must run before both
    // writes.
    uk.ac.melroza.terrier.evaluation.AdhocEvaluation te = 
      new uk.ac.melroza.terrier.evaluation.AdhocEvaluation();
    try
    {
      BufferedReader br = new BufferedReader(new FileReader
                   (new File(ApplicationSetup.INSTALL_DIRECTORY, 
                   ApplicationSetup.ELENCO_QRELS)));
      String qrelsFilename = br.readLine();
      br.close();
      //evaluate the result file
      File fresdirectory = new File(ApplicationSetup.RESULTS_DIRECTORY);
      String[] nomefile = fresdirectory.list();
      for (int i = 0; i < nomefile.length; i++)
      {
        if ((!nomefile[i].endsWith(".res")) ) 
          continue;
        String resultFilename = ApplicationSetup.RESULTS_DIRECTORY+"/"+nomefile[i];
        // Only the text after the last dot is replaced, so run1.res gives run1.txt and run1.apq.
        String evaluationResultFilename = resultFilename.substring(0,resultFilename.lastIndexOf('.'))+".txt";
        te.evaluate(qrelsFilename, resultFilename);
        te.writeEvaluationResult(evaluationResultFilename);
        String evaluationResultFilenameOfEachQuery =
               resultFilename.substring(0, resultFilename.lastIndexOf('.'))+".apq";
        te.writeEvaluationResultOfEachQuery(evaluationResultFilenameOfEachQuery);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      System.exit(1);
    }
  }
}
