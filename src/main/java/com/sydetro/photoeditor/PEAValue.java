/*
 * Holds one tagged value: a number kept as a double, a raw long kept as a pointer, or up to 64
 * packed bits. Typed getters throw NumberFormatException unless the tag matches, while the unpack
 * methods read the bits whatever the tag.
 */
package com.sydetro.photoeditor;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class PEAValue
{
	public enum Type
	{
		KEmpty, KValue, KPointer, KPacked;
	};

	private double number;
	private long bits;
	private Type m_type;

	public PEAValue()
	{
		m_type = Type.KEmpty;
	}

	public PEAValue(byte value)
	{
		m_type = Type.KValue;
		number = Byte.valueOf(value).doubleValue();
	}

	public PEAValue(short value)
	{
		m_type = Type.KValue;
		number = Short.valueOf(value).doubleValue();
	}

	public PEAValue(int value)
	{
		m_type = Type.KValue;
		number = value;
	}

	public PEAValue(float value)
	{
		m_type = Type.KValue;
		number = Float.valueOf(value).doubleValue();
	}

	public PEAValue(double value)
	{
		m_type = Type.KValue;
		number = value;
	}

	public PEAValue(long value, Type t)
	{
		if (t == Type.KPointer)
		{
			m_type = Type.KPointer;
			bits = value;
		}
		else if (t == Type.KValue)
		{
			m_type = Type.KValue;
			// Longs beyond 2^53 in magnitude lose precision here, so getLong returns the rounded
			// value.
			number = Long.valueOf(value).doubleValue();
		}
		else
			throw new IllegalArgumentException();
	}

	public PEAValue(byte[] value)
	{
		if (value.length > 8)
			throw new IllegalArgumentException();

		// Bytes are read big-endian after zero padding at the end, so {1, 2} becomes
		// 0x0102000000000000 and unpackBytes returns {1, 2, 0, 0, 0, 0, 0, 0}.
		m_type = Type.KPacked;
		// pad shorter arrays to the 8 bytes of a long
		bits = ByteBuffer.wrap(Arrays.copyOf(value, 8)).getLong();
	}

	public PEAValue(short[] value)
	{
		if (value.length > 4)
			throw new IllegalArgumentException();

		m_type = Type.KPacked;
		bits = 0;

		// Element 0 goes to the lowest 16 bits, the reverse of the byte packing; {1, 2} gives
		// 0x20001, which unpackShorts restores as {1, 2, 0, 0}.
		int i;
		for (i = 0; i < value.length; i++)
			bits |= (((long) value[i]) & 0xFFFFL) << (i * 16);
	}

	public PEAValue(int val1, int val2)
	{
		m_type = Type.KPacked;
		// Masking val2 keeps its sign bits out of the high half: (1, -1) gives 0x00000001FFFFFFFF,
		// and unpackInts returns {1, -1}.
		bits = ((long) val1) << 32 | (val2 & 0xFFFFFFFFL);
	}

	public PEAValue(float val1, float val2)
	{
		m_type = Type.KPacked;
		byte[] bytes = new byte[16];
		// Absolute puts leave the position at 0, so getLong puts val1's bits in the high half and
		// val2's in the low half.
		bits = ByteBuffer.wrap(bytes).putFloat(0, val1).putFloat(4, val2).getLong();
	}

	public byte getByte()
	{
		if (m_type != Type.KValue)
			throw new NumberFormatException();

		// Narrows through the double, truncating toward zero: 3.9 becomes 3 and 300.0 becomes 44.
		return Double.valueOf(number).byteValue();
	}

	public short getShort()
	{
		if (m_type != Type.KValue)
			throw new NumberFormatException();

		return Double.valueOf(number).shortValue();
	}

	public int getInt()
	{
		if (m_type != Type.KValue)
			throw new NumberFormatException();

		return Double.valueOf(number).intValue();
	}

	public float getFloat()
	{
		if (m_type != Type.KValue)
			throw new NumberFormatException();

		return Double.valueOf(number).floatValue();
	}

	public double getDouble()
	{
		if (m_type != Type.KValue)
			throw new NumberFormatException();

		return number;
	}

	public long getLong()
	{
		if (m_type != Type.KValue)
			throw new NumberFormatException();

		return Double.valueOf(number).longValue();
	}

	public long getPointer()
	{
		if (m_type != Type.KPointer)
			throw new NumberFormatException();

		return bits;
	}

	public byte[] unpackBytes()
	{
		byte[] bytes = new byte[8];
		ByteBuffer.wrap(bytes).putLong(bits);
		return bytes;
	}

	public short[] unpackShorts()
	{
		short[] shorts = new short[4];

		for (int i = 0; i < 4; i++)
			shorts[i] = (short) ((bits >> (i * 16)) & 0xFFFF);

		return shorts;
	}

	public int[] unpackInts()
	{
		int integers[] = { (int) (bits >> 32), (int) (bits) };
		return integers;
	}

	public int getType()
	{
		// Returns the enum position, 0 to 3 in declaration order, so reordering Type changes the
		// result.
		return m_type.ordinal();
	}

	public boolean isEmpty()
	{
		return m_type == Type.KEmpty;
	}

	public boolean isValue()
	{
		return m_type == Type.KValue;
	}

	public boolean isPointer()
	{
		return m_type == Type.KPointer;
	}

	public boolean isPacked()
	{
		return m_type == Type.KPacked;
	}
}
