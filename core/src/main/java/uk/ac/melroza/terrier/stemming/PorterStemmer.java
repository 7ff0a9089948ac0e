/*
 * Stems each term by passing it to one OpenNLP PorterStemmer held per instance.
 */
package uk.ac.melroza.terrier.stemming;

/** The Porter stemmer, handing on to the one of OpenNLP. */
public class PorterStemmer {
  private final opennlp.tools.stemmer.PorterStemmer stemmer =
      new opennlp.tools.stemmer.PorterStemmer();

  /**
   * @param term a term in lower case
   * @return its stem
   */
  public String stem(String term) {
    return stemmer.stem(term);
  }
}
