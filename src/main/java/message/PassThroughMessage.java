/*
 * Holds a destination and a payload for a PASS_THROUGH server message. They are filled from the
 * DEST and PAY fields as each field is parsed, and written in that order after the superclass
 * fields, followed by the end marker.
 */
package message;

import com.havos.base.message.MSException;

import app.protocol.MessageReader;
import app.protocol.MessageType;
import app.protocol.MessageWriter;
import app.protocol.ServerMessage;

public class PassThroughMessage extends ServerMessage {

 	private String destination;
	private String payload;
	
	public PassThroughMessage() {
		super(MessageType.PASS_THROUGH);
	}
	
	@Override
	public void parseField(MessageReader reader, String key, String value) throws MSException 
	{
		super.parseField(reader, key, value);

		// Each key sets at most one field, and a repeated key replaces the earlier value.
		if (key.equals("DEST"))
    	{
			destination = value;
    	}
    	else if (key.equals("PAY"))
    	{
    		payload = value;
    	}
	}
	
	@Override
	public void writeTo(MessageWriter writer) throws MSException 
	{
    	super.writeTo(writer);
    	
    	writeOptionalString(writer, "DEST", destination);
    	writeOptionalString(writer, "PAY", payload);
    	
    	// The end marker is written last, after both fields.
    	writeEndMarker(writer);
	}

	@Override
	public String toString() {
		return "MSPassThroughMessage [destination=" + destination
				+ ", payload=" + payload
				+ "]";
	}
}
