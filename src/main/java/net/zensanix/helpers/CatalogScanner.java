/*
 * Looks up catalog items for one scan and reports the outcome through ScanCallback. scan fetches
 * assortments from CatalogDatabase by scan data, type and source, copies them into a list, logs
 * the count and calls exactly one callback method on the calling thread: onEmpty with the scan
 * data and type, or onFound with the list.
 */
package net.zensanix.helpers;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.data.Logger2;
import net.zensanix.model.Transaction;

public class CatalogScanner {
    private static final String TAG = "ag";

    public interface ScanCallback {
        void onEmpty(String scanData, String scanType);

        void onFound(List<Transaction> transactions);
    }

    public static void scan(CatalogDatabase catalogDatabase, String scanData, String scanType, String scanSource, ScanCallback callback) {
        ArrayList arrayList = new ArrayList(catalogDatabase.fetchAssortments(scanData, scanType, scanSource));
        if (arrayList.isEmpty()) {
            Logger2.Companion.getInstance().logInfoWithException(TAG, "No catalog items were found for the scan event", null);
            callback.onEmpty(scanData, scanType);
            return;
        }
        Logger2.Companion.getInstance().logInfoWithException(TAG, arrayList.size() + " results found for scan event.", null);
        callback.onFound(arrayList);
    }
}
