package app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.iap.message.UserIdentificationMessage;

import org.junit.Test;

public class MessageRoundTripTest {
    /** The fields a message writes come back when the lines after its type line are read. */
    @Test
    public void writtenFieldsReadBackUpToTheEndMarker() throws Exception {
        UserIdentificationMessage sent = new UserIdentificationMessage(1);
        sent.setUserName("ann");
        sent.setTrackingLevel(2);
        sent.setMessageId(7);
        StringBuilder wire = new StringBuilder();
        sent.writeTo(new MessageWriter() {
            public void writeString(String str) { wire.append(str); }
            public void write(int c) { wire.append((char) c); }
            public void close() { }
            public void flush() { }
        });
        // The type line is read by the connection; a field after SECEND belongs to the next section.
        String[] lines = (wire + "NAME\tbob\n").split("\n");
        int[] next = {1};
        UserIdentificationMessage received = new UserIdentificationMessage();
        received.readFrom(new MessageReader() {
            public String readLine() { return next[0] < lines.length ? lines[next[0]++] : null; }
            public void close() { }
        });
        assertEquals(1, received.getAction());
        assertEquals("ann", received.getUserName());
        assertNull(received.getPassword());
        assertEquals(2, received.getTrackingLevel());
        assertEquals(7, received.getMessageId());
    }
}
