/*
 * Loads the settings file once, when the class is initialised, into a shared Properties object
 * that getProperty reads; other code looks up settings and resolves relative paths through this
 * class. Static initialisers run in text order. So install.directory must be set before the class
 * is first used, and the settings are loaded before RESULTS_DIRECTORY and ELENCO_QRELS read them.
 */
package uk.ac.melroza.terrier.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the programs, read from INSTALL_DIRECTORY/etc/setup.properties (the file may
 * be absent; every setting has a default). Relative paths are taken from INSTALL_DIRECTORY.
 */
public class ApplicationSetup {
  /** The line separator. */
  public static final String EOL = System.getProperty("line.separator");

  /** The Java system property install.directory, by default the working directory. */
  public static final String INSTALL_DIRECTORY =
      System.getProperty("install.directory", System.getProperty("user.dir"));

  /**
   * Declared and filled above the constants that read it; moving those constants above the static
   * block would give them only the defaults.
   */
  private static final Properties properties = new Properties();

  static {
    // A missing file leaves properties empty, so every getProperty returns its default; an
    // unreadable file stops the class from initialising.
    File setup = new File(INSTALL_DIRECTORY, "etc/setup.properties");
    if (setup.exists()) {
      try (InputStream in = new FileInputStream(setup)) {
        properties.load(in);
      }
      catch (IOException ioe) {
        throw new RuntimeException("Cannot read " + setup, ioe);
      }
    }
  }

  /** The folder where the result files are written. */
  public static final String RESULTS_DIRECTORY =
      makeAbsolute(getProperty("results.directory", "var/results"));

  /** The file whose first line names the qrels file, relative to INSTALL_DIRECTORY. */
  public static final String ELENCO_QRELS = getProperty("qrels.list", "etc/qrels.list");

  /** The suffix of the result files. */
  public static final String SUFFIX_RETRIEVED = ".res";

  /**
   * Returns the value of a setting.
   * @param key the name of the setting
   * @param defaultValue the value when the setting is not given
   * @return String
   */
  public static String getProperty(String key, String defaultValue) {
    // The default must not be null, because the result is trimmed; trimming also drops trailing
    // spaces from values in the file.
    return properties.getProperty(key, defaultValue).trim();
  }

  /**
   * Takes a relative path from INSTALL_DIRECTORY.
   * @param path String
   * @return the absolute path
   */
  public static String makeAbsolute(String path) {
    File f = new File(path);
    // "var/results" becomes INSTALL_DIRECTORY/var/results, while an absolute path is returned
    // unchanged.
    return f.isAbsolute() ? path : new File(INSTALL_DIRECTORY, path).getPath();
  }
}
