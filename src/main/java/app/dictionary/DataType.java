/*
 * Names the kinds of content a dictionary file can declare that it holds.
 */
package app.dictionary;

public enum DataType {
    Unknown, ModifierData, WordFile, MultipleWordData, Details, RankingList, Categories
}
