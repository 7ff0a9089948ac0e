/*
 * A case-sensitive suffix test on the name alone, ignoring the directory: with ".res", "run.res"
 * passes and "run.RES" does not.
 */
package uk.ac.melroza.terrier.utility.filenamefilters;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the file names that end with the given suffix. */
public class OnlySuffix implements FilenameFilter {
  private final String suffix;

  public OnlySuffix(String suffix) {
    this.suffix = suffix;
  }

  public boolean accept(File dir, String name) {
    return name.endsWith(suffix);
  }
}
