/*
 * Carries a user's identification to the server. It holds an action code, login name and password,
 * app id, version, language, country, access tier, supporter type, tracking level and a list of
 * user message strings. parseField fills one field per tag after the ServerMessage base has
 * handled that tag, and appends to the message list for every UM tag. writeTo emits the same tags
 * in a fixed order, followed by the end marker. The setters prepare an outgoing message, and the
 * getters expose what was parsed.
 */
package app.iap.message;

import app.protocol.MessageReader;
import app.protocol.MessageType;
import app.protocol.MessageWriter;
import app.protocol.ServerMessage;
import com.havos.base.message.MSException;

import java.util.ArrayList;

public class UserIdentificationMessage extends ServerMessage {
    private int action;
    /**
     * Starts at 1, not 0, so a message with no AT tag and no setAccessTier call writes AT as 1.
     */
    private int accessTier = 1;
    private String appId;
    private String country;
    private String language;
    private String password;
    private String userName;
    private String version;
    private int supporterType;
    private int trackingLevel;
    /**
     * Starts empty and only grows: each UM line appends to it, and nothing in this class removes
     * entries.
     */
    private ArrayList<String> userMessages = new ArrayList<String>();

    public UserIdentificationMessage() {
        super(MessageType.USER_IDENTIFICATION);
    }

    /**
     * Sets only the action; every other field keeps its default until set or parsed.
     */
    public UserIdentificationMessage(int action) {
        super(MessageType.USER_IDENTIFICATION);

        this.action = action;
    }

    public String getVersion() {
        return version;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAccessTier(int accessTier) {
        this.accessTier = accessTier;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTrackingLevel(int trackingLevel) {
        this.trackingLevel = trackingLevel;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void parseField(MessageReader bufferedReader, String tag, String restOfLine) throws MSException {
        super.parseField(bufferedReader, tag, restOfLine);

        // Tags not matched below are ignored, and the integer tags throw NumberFormatException on
        // non-numeric text.
        if (tag.equals("ACT")) {
            action = Integer.parseInt(restOfLine);
        } else if (tag.equals("NAME")) {
            userName = restOfLine;
        } else if (tag.equals("PWD")) {
            password = restOfLine;
        } else if (tag.equals("APP")) {
            appId = restOfLine;
        } else if (tag.equals("VER")) {
            version = restOfLine;
        } else if (tag.equals("LANG")) {
            language = restOfLine;
        } else if (tag.equals("CTRY")) {
            country = restOfLine;
        } else if (tag.equals("AT")) {
            accessTier = Integer.parseInt(restOfLine);
        } else if (tag.equals("SUPP_TYPE")) {
            supporterType = Integer.parseInt(restOfLine);
        } else if (tag.equals("TR")) {
            trackingLevel = Integer.parseInt(restOfLine);
        } else if (tag.equals("UM")) {
            // A value with commas becomes one entry per piece, so "a,b" adds "a" and "b".
            // String.split drops trailing empty pieces, so "a,b," also adds two entries, while
            // "a,,b" adds three, including an empty string. A value without commas is added whole.
            if (restOfLine.contains(",")) {
                String[] tokens = restOfLine.split(",");
                for (String token : tokens) {
                    System.out.print("Got User Message: " + restOfLine + "\n");
                    userMessages.add(token);
                }
            } else {
                System.out.print("Got User Message: " + restOfLine + "\n");
                userMessages.add(restOfLine);
            }
        }
    }

    @Override
    public void writeTo(MessageWriter messageWriter) throws MSException {
        super.writeTo(messageWriter);
        // AT, SUPP_TYPE and TR are written even at their defaults; absent strings go through
        // writeOptionalString, and UM receives the whole accumulated list.
        writeInt(messageWriter, "ACT", action);
        writeOptionalString(messageWriter, "NAME", userName);
        writeOptionalString(messageWriter, "PWD", password);
        writeOptionalString(messageWriter, "APP", appId);
        writeOptionalString(messageWriter, "VER", version);
        writeOptionalString(messageWriter, "LANG", language);
        writeOptionalString(messageWriter, "CTRY", country);
        writeInt(messageWriter, "AT", accessTier);
        writeInt(messageWriter, "SUPP_TYPE", supporterType);
        writeInt(messageWriter, "TR", trackingLevel);
        writeStringList(messageWriter, "UM", userMessages);

        writeEndMarker(messageWriter);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Prints **** in place of a password that is set, and null when none is set; appId,
        // version, language and country are not shown.
        builder.append("MSUserIdentificationMessage [action=")
            .append(action)
            .append(", userName=")
            .append(userName)
            .append(", password=")
            .append(password == null ? "null" : "****")
            .append(super.toString())
            .append(", supporterType=")
            .append(supporterType)
            .append(']');
        return builder.toString();
    }

    public int getAction() {
        return action;
    }

    public String getAppId() {
        return appId;
    }

    public String getPassword() {
        return password;
    }

    public int getSupporterType() {
        return supporterType;
    }

    public int getTrackingLevel() {
        return trackingLevel;
    }

    public String getUserName() {
        return userName;
    }
}
