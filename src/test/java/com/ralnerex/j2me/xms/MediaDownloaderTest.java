package com.ralnerex.j2me.xms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.Test;

import chat.MediaChatMessage;

/**
 * J27's download of a picture: one cut off by the server (a media server stand-in here that closes the connection
 * halfway) is kept as far as it came; downloaded again it goes on from there (Range) and the whole picture can be shown.
 */
public class MediaDownloaderTest {

    @Test
    public void aPictureDownloadCutOffIsResumedFromWhereItStopped() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("xms-media").toString());
        System.setProperty("fileconn.dir.memorycard", "file:///e/"); // as s40/device.xml has it
        org.microemu.app.Headless.main(new String[0]);
        persistence.PersistenceHelperFactory.createPersistenceHelper("test"); // the download states are kept there
        final byte[] picture = Files.readAllBytes(Paths.get("src/test/resources/picture.jpg"));
        final int half = picture.length / 2;
        final ServerSocket media = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final Vector ranges = new Vector();
        Thread server = new Thread(() -> {
            try {
                for (int n = 0; n < 2; n++) {
                    try (Socket s = media.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                        String range = "none";
                        for (String line; (line = in.readLine()) != null && line.length() > 0;) {
                            range = line.toLowerCase().startsWith("range:") ? line.substring(6).trim() : range;
                        }
                        ranges.addElement(range);
                        int from = n == 0 ? 0 : half;
                        OutputStream out = s.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: " + (picture.length - from)
                                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                        out.write(picture, from, n == 0 ? half - from : picture.length - from);
                        out.flush();
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        server.setDaemon(true);
        server.start();

        MediaChatMessage message = new MediaChatMessage("", System.currentTimeMillis(), "m-1", "bob", null, 1,
                "http://127.0.0.1:" + media.getLocalPort() + "/media/download/m-1", "image/jpeg", 0);
        MediaDownloader downloader = new MediaDownloader();
        downloader.download(message, null);
        for (int i = 0; i < 600 && downloader.getStatus(message) != 5 && downloader.getStatus(message) != 2; i++) {
            Thread.sleep(50);
        }
        downloader.download(message, null);
        for (int i = 0; i < 600 && downloader.getStatus(message) != 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, downloader.getStatus(message));
        assertEquals("bytes=" + half + "-", ranges.elementAt(1));
        assertNotNull(downloader.getMediaFile(message.getMediaUrl()));
    }
}
