package net.zensanix.dao.impls;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zensanix.helpers.LabelFormatCache;
import net.zensanix.helpers.QueryHelper;
import net.zensanix.model.DaoSession;
import net.zensanix.model.LabelBatchRecordDao;
import net.zensanix.model.LabelField;
import net.zensanix.model.LabelFieldRecordDao;
import net.zensanix.model.LabelRecord;
import net.zensanix.model.LabelRecordDao;
import net.zensanix.model.NamedId;
import net.zensanix.model.batch.Batch;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.model.batch.LabelFormat;
import net.zensanix.model.exception.BatchDoesNotExistInDatabaseException;
import net.zensanix.model.exception.BatchIsInvalidException;
import net.zensanix.model.exception.LabelDoesNotExistInDatabaseException;
import net.zensanix.model.exception.LabelFormatDoesNotExistException;
import net.zensanix.query.BatchSchema;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Single shared helper for the label batch database. It has only schema version 1, so onUpgrade
 * has no steps.
 */
public class LabelDatabase extends DatabaseHelper {
    private static final String TAG = "f";

    // single instance using a singleton design pattern
    private static LabelDatabase instance = null;


    private LabelDatabase(String id) {
        // The "Labels-" prefix is added here, so getInstance produces the database name
        // "Labels-Labels DB".
        super("Labels-" + id, 1);
    }

    public static LabelDatabase getInstance() {

        if (instance == null) {
            instance = new LabelDatabase("Labels DB");
        }
        return instance;
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeAll(db, BatchSchema.createSql);
    }


    public final int countBatches() {

        // The count runs over the label batch record DAO, and the long result is narrowed to int.
        return (int) this.getSession().getLabelBatchRecordDao().queryBuilder()
                .buildCount().count();
    }

    /**
     * Loads a batch together with all of its labels. Labels whose record or
     * format is missing are skipped.
     *
     * @return the batch, or null if no batch has this ID
     */

    public final Batch getLabel(long batchId) {
        DaoSession session = this.getSession();
        NamedId batchRecord = (NamedId)
                session.getLabelBatchRecordDao()
                        .load(batchId);

        if (batchRecord == null) {
            return null;
        }

        Batch batch = new Batch(batchRecord.getId(), batchRecord.name);

        LabelRecordDao labels = session.getLabelRecordDao();
        WhereCondition criteria = LabelRecordDao.Properties.batchId.eq(batchId);
        org.greenrobot.greendao.query.CloseableListIterator<LabelRecord> i = labels.queryBuilder()
                .where(criteria)
                .orderDesc(LabelRecordDao.Properties.id)
                .build().listIterator();

        while (i.hasNext()) {
            LabelRecord record = (LabelRecord) i.next();
            try {
                long id = record.getId();
                DaoSession labelSession = this.getSession();
                // Each label is loaded again by its id. A null result throws, and the catch below
                // turns that into skipping this label only.
                LabelRecord labelRecord = labelSession.getLabelRecordDao().load(id);

                if (labelRecord == null) {
                    // id does not exist on the labels table
                    throw new LabelDoesNotExistInDatabaseException(id, LabelDatabase.this);
                }

                // An unknown format id throws LabelFormatDoesNotExistException, which skips this
                // label but keeps the rest of the batch.
                LabelFormat format = LabelFormatCache.INSTANCE.getFormat(labelRecord.getFormatId());

                BatchLabel label = new BatchLabel(id, format);
                LabelFieldRecordDao fields = labelSession.getLabelFieldRecordDao();

                WhereCondition fieldCriteria = LabelFieldRecordDao.Properties.labelId.eq(id);
                org.greenrobot.greendao.query.CloseableListIterator<LabelField> fieldIterator;
                fieldIterator = fields.queryBuilder().where(fieldCriteria).build().listIterator();


                // Starts with every key the format defines; each stored field removes its key.
                // Keys the format does not define are still copied into the label.
                Set<String> missingFields = new HashSet<String>(format.fields.keySet());

                while (fieldIterator.hasNext()) {
                    LabelField field = (LabelField) fieldIterator.next();

                    String key = field.key;
                    String value = field.value;

                    if (!missingFields.contains(key)) {
                        String messsage = "Discovered an unexpected field \"" + key + "\" = \"" + value + "\"" +
                                " attached to label " + id + " that is not expected in format " +
                                format.name;

                    }
                    missingFields.remove(key);
                    label.putValue(key, value);
                }

                batch.addLabel(label);
            } catch (LabelDoesNotExistInDatabaseException | LabelFormatDoesNotExistException e) {
                // Labels without a stored record or a known format are skipped
            }
        }

        return batch;
    }

    /**
     * Replaces the stored fields of a BatchLabel with the label's current values
     *
     * @param label
     */
    public final void saveLabelFields(BatchLabel label) {

        // Fields are replaced by deleting every stored field for the label and then inserting the
        // current values. A label with no values ends up with no stored fields.
        LabelFieldRecordDao fieldsTable = getSession().getLabelFieldRecordDao();

        WhereCondition criteria = LabelFieldRecordDao.Properties.labelId.eq(label.labelId);

        //Delete all previous field records with this label's ID
        fieldsTable.queryBuilder().where(criteria).buildDelete().executeDeleteWithoutDetachingEntities();
        for (String key : label.values.keySet()) {
            String value = label.values.get(key);

            LabelField newField = new LabelField();
            newField.key = key;
            newField.value = value;
            newField.labelId = label.labelId;
            fieldsTable.insert(newField);
        }
    }

