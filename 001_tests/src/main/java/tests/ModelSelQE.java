/*
 * Passes beta, k and a clustering method name from the arguments to
 * TRECQueryingModelSelWithQE.query.
 */
package tests;

import uk.ac.melroza.terrier.applications.TRECQueryingModelSelWithQE;

public class ModelSelQE {
	
	public static void main(String[] args) {	
	    
		double beta = Double.parseDouble(args[0]);
		int k = Integer.parseInt(args[1]);
		String method = args[2];
		// A name without a dot gets the clustering package prefix; a dotted name is used as given.
		if (method.indexOf('.')  == -1)
			method = "uk.ac.melroza.terrier.utility.clustering."+args[2];
		TRECQueryingModelSelWithQE trecQuerying = new TRECQueryingModelSelWithQE();
		trecQuerying.query(beta, k, method);
		System.err.println("Done.");
	}
	
}
