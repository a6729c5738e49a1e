/*
 * Holds a static Finder that scans one folder for plain files whose names end with a suffix and
 * hands their names back sorted; its self-test writes a marker file through FileAccess and checks
 * that Finder lists it.
 */
package com.app.operation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The configuration files of the data folder.
 */
final class FileStorage {
    private FileStorage() {
    }

    /** Lists the files of a folder whose name ends with a suffix, sorted by name. */
    static final class Finder {
        private Finder() {
        }

        static long find(String folder, String suffix, List<String> names) {
            // listFiles gives null when the folder does not exist or is not a directory, which is
            // reported as -17.
            File[] files = new File(folder).listFiles();
            if (files == null) {
                return -17L;
            }
            for (File file : files) {
                // For example the suffix ".tst" matches "a.tst" but not "a.tst.bak"; an empty
                // suffix matches every file.
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    names.add(file.getName());
                }
            }
            // Names are appended to the caller's list, so the sort also covers entries already in
            // it.
            Collections.sort(names);
            return 0L;
        }

        static boolean selfTest() {
            String[] folder = new String[1];
            boolean ok = ResultTrace.expect(Session.dataFolder.getPath(folder), "DataFolder.GetPath()", 0L);
            if (ok) {
                String path = folder[0] + "finder-selftest.tst";
                ok = ResultTrace.expect(FileAccess.write(path, "x"), "File.Write()", 0L);
                List<String> names = new ArrayList<>();
                ok = ok && ResultTrace.expect(find(folder[0], ".tst", names), "Finder.Find()", 0L)
                        && names.contains("finder-selftest.tst");
                // The marker file is deleted whether or not the find succeeded.
                new File(path).delete();
            }
            return ok;
        }
    }
}
