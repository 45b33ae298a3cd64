package com.nokia.mid.s40.codec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Stand-in for the Nokia S40 codec decoder (com.nokia.mid.s40.codec.DataDecoder): reads, in order, the items
 * DataEncoder wrote; each get consumes the next item and fails with IOException when its kind or tag differs.
 */
public class DataDecoder {
    private final DataInputStream in;

    public DataDecoder(String codec, byte[] data, int off, int len) throws IOException {
        in = new DataInputStream(new ByteArrayInputStream(data, off, len));
    }

    public void getStart(int tag) throws IOException {
        next(DataEncoder.START, tag);
    }

    public void getEnd(int tag) throws IOException {
        next(DataEncoder.END, tag);
    }

    public String getString(int tag) throws IOException {
        next(DataEncoder.VALUE, tag);
        return in.readUTF();
    }

    public long getInteger(int tag) throws IOException {
        return Long.parseLong(getString(tag));
    }

    public boolean getBoolean() throws IOException {
        next(DataEncoder.VALUE, -1);
        return "true".equals(in.readUTF());
    }

    /** The name of the next item, which stays unread. */
    public String getName() throws IOException {
        in.mark(0);
        in.readByte();
        in.readByte();
        String name = in.readUTF();
        in.reset();
        return name;
    }

    /** Whether an item other than the end of the current list or struct follows. */
    public boolean listHasMoreItems() throws IOException {
        in.mark(0);
        int kind = in.read();
        in.reset();
        return kind != DataEncoder.END && kind != -1;
    }

    private void next(int kind, int tag) throws IOException {
        int k = in.readByte(), t = in.readByte();
        String name = in.readUTF();
        if (k != kind || (tag >= 0 && t != tag)) {
            throw new IOException("expected item " + kind + "/" + tag + ", found " + k + "/" + t + " " + name);
        }
    }
}
