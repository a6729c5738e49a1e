/*
 * Keeps a single shared store of document records in a SQLite database named "Documents" at schema
 * version 3, read and written through a greenDAO session. Callers get the instance from
 * getInstance, list a folder's records with getDocuments and add records with insertDocument.
 * reset discards the instance so the next getInstance builds a fresh one. onCreate builds the full
 * table, while onUpgrade adds the columns that a version 1 or 2 file lacks, one version step at a
 * time.
 */
package net.zensanix.dao.impls;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.model.DocumentInfo;
import net.zensanix.model.DocumentInfoDao;
import net.zensanix.model.events.RecordEvent;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class DocumentDatabase extends DatabaseHelper {

    private static final String TAG = "d";
    private static DocumentDatabase instance = null;

    DocumentDatabase() {
        super("Documents", 3);
    }

    /**
     * Creates the instance lazily on the first call and returns the same object afterwards, until
     * reset clears it.
     */
    public static DocumentDatabase getInstance() {

        if (instance == null) {
            instance = new DocumentDatabase();
        }
        return instance;
    }


    public final List<DocumentInfo> getDocuments(String folder) {
        QueryBuilder<DocumentInfo> qb = getSession().getDocumentInfoDao().queryBuilder();

        WhereCondition folderCondition;
        // In SQL "= NULL" is never true, so a null folder needs an explicit IS NULL condition to
        // match records stored without a folder.
        if (folder == null) {
            folderCondition =
                    new WhereCondition.PropertyCondition(DocumentInfoDao.Properties.folder, " IS NULL");
        } else {
            folderCondition =
                    DocumentInfoDao.Properties.folder.eq(folder);
        }

        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(ZensaNixApp.getAppContext());
        // When the preference is off or unset, the default false gives ascending order by name;
        // when it is on, the newest dateCreated comes first.
        if (sharedPref.getBoolean("pref_sort_documents_chronologically", false)) {

            return qb.where(folderCondition).orderDesc(DocumentInfoDao.Properties.dateCreated)
                    .build().list();
        }
        return qb.where(folderCondition).orderAsc(DocumentInfoDao.Properties.name)
                .build().list();
    }

    public final Set<String> getDocumentNames() {
        QueryBuilder<DocumentInfo> qb = getSession().getDocumentInfoDao().queryBuilder();
        org.greenrobot.greendao.query.CloseableListIterator<DocumentInfo> i = qb.build().listIterator();
        Set<String> set = new TreeSet<>();
        while (i.hasNext()) {
            set.add(((DocumentInfo) i.next()).folder);
        }
        return set;
    }

    public static void reset() {
        // Makes sure the field is non-null before it is handed to destroy, so reset also works
        // when no instance was made yet.
        getInstance();
        destroy(instance);
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeAll(db, "CREATE TABLE IF NOT EXISTS documents ("
                + "id          INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "folder      TEXT NOT NULL,"
                + "name        TEXT NOT NULL,"
                + "title       TEXT NOT NULL,"
                + "identifier  TEXT NOT NULL,"
                + "mimetype    TEXT NOT NULL,"
                + "fileSize    TEXT NOT NULL,"
                + "dateCreated TEXT NOT NULL"
                + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs one step per version crossed: opening a version 1 file at version 3 runs case 1 and
        // then case 2, adding fileSize and then dateCreated.
        for (int version = oldVersion; version < newVersion; version++) {
            switch (version) {
                case 1:
                    executeAll(db, "ALTER TABLE documents ADD COLUMN fileSize TEXT");
                    break;
                case 2:
                    executeAll(db, "ALTER TABLE documents ADD COLUMN dateCreated TEXT");
                    break;
                default:
                    String message = "No upgrade defined from v" + oldVersion + " to v" + newVersion;
                    break;

            }
        }
    }

    @Override
    public String getDatabaseName() {
        return "Documents";
    }

    public final DocumentInfo insertDocument(String folder, String name, String idenfitier,
                                             String title, String mimeType, String size,
                                             long dateModified) {
        try {
            // A missing title falls back to the document name.
            if (title == null) {
                title = name;
            }

            DocumentInfoDao dao = getSession().getDocumentInfoDao();
            DocumentInfo entity = new DocumentInfo();
            entity.folder = folder;
            entity.name = name;
            entity.identifier = idenfitier;
            entity.title = title;
            entity.mimeType = mimeType;
            // The dateModified argument is what is stored in the dateCreated column, which
            // getDocuments sorts on when chronological order is chosen.
            entity.dateCreated = dateModified;
            entity.fileSize = size;
            long id = dao.insert(entity);
            // Listeners receive the entity as built here, while the caller gets the row reloaded
            // by its new id, or null if greenDAO raises a DaoException.
            MainThreadBus.post(new RecordEvent(entity));
            return dao.load(id);
        } catch (DaoException e) {
            return null;
        }
    }
}
