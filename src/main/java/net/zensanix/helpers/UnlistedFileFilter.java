/*
 * Accepts file names whose base, with the last four characters removed, is not in keepNames: with
 * report in the list, report.pdf is rejected and memo.pdf accepted.
 */
package net.zensanix.helpers;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

final class UnlistedFileFilter implements FilenameFilter {
    final DocumentDownloader.CacheCleaner cleaner;
    final List keepNames;
    
    UnlistedFileFilter(DocumentDownloader.CacheCleaner cacheCleaner, List list) {
        this.cleaner = cacheCleaner;
        this.keepNames = list;
    }

    @Override
    public final boolean accept(File file, String name) {
        // Compares the name without its four-character extension
        return !this.keepNames.contains(name.substring(0, name.length() - 4));
    }
}
