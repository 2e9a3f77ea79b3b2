/*
 * Carries metadata for one dictionary file: its name, size, count, code, path and declared
 * DataType kinds, all set through setters. Dictionary compares names in isSameSource and sizes in
 * differsFrom. TypeFilter reads the types array, where null or empty means no types are declared.
 */
package app.dictionary;

public class FileInfo {
    public FileInfo() {

    }
    private int count;
    private DataType types[];
    private String code;
    private String path;

    public final DataType[] getTypes() {
        return types;
    }

    public int getCount() {
        return count;
    }

    public final int getSize() {
        return size;
    }

    private String name;
    private int size;

    public final String getName() {
        return name;
    }

    public final void setTypes(DataType[] types) {
        this.types = types;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPath(String path) {
        this.path = path;
    }
}
