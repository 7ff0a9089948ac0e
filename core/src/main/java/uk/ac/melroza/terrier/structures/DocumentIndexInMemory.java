package uk.ac.melroza.terrier.structures;

/** The document index the programs create: the collection is held in memory. */
public class DocumentIndexInMemory extends DocumentIndex {
}
