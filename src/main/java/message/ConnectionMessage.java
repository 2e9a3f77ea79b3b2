/*
 * Carries a client name for a CONNECTION server message: it is read from the CLT field during
 * parsing and written back under CLT, after the superclass fields and before the end marker.
 */
package message;

import com.havos.base.message.MSException;

import app.protocol.MessageReader;
import app.protocol.MessageType;
import app.protocol.MessageWriter;
import app.protocol.ServerMessage;

public class ConnectionMessage extends ServerMessage {

	private String clientName;
	
	public ConnectionMessage() {
		super(MessageType.CONNECTION);
	}
	
	@Override
	public void parseField(MessageReader reader, String key, String value) throws MSException 
	{
		super.parseField(reader, key, value);
		
		// Other keys are left to the superclass call above; a repeated CLT overwrites the earlier
		// value.
		if (key.equals("CLT"))
		{
       		clientName = value;
       	}
	}
	
	@Override
	public void writeTo(MessageWriter writer) throws MSException 
	{
    	super.writeTo(writer);
    	
    	writeOptionalString(writer, "CLT", clientName);
    	
    	writeEndMarker(writer);
	}

	@Override
	public String toString() {
		return "MSConnectionMessage [clientName=" + clientName + "]";
	}
}
