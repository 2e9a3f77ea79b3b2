/*
 * Base for messages encoded as lines of name, tab and value. readFrom reads lines until it gets
 * null, SECEND or MSGEND, and hands each split pair to the subclass's parseField. The write
 * helpers emit the same shape and end each field with character 10 (newline). Subclasses decide
 * which fields exist and in what order they are written.
 */
package app.protocol;

import com.havos.base.message.MSException;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class ProtocolMessage implements Serializable {
  public void readFrom(MessageReader reader) throws MSException {
    while (true) {
      String line = reader.readLine();
      if (line == null || line.equals("SECEND") || line.equals("MSGEND")) {
        return;
      }
      // The line is split at the first tab only, so a value may itself contain tabs. A line with
      // no tab makes indexOf return -1, and substring then throws.
      int tab = line.indexOf('\t');
      parseField(reader, line.substring(0, tab), line.substring(tab + 1));
    }
  }

  public void writeInt(MessageWriter writer, String name, int value) throws MSException {
    writer.writeString(name);
    writer.writeString("\t");
    writer.writeString(Integer.toString(value));
    writer.write(10);
  }

  public void writeLong(MessageWriter writer, String name, long value) throws MSException {
    writer.writeString(name);
    writer.writeString("\t");
    writer.writeString(Long.toString(value));
    writer.write(10);
  }

  public void writeOptionalString(MessageWriter writer, String name, String value)
      throws MSException {
    if (value != null) {
      writer.writeString(name);
      writer.writeString("\t");
      writer.writeString(value);
      writer.write(10);
    }
  }

  public void writeStringList(MessageWriter writer, String name, ArrayList<String> paramList)
      throws MSException {
    // A null or empty list writes nothing, not even the name. Otherwise the items are joined with
    // character 44 (comma); for example, a list of a and b becomes the name, a tab, a,b and a
    // newline.
    if ((paramList != null) && (paramList.size() > 0)) {
      writer.writeString(name);
      writer.writeString("\t");
      for (int i = 0; ; i++) {
        if (i >= paramList.size()) {
          writer.write(10);
          return;
        }
        if (i != 0) {
          writer.write(44);
        }
        writer.writeString(paramList.get(i));
      }
    }
  }

  public void writeBoolean(MessageWriter writer, String name, boolean value)
      throws MSException {
    writer.writeString(name);
    writer.writeString("\t");
    writer.writeString(value ? "T" : "F");
    writer.write(10);
  }

  /**
   * Parse named field received from a {@link MessageReader}.
   */
  public abstract void parseField(MessageReader reader, String key, String value)
      throws MSException;
}
