/*
 * Builds the whole in-memory index in one pass on first use. The constructor reads every listed
 * file, cuts it into <DOC> blocks and counts each block's terms. It then turns those counts into
 * forward (documents) and inverted (postings) arrays, plus lengths, collection frequencies and the
 * token total. CollectionStatistics, Lexicon, DocumentIndex, DirectIndex and InvertedIndex all
 * read the singleton from get, so they share one copy of the arrays. getTerms is the same
 * tokeniser for documents and for query text, so both produce matching terms.
 */
package uk.ac.melroza.terrier.structures;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.ac.melroza.terrier.stemming.PorterStemmer;
import uk.ac.melroza.terrier.utility.ApplicationSetup;
import uk.ac.melroza.terrier.utility.StopWordList;

/**
 * Reads the TREC-form files listed in collection.spec once per run into memory, and holds the
 * text pipeline that documents and topics share. Term ids follow the alphabetical order of the
 * terms; document ids follow the order of the documents in the files. Both run from 0.
 */
class CollectionReader {
  /**
   * Reluctant matching with DOTALL pairs each <DOC> with the nearest </DOC>, across line breaks.
   */
  private static final Pattern DOC = Pattern.compile("<DOC>(.*?)</DOC>",
      Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
  private static final Pattern DOCNO = Pattern.compile("<DOCNO>(.*?)</DOCNO>",
      Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
  private static CollectionReader collection;
  private static StopWordList stopWords;
  private static PorterStemmer stemmer;

  final String[] docnos;
  final int[] docLengths;
  final String[] terms;
  final int[] termFrequencies;
  /** For each term id: row 0 the document ids, row 1 the frequencies. */
  final int[][][] postings;
  /** For each document id: row 0 the term ids, row 1 the frequencies. */
  final int[][][] documents;
  final long tokens;

  /** @return the collection, read on the first call */
  static synchronized CollectionReader get() {
    // Because the method is synchronized, concurrent first calls build the collection only once.
    if (collection == null)
      collection = new CollectionReader();
    return collection;
  }

  private CollectionReader() {
    String spec = ApplicationSetup.makeAbsolute(
        ApplicationSetup.getProperty("collection.spec", "etc/collection.spec"));
    List<String> names = new ArrayList<String>();
    List<Map<String, Integer>> docs = new ArrayList<Map<String, Integer>>();
    TreeMap<String, Integer> vocabulary = new TreeMap<String, Integer>();
    try {
      for (String file : Files.readAllLines(Paths.get(spec))) {
        // Blank lines in the spec are skipped, and other lines are trimmed and resolved as file
        // paths.
        if (file.trim().length() == 0)
          continue;
        String content = new String(Files.readAllBytes(Paths.get(
            ApplicationSetup.makeAbsolute(file.trim()))), StandardCharsets.UTF_8);
        Matcher doc = DOC.matcher(content);
        while (doc.find()) {
          Matcher docno = DOCNO.matcher(doc.group(1));
          // A block without a DOCNO is stored with an empty document number, but it still counts
          // as a document.
          names.add(docno.find() ? docno.group(1).trim() : "");
          Map<String, Integer> counts = new HashMap<String, Integer>();
          // replaceAll on the matcher swaps every DOCNO element for a space, so the number itself
          // is not indexed. The remaining tags are then removed before tokenising.
          for (String term : getTerms(docno.replaceAll(" ").replaceAll("<[^>]*>", " "), true)) {
            counts.merge(term, 1, Integer::sum);
            // The values are placeholders at this point; the real ids are assigned after all files
            // are read.
            vocabulary.put(term, 0);
          }
          docs.add(counts);
        }
      }
    }
    catch (IOException ioe) {
      throw new RuntimeException("Cannot read the collection of " + spec, ioe);
    }
    // TreeMap keys come out sorted, so term id i is the i-th term alphabetically, which Lexicon's
    // binary search relies on.
    terms = vocabulary.keySet().toArray(new String[0]);
    for (int i = 0; i < terms.length; i++)
      vocabulary.put(terms[i], i);
    docnos = names.toArray(new String[0]);
    docLengths = new int[docnos.length];
    documents = new int[docnos.length][][];
    int[] nt = new int[terms.length];
    termFrequencies = new int[terms.length];
    long total = 0;
    for (int d = 0; d < docnos.length; d++) {
      TreeMap<Integer, Integer> sorted = new TreeMap<Integer, Integer>();
      // Re-keying by term id through a TreeMap stores each document's terms in ascending id order.
      // Example: text "b a b" with vocabulary [a, b] gives row 0 {0, 1}, row 1 {1, 2} and length
      // 3.
      docs.get(d).forEach((term, tf) -> sorted.put(vocabulary.get(term), tf));
      documents[d] = new int[2][sorted.size()];
      int j = 0;
      for (Map.Entry<Integer, Integer> e : sorted.entrySet()) {
        documents[d][0][j] = e.getKey();
        documents[d][1][j++] = e.getValue();
        docLengths[d] += e.getValue();
        termFrequencies[e.getKey()] += e.getValue();
        // nt counts the documents for each term, so each posting list can be sized exactly.
        nt[e.getKey()]++;
      }
      total += docLengths[d];
    }
    // The token total counts only the terms kept after stop-word removal, so it equals the sum of
    // the document lengths.
    tokens = total;
    postings = new int[terms.length][][];
    int[] filled = new int[terms.length];
    for (int t = 0; t < terms.length; t++)
      postings[t] = new int[2][nt[t]];
    // Documents are visited in id order, so every posting list comes out with ascending document
    // ids. filled holds the next free slot of each list.
    for (int d = 0; d < docnos.length; d++)
      for (int j = 0; j < documents[d][0].length; j++) {
        int t = documents[d][0][j];
        postings[t][0][filled[t]] = d;
        postings[t][1][filled[t]++] = documents[d][1][j];
      }
  }

  /**
   * The text pipeline: lower case, split on anything not a letter or digit, then, for English
   * text, stop words dropped when stopwords is true and Porter stemming when stemming is true.
   * @param text String
   * @param english whether the English stop words and stemming apply
   * @return the terms, in the order of the text
   */
  static synchronized List<String> getTerms(String text, boolean english) {
    // Both switches are reread on every call. When english is false, stop words and stemming are
    // skipped whatever the settings say.
    boolean stop = english && Boolean.parseBoolean(ApplicationSetup.getProperty("stopwords", "true"));
    boolean stem = english && Boolean.parseBoolean(ApplicationSetup.getProperty("stemming", "true"));
    // The stop list and stemmer are built lazily and then kept, which is why the method is
    // synchronized.
    if (stop && stopWords == null)
      stopWords = new StopWordList();
    if (stem && stemmer == null)
      stemmer = new PorterStemmer();
    List<String> terms = new ArrayList<String>();
    // Text that starts with a separator splits into an empty first token, which the next check
    // drops.
    for (String token : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
      // Stop words are tested before stemming, so the list is matched against unstemmed tokens.
      if (token.length() == 0 || (stop && stopWords.isStopWord(token)))
        continue;
      terms.add(stem ? stemmer.stem(token) : token);
    }
    return terms;
  }
}
