/*
 * Holds a title, code and label plus a run state, and writes them to a DataBuffer as a fixed
 * sequence of seven fields. read must consume the fields in the same order write produces them:
 * int, title, code, label, string, int, int. The state is transient and is not part of write or
 * read.
 */
package app.economy;

import app.settings.DataBuffer;
import java.io.Serializable;

public class StatusRecord implements Serializable {

    protected String title;

    private int code;

    private String label;

    private transient int state;

    public StatusRecord() {

    }

    public boolean[] parseFlags(String csv, int size) {
        // Marks each listed index true: "3,0" with size 5 gives true at 0 and 3. An index at or
        // above size throws, and so does an empty string, because "" cannot be parsed as an int.
        String[] ss = csv.split(",");
        boolean[] flags = new boolean[size];
        for (int i = 0; i < ss.length; i++) {
            flags[Integer.parseInt(ss[i])] = true;
        }
        return flags;
    }

    public void write(DataBuffer out) {
        // The leading int, the fifth string and the two trailing ints are written as 0 or null and
        // skipped on read.
        out.writeInt(0);
        out.writeString(this.title);
        out.writeInt(this.code);
        out.writeString(this.label);
        out.writeString(null);
        out.writeInt(0);
        out.writeInt(0);
    }

    public void read(DataBuffer in) {
        in.readInt();
        this.title = in.readString();
        this.code = in.readInt();
        this.label = in.readString();
        in.readString();
        in.readInt();
        in.readInt();
    }

    public final void setCodeAndLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getKind() {
        return null;
    }

    public final String getLabel() {
        return this.label;
    }

    public String getTitle() {
        return this.title;
    }

    public final int getCode() {
        return this.code;
    }

    public boolean isValid() {
        throw new NullPointerException();
    }

    public boolean isFinished() {
        // States 2 and 3 both count as finished, 1 as running, 0 as idle.
        return this.state == 2 || this.state == 3;
    }

    public boolean isRunning() {
        return this.state == 1;
    }

    public boolean isIdle() {
        return this.state == 0;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setState(int state) {
        this.state = state;
    }
}
