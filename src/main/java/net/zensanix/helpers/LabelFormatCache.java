/*
 * Keeps label formats in an in-memory map keyed by name, backed by records in LabelFormatDatabase,
 * through one shared instance. getFormat fills the map lazily from the database, saveFormat writes
 * through to both, and refresh rebuilds the map from the database. Changes are announced on
 * MainThreadBus as FormatsUpdatedEvent. Every public method synchronizes on the instance, and
 * refresh keeps the selected format name across the rebuild.
 */
package net.zensanix.helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.dao.impls.LabelFormatDatabase;
import net.zensanix.model.LabelFormatRecord;
import net.zensanix.model.LabelFormatRecordDao;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.model.batch.LabelFormat;
import net.zensanix.model.batch.events.FormatsUpdatedEvent;
import net.zensanix.model.exception.LabelFormatDoesNotExistException;
import net.zensanix.repo.AppSettings;

public final class LabelFormatCache {
    public static final String SIMPLE_NAME = BatchLabel.class.getSimpleName();
    public static final LabelFormatCache INSTANCE = new LabelFormatCache();
    /**
     * May hold fewer entries than the database, because getFormat adds entries only on demand.
     */
    private final Map<String, LabelFormat> labelFormats = new HashMap();
    protected LabelFormatDatabase labelFormatDb = LabelFormatDatabase.getInstance();
    private AppSettings preferences = ZensaNixApp.component.getAppContext();

    private LabelFormatCache() {
        MainThreadBus.register(this);
    }

    /**
     * Writes through to the map and to a database record with remotePath = name, contents = source
     * and sequenceNumber = revision; insertOrReplace can overwrite an existing record. The posted
     * event lists the formats that getAll reads back.
     */
    public final synchronized void saveFormat(LabelFormat labelFormat) {
        this.labelFormats.put(labelFormat.name, labelFormat);
        LabelFormatRecordDao labelFormatRecordDao = this.labelFormatDb.getSession().labelFormatRecordDao;
        LabelFormatRecord labelFormatRecord = new LabelFormatRecord();
        labelFormatRecord.remotePath = labelFormat.name;
        labelFormatRecord.contents = labelFormat.source;
        labelFormatRecord.sequenceNumber = labelFormat.revision;
        labelFormatRecordDao.insertOrReplace(labelFormatRecord);
        MainThreadBus.post(new FormatsUpdatedEvent(getAll()));
    }

    public final void refresh() {
        synchronized (this) {
            // Read before clearCache, which sets the selected name to null. It is written back at
            // the end, even if that format is no longer in the database.
            LabelFormat selectedFormat = this.preferences.getSelectedFormat();
            List<LabelFormat> labelFormats = this.labelFormatDb.getLabelFormats();
            clearCache();
            for (LabelFormat labelFormat : labelFormats) {
                this.labelFormats.put(labelFormat.name, labelFormat);
            }
            // Subscribers see two events: the empty list from clearCache, then this full list.
            MainThreadBus.post(new FormatsUpdatedEvent(labelFormats));
            if (selectedFormat != null) {
                this.preferences.setSelectedFormatName(selectedFormat.name);
            }
        }
    }

    /**
     * Prefers the database. On any exception it falls back to the cached values, which can be
     * incomplete because getFormat fills the map lazily.
     */
    public final synchronized ArrayList<LabelFormat> getAll() {
        ArrayList<LabelFormat> labelFormats;
        try {
            labelFormats = this.labelFormatDb.getLabelFormats();
        } catch (Exception e) {
            e.getMessage();
            labelFormats = new ArrayList<>(this.labelFormats.values());
        }
        return labelFormats;
    }

    public final synchronized LabelFormat getFormat(String name) throws LabelFormatDoesNotExistException {
        LabelFormat labelFormat;
        // Checks the map first. On a miss the record is loaded by name, rebuilt as a LabelFormat
        // and cached, so later calls skip the database.
        labelFormat = this.labelFormats.get(name);
        if (labelFormat == null) {
            if (this.labelFormatDb == null) {
                throw new RuntimeException("There is no Label Formats Database in place");
            }
            LabelFormatRecord labelFormatRecord = (LabelFormatRecord) this.labelFormatDb.getSession().labelFormatRecordDao.load(name);
            if (labelFormatRecord == null) {
                throw new LabelFormatDoesNotExistException(name);
            }
            labelFormat = new LabelFormat(labelFormatRecord.remotePath, labelFormatRecord.contents, labelFormatRecord.sequenceNumber);
            this.labelFormats.put(labelFormat.name, labelFormat);
        }
        return labelFormat;
    }

    private synchronized void clearCache() {
        this.labelFormats.clear();
        MainThreadBus.post(new FormatsUpdatedEvent(new ArrayList()));
        this.preferences.setSelectedFormatName(null);
    }

    /**
     * Empties both the map and the database. Unlike clearCache, it posts no event and leaves the
     * selected format name unchanged.
     */
    public final synchronized void clear() {
        this.labelFormats.clear();
        this.labelFormatDb.getSession().labelFormatRecordDao.deleteAll();
    }
}
