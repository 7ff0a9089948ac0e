package tests;

import uk.ac.melroza.terrier.applications.TRECQuerying;

public class TestTRECQuerying {
    public static void main(String[] args){
        // args[0] is the beta value; a non-numeric value throws NumberFormatException.
        double beta = (new Double(args[0])).doubleValue();
        TRECQuerying trecQuerying = new TRECQuerying();
        trecQuerying.query(beta);
    }
}
