package com.nokia.mid.s40.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Nokia S40 codec encoder (com.nokia.mid.s40.codec.DataEncoder): writes a flat sequence of
 * start, end and value items, each with its type tag and name, that DataDecoder reads back.
 */
public class DataEncoder {
    static final int START = 0, END = 1, VALUE = 2;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public DataEncoder(String codec) throws IOException {
    }

    public void putStart(int tag, String name) throws IOException {
        item(START, tag, name);
    }

    public void putEnd(int tag, String name) throws IOException {
        item(END, tag, name);
    }

    public void put(int tag, String name, String value) throws IOException {
        item(VALUE, tag, name);
        out.writeUTF(value);
    }

    public byte[] getData() throws IOException {
        return bytes.toByteArray();
    }

    private void item(int kind, int tag, String name) throws IOException {
        out.writeByte(kind);
        out.writeByte(tag);
        out.writeUTF(name);
    }
}
