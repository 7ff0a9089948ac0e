/*
 * Runs TRECQuerying once with the beta value parsed from the first command-line argument.
 */
package tests;

import uk.ac.melroza.terrier.applications.TRECQuerying;

public class TestTRECQuerying {
    public static void main(String[] args){
        double beta = Double.parseDouble(args[0]);
        TRECQuerying trecQuerying = new TRECQuerying();
        trecQuerying.query(beta);
    }
}
