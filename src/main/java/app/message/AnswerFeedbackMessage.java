/*
 * Carries feedback on an answer as a server message: language, country, product id, given and
 * correct answers, a version number and a wiki link. parseField fills these from named text fields
 * after the base class sees each field, and writeTo emits them in a fixed order after the base
 * fields, closed by an end marker.
 */
package app.message;

import com.havos.base.message.MSException;

import app.protocol.MessageReader;
import app.protocol.MessageType;
import app.protocol.MessageWriter;
import app.protocol.ServerMessage;

public class AnswerFeedbackMessage extends ServerMessage {

    private String languageCode;
    private String countryCode;
    private int productId;
    private String answer;
    private String correctAnswer;
    private int versionNumber;
    private String wikiLink;

    public AnswerFeedbackMessage() {
        super(MessageType.ANSWER_FEEDBACK);
        setPending(true);
    }

    @Override
    public void parseField(MessageReader reader, String fieldName, String fieldValue) throws MSException {
        // The base class sees every field first; names not matched below are left to it alone.
        super.parseField(reader, fieldName, fieldValue);
        if (fieldName.equals("LANG")) {
            this.languageCode = fieldValue;
        } else if (fieldName.equals("CTRY")) {
            this.countryCode = fieldValue;
        } else if (fieldName.equals("PID")) {
            // PID and VN go through Integer.parseInt, so non-numeric text throws
            // NumberFormatException rather than MSException.
            this.productId = Integer.parseInt(fieldValue);
        } else if (fieldName.equals("ANS")) {
            this.answer = fieldValue;
        } else if (fieldName.equals("CAW")) {
            this.correctAnswer = fieldValue;
        } else if (fieldName.equals("VN")) {
            this.versionNumber = Integer.parseInt(fieldValue);
        } else if (fieldName.equals("WL")) {
            this.wikiLink = fieldValue;
        }
    }

    @Override
    public void writeTo(MessageWriter writer) throws MSException {
        super.writeTo(writer);
        // Ints never received are passed as 0, while strings go through the optional writer and
        // may be null.
        writeOptionalString(writer, "LANG", this.languageCode);
        writeOptionalString(writer, "CTRY", this.countryCode);
        writeInt(writer, "PID", this.productId);
        writeOptionalString(writer, "ANS", this.answer);
        writeOptionalString(writer, "CAW", this.correctAnswer);
        writeInt(writer, "VN", this.versionNumber);
        writeOptionalString(writer, "WL", this.wikiLink);
        // The end marker closes the message after all base and feedback fields.
        writeEndMarker(writer);
    }

    @Override
    public String toString() {
        return "AnswerFeedbackMessage [langCode=" + languageCode
                + ", countryCode=" + countryCode + ", productId="
                + productId + ", answer=" + answer + ", correctAnswer="
                + correctAnswer + ", versionNumber=" + versionNumber
                + ", wikiLink=" + wikiLink + "]";
    }
}
