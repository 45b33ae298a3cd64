/*
 * Starts headless MicroEmulator and tests FileLogger through the Logger facade, with each test on
 * a memory-card directory of its own. card points fileconn.dir.memorycard at that directory, reads
 * the resulting base from EpnsCommunicator and deletes every file there, so each log starts empty.
 * file, read and delete then work on names under that base. The last test checks BufferedOutput by
 * itself, over a stream whose every write fails.
 */
package logging;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Scanner;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import app.buffer.BufferedOutput;
import app.common.EpnsCommunicator;
import app.util.Logger;

/** J40: the file log of the generic brand on the device's file system (MicroEmulator's FileConnection). */
public class FileLoggerTest {
    /**
     * The directory URL that the helpers put before file names; card sets it, so card must run
     * before any of them.
     */
    static String base;

    @BeforeClass
    public static void device() {
        org.microemu.app.Headless.main(new String[0]);
    }

    /** A memory card of its own, emptied: MicroEmulator's FileConnection.list ignores the name filter, so the logger
     * sees every file of its directory. */
    static void card(String dir) throws Exception {
        FileConnection card = (FileConnection) Connector.open("file:///e/" + dir + "/");
        if (!card.exists()) {
            card.mkdir();
        }
        System.setProperty("fileconn.dir.memorycard", "file:///e/" + dir + "/");
        // Read only after the property above is set, since base has to name the card directory
        // just chosen.
        base = EpnsCommunicator.getMemoryCardDir();
        // list gives names relative to the card directory, and delete puts base in front of them,
        // so base and card must name the same place.
        for (Enumeration names = card.list(); names.hasMoreElements();) {
            delete((String) names.nextElement());
        }
        card.close();
    }

    static FileConnection file(String name) throws Exception {
        return (FileConnection) Connector.open(base + name, Connector.READ_WRITE);
    }

    static String read(String name) throws Exception {
        FileConnection c = file(name);
        InputStream in = c.openInputStream();
        // With \A as the delimiter, next() returns the whole stream as one token; an empty file
        // would throw NoSuchElementException.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        c.close();
        return text;
    }

    static void delete(String name) throws Exception {
        FileConnection c = file(name);
        if (c.exists()) {
            c.delete();
        }
        c.close();
    }

    @Test
    public void j40WhatTheAppLogsIsWrittenToTheLogFile() throws Exception {
        card("xmslogtest");
        FileLogger log = new FileLogger("LogTest");
        Logger.setBackend(log);
        // Level 2 lets debug lines through, as the DEBUG check below requires.
        Logger.setLevel(2);
        Logger.logDebug("Settings", "sound off");
        Logger.logException("Add", "lookup failed", new IllegalStateException("no user"));
        // Stopping the logger first puts the buffered lines into the file before it is read.
        log.stop();
        String text = read("LogTest1.txt");
        assertTrue(text, text.contains("DEBUG [Settings]: sound off") && text.contains("ERROR [Add]: lookup failed"));
    }

    @Test
    public void aLogLargerThan100KbGoesOnInTheNextFile() throws Exception {
        card("xmsrotationtest");
        FileLogger log = new FileLogger("RotTest");
        Logger.setBackend(log);
        Logger.setLevel(2);
        // 1100 lines of about a hundred characters each, plus the level and tag prefix, together
        // exceed 102400 bytes, so the log has to move on to a second file.
        for (int i = 0; i < 1100; i++) {
            Logger.logDebug("Rotation", "line " + i + " ..........................................................................");
        }
        log.stop();
        assertTrue(file("RotTest1.txt").fileSize() > 102400);
        // The last line written, number 1099, has to be in the second file, so no line is lost
        // when the log moves on.
        assertTrue(read("RotTest2.txt").contains("line 1099 "));
    }

    @Test
    public void closingFailsWhenTheBufferedBytesCannotBeWritten() throws Exception {
        BufferedOutput out = new BufferedOutput(new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("card full");
            }
        }, 16);
        out.write(1);
        try {
            out.close();
            fail();
        } catch (IOException e) {
            // the line did not reach the log file
        }
    }
}
