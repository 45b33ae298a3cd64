package logging;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import app.buffer.BufferedOutput;

import persistence2.FilePersistence;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File logger that rotates logs when they're too large.
 */
public final class FileLogger implements EpnsListener {

    private OutputStream outputStream;

    private BufferedOutput bufferedOutput;

    private FileConnection logFile;

    private String logFilenamePrefix = null;

    private static final byte[] NEWLINE = "\r\n".getBytes();

    /**
     * Files are numbered from 1, so at most prefix1.txt and prefix2.txt exist.
     */
    private static final int MAX_LOG_FILES = 2;

    /**
     * 102400 bytes = 100 KiB per file before rotation.
     */
    private static final long MAX_FILE_SIZE = 102400L;

    private static final String LOG_FILENAME_EXT = ".txt";


    public FileLogger(String prefix) {
        if (prefix == null || prefix.length() == 0) {
            throw new IllegalArgumentException("logFilenamePrefix can't be null or empty");
        }
        logFilenamePrefix = prefix;
        // Open existing log file if it exists or create a new one
        openLogFile();
    }

    /**
     * Rotates the log file when its size is greater than MAX_FILE_SIZE, up to limit defined by MAX_LOG_FILES.
     */
    private void openLogFile() {
        String memoryCardDir = EpnsCommunicator.getMemoryCardDir();
        // The memory card is preferred, otherwise the default persistence path is used.
        String basePath = (memoryCardDir != null) ? memoryCardDir : FilePersistence.defaultBasePath();
        try {
            closeLogFile();
            String currentLogFilename = findNextLogFileName(basePath, logFilenamePrefix);
            // An oversized file at index 1 moves logging to index 2. At index 2, prefix1 is
            // deleted, prefix2 becomes prefix1, and a fresh prefix2 is created.
            logFile = (FileConnection) Connector.open(basePath + currentLogFilename, Connector.READ_WRITE);
            // If the log file is too big, then rotate it.
            if (logFile.exists() && isFileTooLarge()) {
                // Closed here so the block below reopens it under the chosen name.
                logFile.close();
                int index = parseLogIndex(logFilenamePrefix, currentLogFilename);
                if (index >= MAX_LOG_FILES) {
                    // Delete the oldest log file and shift the rest of the logs: log1 <- log2, log2 <- log3 and so on
                    deleteFile(pathFor(basePath, 1));
                    for (int i = 2; i <= MAX_LOG_FILES; i++) {
                        String newName = fileNameFor(i - 1);
                        String oldFile = pathFor(basePath, i);
                        printToConsole("--- renaming: " + oldFile + "to" + newName + "------");
                        if (oldFile != null && newName != null) {
                            FileConnection c = null;
                            try {
                                c = (FileConnection) Connector.open(oldFile);
                                if (c.exists()) {
                                    // FileConnection.rename takes a bare file name, not a path.
                                    c.rename(newName);
                                }
                            } finally {
                                try {
                                    if (c != null) {
                                        c.close();
                                    }
                                } catch (IOException e) {
                                    // Ignore
                                }
                            }
                        }
                    }
                } else {
                    // next file in the sequence
                    currentLogFilename = fileNameFor(index + 1);
                }
            }
            // The actual log file to be used in this session
            if (logFile != null) {
                if (!logFile.isOpen()) {
                    logFile = (FileConnection) Connector.open(basePath + currentLogFilename, Connector.READ_WRITE);
                }
                if (!logFile.exists()) {
                    // The file doesn't exist, create one
                    logFile.create();
                }
                // Opens at the current length, so writes append.
                outputStream = logFile.openOutputStream(logFile.fileSize());
                bufferedOutput = new BufferedOutput(outputStream, 1024);
            }
        } catch (IOException e) {
            // With bufferedOutput left null, writeLine silently skips writing.
            closeLogFile();
        }
    }

