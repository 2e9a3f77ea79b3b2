/*
 * Decodes big-endian binary data from a DataSource through a 32000-byte buffer, where position
 * marks the next unread byte and available counts the unread bytes after it. Every read checks
 * available first and, when short, calls refillBuffer or refillBufferTo, which hand the buffer,
 * position and count to DataSource.readChunk, store the returned count and reset position to 0.
 * Values come as booleans, bytes, 16-, 24- and 32-bit integers, arrays of these, and
 * length-prefixed UTF-8 strings; subclasses drive the reads and call reset to discard buffered
 * bytes.
 */
package app.locale;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BinaryStreamReader {

    /**
     * Shared window of input: the unread bytes lie from position up to position plus available.
     */
    protected byte[] buffer;
    protected int available;
    protected int position;

    public BinaryStreamReader() {
        this.buffer = new byte[32000];
        this.position = 0;
        this.available = 0;
    }

    protected void reset() {
        this.position = 0;
        this.available = 0;
    }

    /**
     * Decodes as UTF-8; if that charset is rejected, the stack trace is printed and the platform
     * default charset is used instead.
     */
    protected String decodeString(byte[] buf) {
        try {
            return new String(buf, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new String(buf);
        }
    }

    /**
     * Any nonzero byte reads as true, so 0x02 gives true.
     */
    protected boolean readBoolean(DataSource input) throws IOException {
        if (this.available < 1) {
            refillBuffer(input);
        }
        this.available--;
        return this.buffer[this.position++] != 0;
    }

    protected byte readByte(DataSource input) throws IOException {
        if (this.available < 1) {
            refillBuffer(input);
        }
        byte result = this.buffer[this.position++];
        this.available--;
        return result;
    }

    /**
     * Copies len bytes into b from offset, refilling whenever the buffer empties, so lengths
     * larger than the buffer work; with 5 bytes buffered and len 12, 5 are copied, the buffer is
     * refilled and the other 7 follow.
     */
    protected void readBytes(byte[] b, int offset, int len, DataSource input) throws IOException {
        while (len > 0) {
            if (this.available < 1) {
                refillBuffer(input);
            }
            int count = this.available >= len ? len : this.available;
            System.arraycopy(this.buffer, this.position, b, offset, count);
            offset += count;
            this.position += count;
            len -= count;
            this.available -= count;
        }
    }

    /**
     * Same chunked copy as readBytes into a new array of exactly len bytes; len 0 returns an empty
     * array without touching input.
     */
    protected byte[] readByteArray(int len, DataSource input) throws IOException {
        byte[] data = new byte[len];
        int offset = 0;
        while (len > 0) {
            if (this.available < 1) {
                refillBuffer(input);
            }
            int count = this.available >= len ? len : this.available;
            System.arraycopy(this.buffer, this.position, data, offset, count);
            offset += count;
            this.position += count;
            len -= count;
            this.available -= count;
        }
        return data;
    }

    /**
     * Fills result from index offset through offset plus len minus 1 with unsigned 24-bit values,
     * refilling when fewer than 3 bytes remain.
     */
    protected void readIntArrayRange(int[] result, int offset, int len, DataSource input) throws IOException {
        for (int i = offset; i < offset + len; i++) {
            if (this.available < 3) {
                refillBuffer(input);
            }
            result[i] = read24Bit(this.buffer, this.position);
            this.position += 3;
            this.available -= 3;
        }
    }

    protected int[] readInt24Array(int len, DataSource input) throws IOException {
        int[] data = new int[len];
        for (int i = 0; i < len; i++) {
            if (this.available < 3) {
                refillBuffer(input);
            }
            data[i] = read24Bit(this.buffer, this.position);
            this.position += 3;
            this.available -= 3;
        }
        return data;
    }

    /**
     * Returns len plus 1 entries with values at indices 1 to len; index 0 stays 0.
     */
    protected int[] readInt24ArrayOffset(int len, DataSource input) throws IOException {
        int[] data = new int[len + 1];
        for (int i = 1; i <= len; i++) {
            if (this.available < 3) {
                refillBuffer(input);
            }
            data[i] = read24Bit(this.buffer, this.position);
            this.position += 3;
            this.available -= 3;
        }
        return data;
    }

    protected String[] readStringArray(int len, DataSource source) throws IOException {
        String[] result = new String[len];
        for (int i = 0; i < len; i++) {
            result[i] = readString(source);
        }
        return result;
    }

    protected void readShortArrayRange(short[] data, int offset, int len, DataSource input) throws IOException {
        for (int i = offset; i < offset + len; i++) {
            if (this.available < 2) {
                refillBuffer(input);
            }
            data[i] = combineBytes(this.buffer[this.position], this.buffer[this.position + 1]);
            this.position += 2;
            this.available -= 2;
        }
    }

    protected String[] readWideStringArray(int len, DataSource source) throws IOException {
        String[] result = new String[len];
        for (int i = 0; i < len; i++) {
            result[i] = readWideString(source);
        }
        return result;
    }

    protected int readInt(DataSource input) throws IOException {
        if (this.available < 4) {
            refillBuffer(input);
        }
        int result = read32Bit(this.buffer, this.position);
        this.position += 4;
        this.available -= 4;
        return result;
    }

    /**
     * Length byte 255 marks a null string, so a non-null string holds at most 254 bytes.
     */
    protected String readString(DataSource input) throws IOException {
        int byteRead = readByte(input) & 255;
        if (byteRead == 255) {
            return null;
        }
        byte[] data = new byte[byteRead];
        // Asks only for the missing bytes; the copy below then starts at the reset position 0.
        if (this.available < byteRead) {
            refillBufferTo(input, byteRead - this.available);
        }
        for (int i = 0; i < byteRead; i++) {
            data[i] = this.buffer[this.position + i];
        }
        this.position += byteRead;
        this.available -= byteRead;
        return decodeString(data);
    }

    /**
     * Like readString but with an unsigned 16-bit length, where 65535 marks null.
     */
    protected String readWideString(DataSource input) throws IOException {
        int byteRead = readUnsignedShort(input);
        if (byteRead == 65535) {
            return null;
        }
        byte[] data = new byte[byteRead];
        if (this.available < byteRead) {
            refillBufferTo(input, byteRead - this.available);
        }
        for (int i = 0; i < byteRead; i++) {
            data[i] = this.buffer[this.position + i];
        }
        this.position += byteRead;
        this.available -= byteRead;
        return decodeString(data);
    }

    /**
     * Reads two bytes big-endian and widens without sign: 0xFF 0x10 becomes 65296 rather than
     * -240.
     */
    public int readUnsignedShort(DataSource input) throws IOException {
        if (this.available < 2) {
            refillBuffer(input);
        }
        short result = combineBytes(this.buffer[this.position], this.buffer[this.position + 1]);
        this.position += 2;
        this.available -= 2;
        return toUnsignedShort(result);
    }

    /**
     * The reads after a refill index from position 0, so readChunk must leave the unread bytes at
     * the start of the buffer; a return of -1 raises IOException before position is reset.
     */
    protected void refillBuffer(DataSource input) throws IOException {
        this.available = input.readChunk(this.buffer, this.position, this.available, -1, true);
        if (this.available == -1) {
            throw new IOException("HavosBinaryStreamReader.refillBuffer: bytes remaining -1");
        }
        this.position = 0;
    }

    /**
     * Same as refillBuffer but passes bytesNeeded, the shortfall the string readers compute, where
     * refillBuffer passes -1.
     */
    protected void refillBufferTo(DataSource input, int bytesNeeded) throws IOException {
        this.available = input.readChunk(this.buffer, this.position, this.available, bytesNeeded, true);
        if (this.available == -1) {
            throw new IOException("HavosBinaryStreamReader.refillBuffer: bytes remaining -1");
        }
        this.position = 0;
    }

    /**
     * Unsigned 24-bit big-endian: bytes 0x01 0x02 0x03 give 0x010203, which is 66051.
     */
    private int read24Bit(byte[] buffer, int offset) {
        return (((buffer[offset] & 255) << 16) | ((buffer[offset + 1] & 255) << 8)) | (buffer[offset + 2] & 255);
    }

    /**
     * Signed 32-bit big-endian, so a first byte of 0x80 or higher yields a negative int.
     */
    private int read32Bit(byte[] buffer, int offset) {
        return ((((buffer[offset] & 255) << 24) | ((buffer[offset + 1] & 255) << 16)) | ((buffer[offset + 2] & 255) << 8)) | (buffer[offset + 3] & 255);
    }

    public static final int toUnsignedShort(short s) {
        return 65535 & s;
    }

    /**
     * first keeps its sign, so 0xFF and 0x10 give -256 plus 16, which is -240, stored as the short
     * bit pattern 0xFF10.
     */
    private short combineBytes(byte first, byte second) {
        return (short) (first * 256 + (second & 255));
    }
}
