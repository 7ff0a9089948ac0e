package uk.ac.melroza.terrier.utility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Helpers the experiment programs share. */
public class SystemUtility {
  /** @return the setting query.type: 1 title, 2 with description, 3 with narrative */
  public static int queryType() {
    return Integer.parseInt(ApplicationSetup.getProperty("query.type", "1"));
  }

  /** Writes the text into the file, replacing what it held. */
  public static void writeString(File f, String text) throws IOException {
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }
}
