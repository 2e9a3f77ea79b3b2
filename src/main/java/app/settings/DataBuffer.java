/*
 * Serializes and parses primitive values, arrays and strings in big-endian order within one
 * fixed-size byte array. A single position cursor serves both reads and writes. A buffer is either
 * filled by write calls and taken out with toByteArray, or wrapped around existing bytes and read
 * with the read calls in the order the values were written. reset moves the cursor back to the
 * start. The array never grows: writing past its end throws ArrayIndexOutOfBoundsException.
 */
package app.settings;

import java.io.UnsupportedEncodingException;

public class DataBuffer
{
	private int position;
	private byte[] data;

	public DataBuffer()
	{
		position = 0;
		data = new byte[400000];
	}
	public DataBuffer(int capacity)
	{
		position = 0;
		data = new byte[capacity];
	}
	public DataBuffer(byte[] bytes)
	{
		position = 0;
		// Wraps the given array without copying, so later writes change the caller's array.
		data = bytes;
	}
	/**
	 * Each pair of characters becomes one byte, computed as (first - '0') * 16 + (second - '0').
	 * An odd-length string makes charAt(i + 1) throw on the last character.
	 */
	public DataBuffer(String hexValue)
	{
		position = 0;
		data = new byte[hexValue.length() / 2];
		for (int i = 0; i < hexValue.length(); i += 2)
		{
			int high = (hexValue.charAt(i) - '0') * 16;
			int low = (hexValue.charAt(i + 1) - '0');
			data[i / 2] = (byte)(high + low);
		}
	}
	private void appendBytes(byte[] bytes)
	{
		System.arraycopy(bytes, 0, data, position, bytes.length);
		position += bytes.length;
	}
	public void reset()
	{
		position = 0;
	}
	public boolean readBoolean()
	{
		return readByte() == (byte)1;
	}
	public byte readByte()
	{
		byte b = data[position++];
		return b;
	}
	/**
	 * The data is length-prefixed: a four-byte count, then the bytes. A count of -1 reads as null,
	 * matching writeBytes.
	 */
	public byte[] readBytes()
	{
		int count = readInt();
		if (count == -1)
		{
			return null;
		}
		byte[] result = new byte[count];
		for (int i = 0; i < count; i++)
		{
			result[i] = readByte();
		}
		return result;
	}
	public short[] readShorts()
	{
		int count = readInt();
		if (count == -1)
		{
			return null;
		}
		short[] result = new short[count];
		for (int i = 0; i < count; i++)
		{
			result[i] = readShort();
		}
		return result;
	}
	/**
	 * Copies only the bytes before the cursor, which after writing are exactly the bytes written.
	 */
	public byte[] toByteArray()
	{
		byte[] result = new byte[position];
		System.arraycopy(data, 0, result, 0, position);
		return result;
	}
	public int readInt()
	{
		// Bytes 00 00 01 02 give 258. Masking with 0xFF stops negative bytes from sign-extending
		// into the higher bits.
		int b1 = (data[position + 0] & 0xFF) << 24;
		int b2 = (data[position + 1] & 0xFF) << 16;
		int b3 = (data[position + 2] & 0xFF) << 8;
		int b4 = (data[position + 3] & 0xFF) << 0;
		int result = b1 | b2 | b3 | b4;
		position += 4;
		return result;
	}
	public long readLong()
	{
		long value = 0;
		for (int i = 0; i < 8; i++)
		{
			value = (value << 8) | (data[position + i] & 0xFF);
		}
		position += 8;
		return value;
	}
	public String toHexString()
	{
		char[] str = new char[position * 2];
		for (int i = 0; i < position; i++)
		{
			str[(i * 2) + 0] = (char)(data[i] / 0x10 + '0');
			str[(i * 2) + 1] = (char)(data[i] % 0x10 + '0');
		}
		String result = new String(str);
		return result;
	}
	public short readShort()
	{
		int b1 = (data[position + 0] & 0xFF) << 8;
		int b2 = (data[position + 1] & 0xFF) << 0;
		short result = (short)(b1 | b2);
		position += 2;
		return result;
	}
	public void writeBoolean(boolean b)
	{
		byte n = (byte)(b ? 1 : 0);
		writeByte(n);
	}
	public void writeByte(byte b)
	{
		data[position++] = b;
	}
	public void writeBytes(byte[] bytes)
	{
		if (bytes == null)
		{
			writeInt(-1);
		}
		else
		{
			writeInt(bytes.length);
			for (int i = 0; i < bytes.length; i++)
			{
				writeByte(bytes[i]);
			}
		}
	}
	public void writeShorts(short[] values)
	{
		if (values == null)
		{
			writeInt(-1);
		}
		else
		{
			int count = values.length;
			writeInt(count);
			for (int i = 0; i < count; i++)
			{
				writeShort(values[i]);
			}
		}
	}
	public void writeDouble(double value)
	{
		// Stored as thousandths rounded half up: 1.2345 becomes 1234.5 + 0.5 = 1235, which
		// readDouble turns back into 1.235.
		value *= 1000;
		value += 0.5;
		writeInt((int)Math.floor(value));
	}
	public void writeInt(int value)
	{
		data[position++] = (byte)(value >> 24);
		data[position++] = (byte)(value >> 16);
		data[position++] = (byte)(value >> 8);
		data[position++] = (byte)(value & 0xFF);
	}
	public void writeLong(long value)
	{
		data[position++] = (byte)(value >> 56);
		data[position++] = (byte)(value >> 48);
		data[position++] = (byte)(value >> 40);
		data[position++] = (byte)(value >> 32);
		data[position++] = (byte)(value >> 24);
		data[position++] = (byte)(value >> 16);
		data[position++] = (byte)(value >> 8);
		data[position++] = (byte)(value & 0xFF);
	}
	public void writeShort(short value)
	{
		data[position++] = (byte)(value >> 8);
		data[position++] = (byte)(value & 0xFF);
	}
	public double readDouble()
	{
		double result = (readInt() / 1000.0);
		return result;
	}
	public String readString()
	{
		try
		{
			// The prefix is a two-byte count of UTF-8 bytes, not characters; -1 marks a null
			// written by writeString.
			short count = readShort();
			if (count == -1)
			{
				return null;
			}
			String result = new String(data, position, count, "UTF-8");
			position += count;
			return result;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	public void writeString(String value)
	{
		if (value == null)
		{
			writeShort((short)-1);
		}
		else
		{
			try
			{
				byte[] bytes = value.getBytes("UTF-8");
				writeShort((short)bytes.length);
				appendBytes(bytes);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}
}
