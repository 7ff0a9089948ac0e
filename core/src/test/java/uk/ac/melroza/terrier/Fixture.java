/*
 * Builds throwaway install directories for tests. install writes the settings file, points stop
 * words at the project's list, writes the given path and content pairs and sets install.directory.
 * fruit and standard produce that content, and standard's topics and qrels match its collection.
 * meanTitleTF reads the lexicon to get an expected value for the standard topics. ApplicationSetup
 * reads install.directory only once, so each test JVM gets one install.
 */
package uk.ac.melroza.terrier;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import uk.ac.melroza.terrier.structures.Lexicon;

/**
 * Writes an install directory for a test: settings, collection, topics and qrels. It must run
 * before any class reads the settings, which are read once a JVM.
 */
public class Fixture {
  public static final String[] WORDS = {"apple", "river", "stone", "cloud", "forest", "garden",
      "silver", "window", "market", "bridge", "candle", "dragon"};
  /** Two documents of 4 and 2 tokens after stop words and stemming: run dog ran dog, cat dog. */
  public static final String TWO_DOCUMENTS = "<DOC><DOCNO>D1</DOCNO>running dogs ran dogs</DOC>"
      + "<DOC><DOCNO>D2</DOCNO>cats dogs</DOC>";

  /**
   * Three documents of apple, pear, plum and kiwi, then 40 of kiwi and lime: in document
   * frequency kiwi 41, lime 40, apple 3, pear 2 and plum 1 (kiwi is the most frequent term).
   */
  public static String fruit() {
    StringBuilder collection = new StringBuilder("<DOC><DOCNO>D1</DOCNO>apple pear pear pear</DOC>"
        + "<DOC><DOCNO>D2</DOCNO>apple pear pear plum</DOC><DOC><DOCNO>D3</DOCNO>apple kiwi</DOC>");
    for (int i = 0; i < 40; i++)
      collection.append("<DOC><DOCNO>F" + i + "</DOCNO>kiwi lime</DOC>");
    return collection.toString();
  }

  /**
   * @return the mean collection frequency of the title terms of the standard topics, all ten
   *   (two a topic) being in the lexicon
   */
  public static double meanTitleTF() {
    Lexicon lexicon = new Lexicon();
    double tf = 0;
    // Topic q takes WORDS[q+1] and WORDS[q+2] as its title for q from 0 to 4, so words 1 and 6
    // occur once and words 2 to 5 twice: ten terms in all.
    for (int w = 1; w <= 6; w++)
      if (lexicon.findTerm(WORDS[w]))
        tf += lexicon.getTF() * (w == 1 || w == 6 ? 1 : 2);
    return tf / 10;
  }

  /**
   * @param setup lines for etc/setup.properties
   * @param files pairs of a path under the install directory and its content
   * @return the install directory, now in the property install.directory
   */
  public static File install(String setup, String... files) throws IOException {
    File dir = Files.createTempDirectory("install").toFile();
    write(new File(dir, "etc/setup.properties"), "stopwords.filename="
        + new File("../etc/stopword-list.txt").getAbsolutePath() + "\n" + setup);
    for (int i = 0; i < files.length; i += 2)
      write(new File(dir, files[i]), files[i + 1]);
    // Must happen before ApplicationSetup is first loaded, because loading fixes INSTALL_DIRECTORY
    // for the rest of the JVM.
    System.setProperty("install.directory", dir.getPath());
    return dir;
  }

  public static void write(File f, String content) throws IOException {
    // Creates the parent folders, so that paths such as etc/topics.txt can be written into a fresh
    // directory.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * The files of a collection of the given number of documents, each on a topic word of WORDS
   * (in turn) and holding most other WORDS a few times, five topics 401 to 405 in English and
   * French, and qrels.
   */
  public static String[] standard(int documents) {
    StringBuilder collection = new StringBuilder(), qrels = new StringBuilder();
    StringBuilder topics = new StringBuilder(), french = new StringBuilder();
    for (int d = 0; d < documents; d++) {
      // Seeding by document index makes every run produce the same collection.
      Random random = new Random(d);
      collection.append("<DOC>\n<DOCNO>DOC" + d + "</DOCNO>\n<TEXT>");
      // Each word occurs 0 to 2 times, plus 5 more for the topic word WORDS[d % 12]; document 13,
      // for example, stresses river.
      for (int j = 0; j < WORDS.length; j++)
        for (int k = random.nextInt(3) + (j == d % WORDS.length ? 5 : 0); k > 0; k--)
          collection.append(WORDS[j] + " ");
      collection.append("</TEXT>\n</DOC>\n");
    }
    for (int q = 0; q < 5; q++) {
      // The desc and narr labels are ones that TRECQuery's field pattern skips; topic 401's title
      // is river stone.
      topics.append("<top>\n<num> Number: " + (401 + q) + "\n<title> " + WORDS[q + 1] + " "
          + WORDS[q + 2] + "\n<desc> Description:\nthe " + WORDS[q + 3] + "\n<narr> Narrative:\n"
          + WORDS[q + 4] + "\n</top>\n");
      french.append("<top>\n<num> Number: " + (401 + q) + "\n<title> les " + WORDS[q + 1]
          + "s\n</top>\n");
      // Documents q, q+7, q+14 and so on are judged: 1 when the document index is odd, else 0.
      for (int d = q; d < documents; d += 7)
        qrels.append((401 + q) + " 0 DOC" + d + " " + (d % 2) + "\n");
    }
    // Each list file names its data file, and the array alternates path and content, as install
    // expects.
    return new String[] {"etc/collection.spec", "etc/collection.trec",
        "etc/collection.trec", collection.toString(),
        "etc/trec.topics.list", "etc/topics.txt", "etc/topics.txt", topics.toString(),
        "etc/trec.french.topics.list", "etc/french.txt", "etc/french.txt", french.toString(),
        "etc/qrels.list", "etc/qrels.txt", "etc/qrels.txt", qrels.toString()};
  }
}
