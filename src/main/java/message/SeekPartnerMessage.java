/*
 * Holds a partner name for a SEEK_PARTNER server message: it is read from the PART field while
 * parsing and written back under PART, between the superclass fields and the end marker.
 */
package message;

import com.havos.base.message.MSException;

import app.protocol.MessageReader;
import app.protocol.MessageType;
import app.protocol.MessageWriter;
import app.protocol.ServerMessage;

public class SeekPartnerMessage extends ServerMessage {

 	private String partnerName;
	
	public SeekPartnerMessage() {
		super(MessageType.SEEK_PARTNER);
	}
	
	@Override
	public void parseField(MessageReader reader, String key, String value) throws MSException 
	{
		// The superclass handles every field first, so this override only adds handling for PART.
		super.parseField(reader, key, value);

		if (key.equals("PART"))
    	{
			partnerName = value;
    	}
	}
	
	@Override
	public void writeTo(MessageWriter writer) throws MSException 
	{
    	super.writeTo(writer);
    	
    	writeOptionalString(writer, "PART", partnerName);
    	
    	writeEndMarker(writer);
	}

	@Override
	public String toString() {
		return "MSSeekPartnerMessage [partnerName=" + partnerName
				+ "]";
	}
}
