package com.ralnerex.j2me.xms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import chat.MediaChatMessage;

/**
 * J27's download of a picture: one cut off by the server (a media server stand-in here that closes the connection
 * halfway) is kept as far as it came; downloaded again it goes on from there (Range, 206) and the whole picture can be
 * shown. A picture sent with no length is complete at its end; a file kept under the photos folder is renamed there.
 */
public class MediaDownloaderTest {

    private static byte[] picture;

    @BeforeClass
    public static void boot() throws Exception {
        // A fresh directory for each run, so no download state or file from an earlier run is
        // found.
        System.setProperty("user.home", Files.createTempDirectory("xms-media").toString());
        System.setProperty("fileconn.dir.memorycard", "file:///e/"); // as s40/device.xml has it
        org.microemu.app.Headless.main(new String[0]);
        // Both tests share this helper, so each uses its own message id (m-1, m-2); their URLs
        // also differ, by port.
        persistence.PersistenceHelperFactory.createPersistenceHelper("test"); // the download states are kept there
        picture = Files.readAllBytes(Paths.get("src/test/resources/picture.jpg"));
    }

    /** Serves one response per request, in turn, and closes; records the Range of each request. Returns a media URL. */
    private static String serve(final Vector ranges, final byte[]... responses) throws Exception {
        // Port 0 takes any free port, and only loopback is bound. The backlog of 5 lets the second
        // request of a resumed download wait while the first socket is still closing.
        final ServerSocket media = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            try {
                for (byte[] response : responses) {
                    try (Socket s = media.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                        String range = "none";
                        // Headers end at the first empty line. The name is matched without case,
                        // and if several Range lines come, the last one is recorded.
                        for (String line; (line = in.readLine()) != null && line.length() > 0;) {
                            range = line.toLowerCase().startsWith("range:") ? line.substring(6).trim() : range;
                        }
                        ranges.addElement(range);
                        // The whole canned response is written whatever was asked. Closing the
                        // socket ends the body, as "Connection: close" announces.
                        s.getOutputStream().write(response);
                        s.getOutputStream().flush();
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        server.setDaemon(true);
        server.start();
        return "http://127.0.0.1:" + media.getLocalPort() + "/media/download/m-1";
    }

    /** A response with the given status line and headers, and the picture from byte from to byte to. */
    private static byte[] response(String head, int from, int to) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((head + "Content-Type: image/jpeg\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        // This writes to - from bytes. For example, from 500 and to 1000 give the second half of a
        // 1000-byte picture.
        out.write(picture, from, to - from);
        return out.toByteArray();
    }

    private static void await(MediaDownloader downloader, MediaChatMessage message) throws InterruptedException {
        // Waits for the first of the statuses 5, 2 or 3, or 600 × 50 ms = 30 s. It does not fail
        // by itself; callers assert.
        for (int i = 0; i < 600 && downloader.getStatus(message) != 5 && downloader.getStatus(message) != 2
                && downloader.getStatus(message) != 3; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void aPictureDownloadCutOffIsResumedFromWhereItStopped() throws Exception {
        final int half = picture.length / 2;
        final Vector ranges = new Vector();
        // The first response announces the full length but sends only half before closing, so the
        // download is cut off. For a 1000-byte picture the second response is "Content-Range:
        // bytes 500-999/1000" with Content-Length 500.
        String url = serve(ranges, response("HTTP/1.1 200 OK\r\nContent-Length: " + picture.length + "\r\n", 0, half),
                response("HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + half + "-" + (picture.length - 1) + "/"
                        + picture.length + "\r\nContent-Length: " + (picture.length - half) + "\r\n", half, picture.length));
        MediaChatMessage message = new MediaChatMessage("", System.currentTimeMillis(), "m-1", "bob", null, 1, url, "image/jpeg", 0);
        MediaDownloader downloader = new MediaDownloader();
        downloader.download(message, null);
        await(downloader, message);
        // The same message downloaded again must resume from the bytes kept, not start over.
        downloader.download(message, null);
        for (int i = 0; i < 600 && downloader.getStatus(message) != 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, downloader.getStatus(message));
        // The resumed request asks from the first byte not yet kept, e.g. "bytes=500-".
        assertEquals("bytes=" + half + "-", ranges.elementAt(1));
        assertNotNull(downloader.getMediaFile(message.getMediaUrl()));
    }

    @Test
    public void aPictureSentWithNoContentLengthIsCompleteAtItsEnd() throws Exception {
        // With no Content-Length, only the end of the connection marks the picture complete.
        String url = serve(new Vector(), response("HTTP/1.1 200 OK\r\n", 0, picture.length));
        MediaChatMessage message = new MediaChatMessage("", System.currentTimeMillis(), "m-2", "bob", null, 1, url, "image/jpeg", 0);
        MediaDownloader downloader = new MediaDownloader();
        downloader.download(message, null);
        await(downloader, message);
        assertEquals(3, downloader.getStatus(message));
        assertNotNull(downloader.getMediaFile(url));
    }

    @Test
    public void aFileKeptUnderThePhotosFolderIsRenamedThereOnceACardIsIn() throws Exception {
        System.setProperty("fileconn.dir.photos", "file:///c/photos/"); // as s40/device.xml has it
        // The photos folder must exist before a file can be kept under it.
        FileConnection photos = (FileConnection) Connector.open("file:///c/photos/");
        if (!photos.exists()) {
            photos.mkdir();
        }
        photos.close();
        System.setProperty("fileconn.dir.memorycard", "file:///f/"); // no memory card yet
        FileHolder files = new FileHolder();
        // The file is opened while the memory card property points elsewhere.
        files.openFile("_m-3.jpg").close();
        System.setProperty("fileconn.dir.memorycard", "file:///e/"); // a card is put in before the file is complete
        // The rename happens after the card property has changed. It must still find the file in
        // the folder it was opened in.
        files.onNamedValue("_m-3.jpg", "m-3.jpg");
        assertTrue(files.hasEntry("m-3.jpg"));
    }
}
