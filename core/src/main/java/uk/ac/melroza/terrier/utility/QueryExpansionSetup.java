package uk.ac.melroza.terrier.utility;

/** The settings of query expansion. */
public class QueryExpansionSetup {
  /** The number of top-ranked documents that feed expansion (expansion.documents). */
  public static int DOCUMENTS = Integer.parseInt(ApplicationSetup.getProperty("expansion.documents", "3"));
  /** The number of expansion terms (expansion.terms). */
  public static int TERMS = Integer.parseInt(ApplicationSetup.getProperty("expansion.terms", "10"));
}
