/*
 * Holds the print format definitions in one shared SQLite database named "LabelFormat" at schema
 * version 4 and turns its rows into model objects. getLabelFormats returns every label format in
 * sequence order, and getReceiptFormat looks up a single receipt format by file name. onUpgrade
 * brings older files forward one version at a time before any of these reads see the tables.
 */
package net.zensanix.dao.impls;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.model.LabelFormatRecord;
import net.zensanix.model.LabelFormatRecordDao;
import net.zensanix.model.ReceiptFormatRecord;
import net.zensanix.model.ReceiptFormatRecordDao;
import net.zensanix.model.batch.BatchSnapshot;
import net.zensanix.model.batch.LabelFormat;
import net.zensanix.query.PrintFormatSchema;

import org.greenrobot.greendao.query.QueryBuilder;

public class LabelFormatDatabase extends DatabaseHelper {
    private static final String TAG = "e";
    private static LabelFormatDatabase instance = null;

    private LabelFormatDatabase() {
        super("LabelFormat", 4);
    }

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static LabelFormatDatabase getInstance() {
        if (instance == null) {
            instance = new LabelFormatDatabase();
        }
        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        executeAll(db, PrintFormatSchema.createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step applies the change for the version being left, so a version 2 file opened at
        // version 4 runs case 2, adding SequenceNumber, and then case 3, running the schema's
        // migration script.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 1:
                    // creates print order formats table
                    executeAll(db, "CREATE TABLE IF NOT EXISTS print_order_formats" +
                            "(filename TEXT," +
                            "masterTemplate TEXT," +
                            "detailTemplate TEXT)");
                    break;
                case 2:
                    // Adds SequenceNumber column to printing formats table
                    executeAll(db, "ALTER TABLE PrintingFormatsTable ADD COLUMN SequenceNumber INTEGER");
                    break;
                case 3:
                    executeAll(db, PrintFormatSchema.migrationSql);
                    break;
                default:
                    String message = "No upgrade defined from v" + oldVersion + " to v" + newVersion;
                    break;
            }
        }
        String migrateLog = "Migrating printing formats database from v" + oldVersion +
                " to v" + newVersion + "...";
    }

    public final ArrayList<LabelFormat> getLabelFormats() {
        ArrayList<LabelFormat> results = new ArrayList<LabelFormat>();
        QueryBuilder<LabelFormatRecord> qb = getSession().getLabelFormatRecordDao().queryBuilder();
        // Ascending sequenceNumber sets the order of the returned list, and each row's remotePath,
        // contents and sequenceNumber become one LabelFormat.
        org.greenrobot.greendao.query.CloseableListIterator<LabelFormatRecord> i = qb.orderAsc(LabelFormatRecordDao.Properties.sequenceNumber).build().listIterator();

        while (i.hasNext()) {
            LabelFormatRecord r = (LabelFormatRecord) i.next();
            results.add(new LabelFormat(r.remotePath, r.contents, r.sequenceNumber));
        }
        return results;
    }

    public final BatchSnapshot getReceiptFormat(String accountAssortment) {
        QueryBuilder<ReceiptFormatRecord> qb = getSession().getReceiptFormatRecordDao().queryBuilder();
        // Matches the given value against the filename column of the receipt format records.
        List<ReceiptFormatRecord> list = qb.where(ReceiptFormatRecordDao.Properties.filename.eq(accountAssortment)).build().list();
        // Only the first matching record is used; when nothing matches the result is null.
        return list.size() > 0 ? new BatchSnapshot(list.get(0)) : null;
    }
}
