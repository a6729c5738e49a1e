package net.zensanix.model.batch;

import android.widget.Toast;

import java.util.ArrayList;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.dao.impls.LabelDatabase;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.model.Customer;
import net.zensanix.model.LabelBatchRecord;
import net.zensanix.model.LabelBatchRecordDao;
import net.zensanix.model.NamedId;
import net.zensanix.model.batch.events.LabelBatchAddedEvent;
import net.zensanix.model.batch.events.LabelBatchDeletedEvent;
import net.zensanix.model.batch.events.LabelBatchUpdatedEvent;
import net.zensanix.model.batch.events.LabelDeletedEvent;
import net.zensanix.model.exception.BatchDoesNotExistInDatabaseException;
import net.zensanix.model.exception.BatchIsInvalidException;

public final class BatchManager {

    public static final String TAG = BatchLabel.class.getSimpleName();

    /**
     * Created when the class loads, and that also fetches the LabelDatabase instance.
     */
    public static final BatchManager INSTANCE = new BatchManager();

    public Customer customer;
    public LabelDatabase database = null;

    private BatchManager() {
        database = LabelDatabase.getInstance();
    }

    /**
     * Delete a batch
     *
     * @param id batch id
     */
    public void deleteBatch(long id) throws RuntimeException {
        // The deleted event is posted only after the database delete succeeds; a missing batch
        // becomes an unchecked RuntimeException with the same message.
        try {
            database.deleteBatch(id);
            MainThreadBus.post(new LabelBatchDeletedEvent(this, id));
        } catch (BatchDoesNotExistInDatabaseException e1) {
            e1.getMessage();
            throw new RuntimeException(e1.getMessage());
        }
    }

    /**
     * A null customer gives the batch the name "New Batch". The batch is reloaded from the
     * database, so the returned object matches what was stored.
     */
    public synchronized Batch createBatch(Customer customer) {
        String customerName = customer != null ? customer.getDisplayName() : "New Batch";
        long batchId = database.insertBatch(customerName);
        Batch batch = database.getLabel(batchId);
        MainThreadBus.post(new LabelBatchAddedEvent(this, batch));
        return batch;
    }

    /**
     * Get the batch or create if it doesn't exist
     *
     * @param batchId batch id
     * @return loaded batch
     */
    public synchronized Batch getOrCreateBatch(long batchId) {

        // When no batch has batchId, a new one is inserted under a new id, so the returned id can
        // differ from the argument. That path needs the customer field to be set, and it posts no
        // LabelBatchAddedEvent.
        Batch batch = database.getLabel(batchId);

        if (batch == null) {
            new StringBuilder("Label batch ").append(batchId).append(" does not exist in the database");
            long newId = database.insertBatch(customer.getDisplayName());
            batch = new Batch(newId, customer.getDisplayName());
            new StringBuilder("Created new batch ").append(batch.id).append(" instead = ").append(batch.toString());
        }

        return batch;
    }

    public ArrayList<Batch> getAllBatches() {
        ArrayList<Batch> batches;
        synchronized (this) {
            LabelDatabase labelDatabase = database;
            batches = new ArrayList<>();
            // Load every stored batch record, ordered by id
            org.greenrobot.greendao.query.CloseableListIterator<NamedId> iterator = labelDatabase.getSession().labelBatchRecordDao
                    .queryBuilder()
                    .orderAsc(LabelBatchRecordDao.Properties.id)
                    .build().listIterator();
            // Loads each batch from the database separately, one load per stored record.
            while (iterator.hasNext()) {
                batches.add(labelDatabase.getLabel(((LabelBatchRecord) iterator.next()).id.longValue()));
            }
        }
        return batches;
    }

    public void saveBatch(Batch batch) {
        if (batch != null) {
            database.saveBatch(batch);
        }
    }

    /**
     * Returns false for an invalid batch id or a format mismatch. A batch with no format yet
     * accepts any label; otherwise formats must match by name only, and revision is not compared.
     */
    public boolean addLabelToBatch(BatchLabel labelRecord, Batch batch) {
        LabelFormat batchFormat = null;
        try {
            batchFormat = this.getBatchFormat(batch.id);
        } catch (BatchIsInvalidException e1) {
            e1.getMessage();
            return false;
        }
        boolean formatValid = batchFormat == null || batchFormat.name.equals(labelRecord.format.name);

        if (!formatValid) {
            String message = ZensaNixApp.getAppContext()
                    .getString(R.string.batch_requires_format, batchFormat.name);
            // Toast.makeText needs a thread with a Looper.
            Toast.makeText(ZensaNixApp.getAppContext(), message, Toast.LENGTH_SHORT).show();
            new StringBuilder("Label ").append(labelRecord.labelId).append(" was not added to batch ").append(batch.id);
            return false;
        }

        // Generate a record id
        if (labelRecord.labelId == 0) {
            // Id 0 means the label is not stored yet; the id must exist before saveLabel and
            // saveLabelFields write under it.
            labelRecord.labelId = database.insertLabel(labelRecord.format.name);
        }

        // Save it in the database
        database.saveLabel(labelRecord, batch);
        database.saveLabelFields(labelRecord);

        // And record in the batch object
        batch.addLabel(labelRecord);

        // Posted only after both the database and the in-memory batch are updated.
        MainThreadBus.post(new LabelBatchUpdatedEvent(batch));
        return true;
    }

    /**
     * Only the database row is deleted; any Batch object holding this label still keeps it.
     */
    public void removeLabel(BatchLabel labelRecord) {
        database.deleteLabel(labelRecord.labelId);
        MainThreadBus.post(new LabelDeletedEvent(labelRecord));
    }

    /**
     * Find the batch format, given a valid batch id.
     *
     * @param batchId batch id
     * @return label format of the batch
     */
    public LabelFormat getBatchFormat(long batchId) throws BatchIsInvalidException {
        return database.getLabelFormat(batchId);
    }
}
