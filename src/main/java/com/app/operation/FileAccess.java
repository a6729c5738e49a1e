/*
 * Static helpers that write and read whole files as UTF-8 text, logging an I/O failure as an error
 * and turning it into -43, plus a self-test that round-trips a small file in the data folder.
 */
package com.app.operation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes the text files (configurations) kept in the data folder.
 */
final class FileAccess {
    private FileAccess() {
    }

    static long write(String path, String content) {
        try {
            // Creates the file or truncates an existing one, so the content replaces whatever was
            // there.
            Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
            return 0L;
        } catch (IOException e) {
            ResultTrace.log(4, "Unable to write " + path + ": " + e.getMessage());
            return -43L;
        }
    }

    /** Gives the file content in content[0]; -17 when the file does not exist. */
    static long read(String path, String[] content) {
        File file = new File(path);
        // A missing path or a directory gives -17 before any read is tried, so content[0] stays
        // untouched.
        if (!file.isFile()) {
            return -17L;
        }
        try {
            content[0] = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return 0L;
        } catch (IOException e) {
            ResultTrace.log(4, "Unable to read " + path + ": " + e.getMessage());
            return -43L;
        }
    }

    static boolean selfTest() {
        String[] folder = new String[1];
        boolean ok = ResultTrace.expect(Session.dataFolder.getPath(folder), "DataFolder.GetPath()", 0L);
        if (ok) {
            // The file name is appended straight to the folder path returned by getPath.
            String path = folder[0] + "selftest.txt";
            String[] content = new String[1];
            ok = ResultTrace.expect(write(path, "ScanAPI\n"), "File.Write()", 0L)
                    && ResultTrace.expect(read(path, content), "File.Read()", 0L)
                    && "ScanAPI\n".equals(content[0]);
            // After deleting, a second read must give -17, proving that read reports a missing
            // file.
            new File(path).delete();
            ok = ok && ResultTrace.expect(read(path, content), "File.Read(deleted)", -17L);
        }
        return ok;
    }
}