    /**
     * Stores a BatchLabel object in the database that has a name and a related batchID
     *
     * @param label
     * @param batch
     * @return false if the record could not be stored
     */
    public final boolean saveLabel(BatchLabel label, Batch batch) {

        LabelRecordDao labels = getSession().getLabelRecordDao();

        // A labelId of 0 marks a label not yet stored. It gets a new record id, and only then are
        // its fields written. Labels that already have an id do not have their fields rewritten
        // here.
        if (label.labelId == 0) {
            label.labelId = insertLabel(label.format.name);
            saveLabelFields(label);
        }

        LabelRecord record = new LabelRecord();
        record.setId(label.labelId);
        record.setBatchId(batch.id);
        record.setFormatId(label.format.name);


        // A DaoException returns false, but a record and fields created above for a new label
        // remain stored.
        try {
            labels.insertOrReplace(record);

        } catch (DaoException e) {
            return false;
        }

        return true;
    }

    /**
     * Inserts an empty batch into the database and returns the auto incremented ID
     *
     * @param batchName
     * @return the ID of the newly inserted batch
     */
    public final long insertBatch(String batchName) {
        LabelBatchRecordDao records = getSession().getLabelBatchRecordDao();
        NamedId record = new NamedId();
        record.name = batchName;
        return records.insert(record);
    }

    /**
     * Inserts an empty label record given a certain format, returns the auto incremented ID
     *
     * @param labelFormat
     * @return the ID of the newly inserted label
     */
    public final long insertLabel(String labelFormat) {
        LabelRecordDao records = getSession().getLabelRecordDao();
        LabelRecord record = new LabelRecord();
        record.setFormatId(labelFormat);

        return records.insert(record);
    }

    /**
     * Removes a Batch object and its label records from the database
     *
     * @param batchId
     */
    public final void deleteBatch(long batchId) throws BatchDoesNotExistInDatabaseException {
        // Label data is removed before the batch lookup. An unknown batchId therefore still loses
        // its label rows before the exception is thrown.
        deleteLabelData(batchId);

        LabelBatchRecordDao batches = getSession().getLabelBatchRecordDao();
        NamedId record = (NamedId) batches.load(batchId);

        if (record == null) {
            throw new BatchDoesNotExistInDatabaseException(batchId, this);
        }

        batches.delete(record);
    }

    /**
     * Removes a specific label from the database
     *
     * @param labelId
     */
    public final void deleteLabel(long labelId) {
        DaoSession session = this.getSession();
        LabelFieldRecordDao fields = session.getLabelFieldRecordDao();
        WhereCondition criteria = LabelFieldRecordDao.Properties.labelId.eq(labelId);
        QueryBuilder<LabelField> fieldFilter = fields
                .queryBuilder().where(criteria);

        LabelRecordDao labels = session.getLabelRecordDao();

        // The field delete below runs whether or not the label record exists.
        LabelRecord labelRecord = labels.load(labelId);

        // Remove all fields associated with the label, then the label record itself if it exists

        fieldFilter.buildDelete().executeDeleteWithoutDetachingEntities();
        if (labelRecord == null) {
            return;
        }
        labels.delete(labelRecord);
    }

    /**
     * Removes all label records and associated fields that are connected to the specified batch
     *
     * @param batchID
     */
    public final void deleteLabelData(long batchID) {
        DaoSession session = this.getSession();
        LabelRecordDao labels = session.getLabelRecordDao();
        LabelFieldRecordDao fields = session.getLabelFieldRecordDao();

        WhereCondition criteria = LabelRecordDao.Properties.batchId.eq(batchID);
        QueryBuilder<LabelRecord> query = labels.queryBuilder()
                .where(criteria);

        org.greenrobot.greendao.Property labelLeftHandExpression = LabelFieldRecordDao.Properties.labelId;
        org.greenrobot.greendao.Property labelRightHandExpression = LabelRecordDao.Properties.id;
        // Fields are matched through their label's batchId. This must run before the label records
        // are deleted, otherwise the join would find no labels and their fields would be left
        // behind.
        WhereCondition labelJoinCriteria = QueryHelper.buildJoinCondition(labelLeftHandExpression,
                labels, labelRightHandExpression, LabelRecordDao.Properties.batchId,
                "=", Long.toString(batchID));

        QueryBuilder<LabelField> fieldQuery = fields.queryBuilder()
                .where(labelJoinCriteria);
        fieldQuery.buildDelete().executeDeleteWithoutDetachingEntities();

        query.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Saves just the basic batch information (not all the related labels)
     *
     * @param batch
     */
    public final void saveBatch(Batch batch) {
        LabelBatchRecordDao batches = getSession().getLabelBatchRecordDao();
        NamedId batchRecord = new NamedId(batch.id, batch.customerName);
        try {
            // A DaoException is swallowed, so the caller cannot tell whether the batch was saved.
            batches.update(batchRecord);
        } catch (DaoException e) {

        }

        return;
    }


    /**
     * Looks up a batch's LabelFormat based on the first label record of the batch
     *
     * @param batchId
     * @return The LabelFormat that the batch is for, or null if the batch has no labels
     */
    public final LabelFormat getLabelFormat(final long batchId) throws BatchIsInvalidException {
        LabelRecordDao labels = getSession().getLabelRecordDao();

        WhereCondition criteria = LabelRecordDao.Properties.batchId.eq(batchId);
        QueryBuilder<LabelRecord> query = labels.queryBuilder()
                .where(criteria).distinct();

        List<LabelRecord> records = query.build().list();
        if (records.size() < 1) {
            return null;
        }
        // The whole batch is taken to use its first label's format. An unknown format becomes a
        // BatchIsInvalidException carrying the original cause.
        LabelRecord firstRecord = records.get(0);

        try {
            return LabelFormatCache.INSTANCE.getFormat(firstRecord.formatId);
        } catch (LabelFormatDoesNotExistException e) {
            throw new BatchIsInvalidException(batchId, e);
        }

    }
}
