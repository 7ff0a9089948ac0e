/*
 * Reads every topic file named in a list file, once and in the constructor, and keeps the topics
 * as Query objects in file order. Each <top> block gives a topic number and, for each field up to
 * the query type, the terms that CollectionReader.getTerms yields. All of a topic's terms go into
 * one TermTree, so repeats across fields add up. Callers then walk the list with hasMoreQueries
 * and nextQuery, which share the cursor next, or look a topic up by its number.
 */
package uk.ac.melroza.terrier.structures;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.ac.melroza.terrier.structures.trees.TermTree;
import uk.ac.melroza.terrier.utility.ApplicationSetup;
import uk.ac.melroza.terrier.utility.SystemUtility;

/**
 * The TREC topics of the files listed in trec.topics.list, in file order. The query type picks
 * the fields: 1 title, 2 title and description, 3 title, description and narrative.
 */
public class TRECQuery {
  private static final int FLAGS = Pattern.DOTALL | Pattern.CASE_INSENSITIVE;
  /**
   * Non-greedy and DOTALL, so each <top> block is matched on its own, newlines included.
   */
  private static final Pattern TOP = Pattern.compile("<top>(.*?)</top>", FLAGS);
  /**
   * Skips an optional "Number:" label and takes the next run of characters that are neither space
   * nor tag: "<num> Number: 401" gives 401.
   */
  private static final Pattern NUM = Pattern.compile("<num>\\s*(?:Number:)?\\s*([^\\s<]+)", FLAGS);
  private static final String[] FIELDS = {"title", "desc", "narr"};

  private final List<Query> queries = new ArrayList<Query>();
  /**
   * Index of the topic that nextQuery returns next; it only moves forward, so the list is walked
   * once.
   */
  private int next = 0;

  /** Reads the topics with the query type of the setting query.type. */
  public TRECQuery() {
    this(SystemUtility.queryType());
  }

  /** Reads the topics with the given query type. */
  public TRECQuery(int queryType) {
    this("trec.topics.list", queryType, true);
  }

  /**
   * @param listKey the setting naming the list of topic files
   * @param queryType the fields taken
   * @param english whether English stop words and stemming apply
   */
  protected TRECQuery(String listKey, int queryType, boolean english) {
    // The list file defaults to etc/<listKey>; it and each topic file it names are resolved from
    // INSTALL_DIRECTORY when relative.
    String list = ApplicationSetup.makeAbsolute(
        ApplicationSetup.getProperty(listKey, "etc/" + listKey));
    try {
      for (String file : Files.readAllLines(Paths.get(list))) {
        if (file.trim().length() == 0)
          continue;
        Matcher top = TOP.matcher(new String(Files.readAllBytes(Paths.get(
            ApplicationSetup.makeAbsolute(file.trim()))), StandardCharsets.UTF_8));
        while (top.find()) {
          Matcher num = NUM.matcher(top.group(1));
          // Precondition: each topic holds a <num> tag, since group(1) is read below whatever find
          // returned.
          num.find();
          TermTree tree = new TermTree();
          // Query type 1 takes title, 2 adds desc and 3 adds narr; larger values stop at the three
          // fields, and 0 or less gives an empty query.
          for (int f = 0; f < queryType && f < FIELDS.length; f++) {
            // A leading label such as "Description:" is skipped, and the text runs to the next
            // "<", so TREC field tags that are never closed still work.
            Matcher field = Pattern.compile("<" + FIELDS[f] + ">(?:\\s*\\w+:)?([^<]*)", FLAGS)
                .matcher(top.group(1));
            if (field.find())
              for (String term : CollectionReader.getTerms(field.group(1), english))
                tree.insert(term);
          }
          // If getTerms yields dog, dog and cat, the query weighs dog 1.0 and cat 0.5.
          queries.add(new Query(tree.toArray(), num.group(1)));
        }
      }
    }
    catch (IOException ioe) {
      throw new RuntimeException("Cannot read the topics of " + list, ioe);
    }
  }

  public boolean hasMoreQueries() {
    return next < queries.size();
  }

  public Query nextQuery() {
    // Call only after hasMoreQueries returns true; past the end, List.get throws
    // IndexOutOfBoundsException.
    return queries.get(next++);
  }

  public int getNumberOfQueries() {
    return queries.size();
  }

  /** @return the topic of that number, or null */
  public Query getQuery(String queryNo) {
    // Linear scan; when numbers repeat, the first topic in file order wins.
    for (Query query : queries)
      if (query.getQueryNumber().equals(queryNo))
        return query;
    return null;
  }
}
