/*
 * Passes the French list setting, the query.type setting and english=false to TRECQuery, whose
 * constructor does all the reading.
 */
package uk.ac.melroza.terrier.structures;

import uk.ac.melroza.terrier.utility.SystemUtility;

/** The French topics of the files listed in trec.french.topics.list: no English stop words or stemming. */
public class TRECFrenchQuery extends TRECQuery {
  public TRECFrenchQuery() {
    super("trec.french.topics.list", SystemUtility.queryType(), false);
  }
}
