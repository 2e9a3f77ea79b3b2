/*
 * Selects dictionary files for one DataType. canUse passes a FileInfo whose types include that
 * type or that declares none, and accept passes any content.
 */
package app.dictionary;

public class TypeFilter implements DictionaryFilter {

    private DataType type;

    public TypeFilter(DataType aType) {
        type = aType;
    }

    @Override
    public boolean canUse(FileInfo info) {
        DataType[] types = info.getTypes();
        // A file that declares no types is not excluded, so it passes every filter.
        if (types == null || types.length == 0)
            return true;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type)
                return true;
        }
        return false;
    }

    @Override
    public boolean accept(String contents, DataType inType, int level) {
        return true;
    }
}
