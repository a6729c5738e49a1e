/*
 * Holds one shared SQLite database named "User" at schema version 7, with customer data,
 * assortment listings and the search filter templates linked to customers. The query methods read
 * these through a greenDAO session: assortments grouped by assortment and order type, templates
 * for a set of customers, and the template count for one customer. onUpgrade adds tables and
 * columns one version at a time. closeInstance and deleteDatabase discard the shared instance, so
 * the next getInstance opens the file again.
 */
package net.zensanix.dao.impls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.model.AssortmentListing;
import net.zensanix.model.Customer;
import net.zensanix.model.DaoSession;
import net.zensanix.model.SearchFilter;
import net.zensanix.model.SearchFilterDao;
import net.zensanix.query.CustomerSchema;
import net.zensanix.query.SqlBuilder;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class UserDatabase extends DatabaseHelper {

    public final List<AssortmentListing> getAssortments() {
        // greenDAO appends this text to its own SELECT, so one listing is returned per distinct
        // pair of assortment and OrderType.
        return getSession().getAssortmentListingDao()
                .queryRaw("GROUP BY assortment, OrderType", new String[0]);
    }

    public final List<SearchFilter> getTemplatesForCustomers(Iterable<Customer> customers) {

        // A set, so a customer ID that appears more than once is sent only once.
        Set<String> idFilter = new HashSet<String>();
        for (Customer customer : customers) {
            idFilter.add(customer.custId);
        }

        // The customer IDs are passed as query parameters
        SqlBuilder sql = new SqlBuilder("WHERE custID in")
                .appendList(idFilter)
                .append("GROUP BY templateID");

        return this.getSession().getSearchFilterDao()
                .queryRaw(sql.sql.toString(), sql.getArgs());


    }


    public final int countSearchFilters(Customer customer) {

        final DaoSession sess = this.getSession();
        final QueryBuilder<SearchFilter> qb = sess.getSearchFilterDao().queryBuilder();
        // Only templates stored under this customer's ID are counted, and the long count is
        // narrowed to int.
        final WhereCondition cond = SearchFilterDao.Properties.custId.eq(customer.custId);
        qb.where(cond);

        return (int) qb.buildCount().count();
    }

    private static final String TAG = "i";
    // single instance using a singleton design pattern
    private static UserDatabase instance = null;

    private UserDatabase() {
        super("User", 7);
    }


    public static UserDatabase getInstance() {

        if (instance == null) {
            instance = new UserDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeAll(db, CustomerSchema.createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass applies the change for the version being left: a version 4 file opened at
        // version 7 runs cases 4, 5 and 6, adding substitutionenabled, the pricing columns and
        // email in that order.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 1:
                    executeAll(db, CustomerSchema.assortmentListingSql);
                    break;
                case 2:
                    executeAll(db, CustomerSchema.addColumnsSql);
                    break;
                case 3:
                    // create the search filter table
                    executeAll(db, "CREATE TABLE IF NOT EXISTS searchfilters"
                            + "(CustID            TEXT NOT NULL,"
                            + "TemplateName      TEXT NOT NULL,"
                            + "TemplateID        NUMERIC NOT NULL"
                            + ")");
                    break;

                case 4:
                    executeAll(db, "ALTER TABLE customers ADD COLUMN substitutionenabled INT");
                    break;
                case 5:
                    executeAll(db, CustomerSchema.addPricingColumnsSql);
                    break;
                case 6:
                    executeAll(db, "ALTER TABLE customers ADD COLUMN email TEXT");
                    break;
                default:
                    String message = "No upgrade defined from v" + oldVersion + " to v" + newVersion;
                    break;
            }
        }
    }

    @Override
    public String getDatabaseName() {
        return "User";
    }


    public static File getUserDatabaseFile() {
        final Context context = ZensaNixApp.getAppContext();
        // Uses the same name as the constructor and getDatabaseName, so this is the file the
        // shared instance opens.
        return new File(context.getDatabasePath("User").getAbsolutePath());
    }

    public static void deleteDatabase() {
        // Closing first releases the open file before it is removed, and the cleared instance
        // makes the next getInstance create the database again.
        closeInstance();
        getUserDatabaseFile().delete();
    }

    public static void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // downgrades are ignored
    }

}
