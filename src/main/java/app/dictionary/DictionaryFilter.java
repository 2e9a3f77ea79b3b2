/*
 * Decides, by file name, type and weight, which archive data files get read.
 */
package app.dictionary;

public interface DictionaryFilter {
	public boolean accept(String file, DataType type, int weight);
	public boolean canUse(FileInfo readInfo);
}