    /**
     * Closes all streams related to the logs file.
     */
    private void closeLogFile() {
        // Buffer first, then stream, then file, so buffered bytes are flushed before the
        // underlying stream closes.
        if (bufferedOutput != null) {
            try {
                bufferedOutput.close();
            } catch (IOException e) {
                // Ignore
            }
            bufferedOutput = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // Ignore
            }
            outputStream = null;
        }
        if (logFile != null) {
            try {
                logFile.close();
            } catch (IOException e) {
                // Ignore
            }
            logFile = null;
        }
    }

    /**
     * Returns whether the log file is too large.
     * @return <code>true</code> if the maximum file size was been reached or <code>false</code> otherwise
     */
    private boolean isFileTooLarge() throws IOException {
        // Strictly greater, so a file of exactly 102400 bytes is kept.
        return logFile != null && logFile.fileSize() > MAX_FILE_SIZE;
    }

    /**
     * Returns the name of the log file with the highest index for the given prefix, or index 1 if there is none.
     */
    private static String findNextLogFileName(final String mainPath, final String filenamePrefix) throws IOException {
        // Returns the name with the highest index, or index 1 when none exists. The hidden-file
        // flag includes hidden files in the listing.
        FileConnection conn = null;
        try {
            conn = (FileConnection) Connector.open(mainPath, Connector.READ);
            Enumeration e = conn.list(filenamePrefix + '*', true);
            // Starting at 1 means unparsable names, which give 0, never lower the result.
            int max = 1;
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                int c = parseLogIndex(filenamePrefix, name);
                max = Math.max(max, c);
            }
            return filenamePrefix + max + LOG_FILENAME_EXT;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    /**
     * Parses a log file name for a given prefix to find the log index with a file name like <prefix><index>.txt
     */
    private static int parseLogIndex(final String filenamePrefix, final String logFileName) {
        // With prefix "log", "log12.txt" gives 12. Names lacking digits or ".txt" throw inside the
        // try and give 0.
        int end = logFileName.indexOf(LOG_FILENAME_EXT);
        int begin = filenamePrefix.length();
        try {
            return Integer.parseInt(logFileName.substring(begin, end));
        } catch (RuntimeException e) {
            // not one of the log files
            return 0;
        }
    }

    /**
     * Deletes the file with the given path.
     * @param path path of the file to be deleted
     */
    private void deleteFile(final String path) throws IOException {
        printToConsole("--- deleting file: " + path + "------");
        if (path != null) {
            FileConnection fc = null;
            try {
                fc = (FileConnection) Connector.open(path);
                if (fc.exists()) {
                    fc.delete();
                }
            } finally {
                try {
                    if (fc != null) {
                        fc.close();
                    }
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    private String pathFor(final String basePath, final int index) {
        return basePath + fileNameFor(index);
    }

    private String fileNameFor(int i) {
        return logFilenamePrefix + i + LOG_FILENAME_EXT;
    }

    public final void stop() {
        // Written before closing, so it is the last line of the file.
        writeLine("Close LOG File");
        closeLogFile();
    }

    private void writeLine(final String message) {
        // One lock covers the write and the rotation so threads can't interleave. The inner block
        // re-enters the same lock.
        synchronized (this) {
            try {
                if (bufferedOutput != null) {
                    bufferedOutput.write(message.getBytes("UTF-8"));
                    bufferedOutput.write(NEWLINE);
                }
                // Verify file size after each write.
                try {
                    synchronized (this) {
                        if (isFileTooLarge()) {
                            openLogFile();
                        }
                    }
                } catch (IOException e) {
                    // Any failure closes everything and reopens, which may also rotate.
                    closeLogFile();
                    openLogFile();
                }
            } catch (IOException e) {
                closeLogFile();
                openLogFile();
            }
        }
    }

    public final void onErrorDetail(String source, String msg, Throwable e) {
        String text = "###{" + System.currentTimeMillis() + "} ERROR [" + source + "]: " + msg;
        String error = "";
        if (e != null) {
            error = e.getClass().getName();
            // show the message from the throwable
            text += ", cause: " + e.getClass() + ":" + e.getMessage();
        }
        printToConsole(text);
        // Also reports the error to analytics, with the exception class name as the message, or
        // empty when there is no exception.
        AnalyticsLogger.getInstance().onRoute(source, msg, error);
        writeLine(text);

        if (e != null) {
            e.printStackTrace();
        }
    }

    public final void onSetProperty(final String source, final String s) {
        String text = "###{" + System.currentTimeMillis() + "} DEBUG [" + source + "]: " + s;
        printToConsole(text);
        writeLine(text);
    }

    public final void onLog(final String source, final String message) {
        String text = "###{" + System.currentTimeMillis() + "} INFO [" + source + "]: " + message;
        printToConsole(text);
        writeLine(text);
    }

    private static void printToConsole(String text) {
        // Only console output is capped at 1024 characters plus "...". The file gets the full
        // text.
        if (text.length() > 1024) {
            text = text.substring(0, 1024) + "...";
        }
        System.out.println(text);
    }

}
