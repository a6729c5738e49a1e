package net.zensanix.model;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO master over one open database (written by hand in the form the greenDAO generator
 * gives). It knows every DAO of the model; each database holds the tables of some of them, created
 * by its DatabaseHelper. The last session it made is its current session.
 */
public class DaoMaster extends AbstractDaoMaster {

    private DaoSession currentSession;

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db), db.getVersion());
    }

    public DaoMaster(Database db, int schemaVersion) {
        super(db, schemaVersion);
        registerDaoClass(AssortmentListingDao.class);
        registerDaoClass(DocumentInfoDao.class);
        registerDaoClass(LabelBatchRecordDao.class);
        registerDaoClass(LabelRecordDao.class);
        registerDaoClass(LabelFieldRecordDao.class);
        registerDaoClass(LabelFormatRecordDao.class);
        registerDaoClass(ReceiptFormatRecordDao.class);
        registerDaoClass(OrderHistoryDetailDao.class);
        registerDaoClass(SearchFilterDao.class);
        registerDaoClass(SearchFilterItemDao.class);
    }

    @Override
    public synchronized DaoSession newSession() {
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public synchronized DaoSession newSession(IdentityScopeType type) {
        currentSession = new DaoSession(db, type, daoConfigMap);
        return currentSession;
    }

    /**
     * The session made last, or a new one when none was made yet.
     */
    public synchronized DaoSession currentSession() {
        return currentSession != null ? currentSession : newSession();
    }
}
