/*
 * Reads beta, an integer k and a method class name from the first three arguments, runs
 * TRECQueryingModelSel.query with them, and then prints Done. to standard error.
 */
package tests;

import uk.ac.melroza.terrier.applications.TRECQueryingModelSel;

public class ModelSelNoQE {

	public static void main(String[] args) {
		double beta = Double.parseDouble(args[0]);
		int k = Integer.parseInt(args[1]);
		String method = args[2];
		// A name without a dot is taken as a class in the clustering package.
		if (method.indexOf('.') == -1)
			method = "uk.ac.melroza.terrier.utility.clustering." + args[2];
		new TRECQueryingModelSel().query(beta, k, method);
		System.err.println("Done.");
	}

}
