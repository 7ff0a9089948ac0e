/*
 * Reads the stop word file into a static set the first time an instance is made; every later
 * instance shares that set, and isStopWord looks terms up in it.
 */
package uk.ac.melroza.terrier.utility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/** The English stop words, one a line in the file of the setting stopwords.filename. */
public class StopWordList {
  private static Set<String> words;

  /** Loads the list once. */
  public StopWordList() {
    // Locking on the class means that when several threads make the first instance at once, the
    // file is still loaded only once.
    synchronized (StopWordList.class) {
      if (words == null) {
        String file = ApplicationSetup.makeAbsolute(
            ApplicationSetup.getProperty("stopwords.filename", "etc/stopword-list.txt"));
        try {
          words = new HashSet<String>();
          for (String line : Files.readAllLines(Paths.get(file)))
            words.add(line.trim().toLowerCase());
        }
        catch (IOException ioe) {
          throw new RuntimeException("Cannot read the stop word list " + file, ioe);
        }
      }
    }
  }

  /**
   * @param term a term in lower case
   * @return whether the term is a stop word
   */
  public boolean isStopWord(String term) {
    return words.contains(term);
  }
}
