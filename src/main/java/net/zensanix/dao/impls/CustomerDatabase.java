/*
 * Keeps one order-history database per customer, named "CustData-" plus the customer id, cached in
 * a static map under a shared lock. Reads go through greenDAO sessions from DatabaseHelper, except
 * for a raw count query used to check whether a sku was ordered recently. The static methods close
 * or delete every cached instance, and CatalogDatabase attaches these files so it can join against
 * recent order history.
 */
package net.zensanix.dao.impls;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.repository.ReachabilityChecker;
import net.zensanix.helpers.DateUtils2;
import net.zensanix.model.Customer;
import net.zensanix.model.OrderHistoryDetailDao;
import net.zensanix.model.OrderInfo;
import net.zensanix.query.OrderHistorySchema;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class CustomerDatabase extends DatabaseHelper implements ReachabilityChecker {

    private static final String TAG = "c";
    private static Object lock2 = new Object();
    /**
     * Cache keyed by custId; read and changed only while holding lock2.
     */
    private static HashMap<String, CustomerDatabase> instances = new HashMap<>();

    private static String customerDbName(Customer c) {
        return "CustData-" + c.custId;
    }

    /**
     * Creates the database on first request for a customer id and reuses it afterwards.
     */
    public static CustomerDatabase openCustomer(Customer customer) {
        synchronized (lock2) {
            final String custId = customer.custId;
            CustomerDatabase database = instances.get(custId);
            if (!instances.containsKey(customer.custId)) {
                String dbName = customerDbName(customer);
                database = new CustomerDatabase(dbName);
                instances.put(custId, database);
            }
            // Returns null when the cached instance reports it isn't open, rather than reopening
            // it.
            return (database != null && database.isOpen()) ? database : null;
        }
    }

    public static void closeAll() {
        // Locks lock2, the same lock that openCustomer holds.
        synchronized (lock2) {
            for (String instId : instances.keySet()) {
                instances.get(instId).close();
            }
            instances.clear();
        }
    }

    /**
     * Deletes each cached database's file and closes the instance, while the map entries stay in
     * place.
     */
    public static void deleteAll() {
        synchronized (lock2) {
            for (String instId : instances.keySet()) {
                CustomerDatabase inst = instances.get(instId);
                destroy(inst);
            }
        }
    }

    private CustomerDatabase(String dbName) {
        // Schema version 3; upgrading leaves the existing tables as they are.
        super(dbName, 3);
    }

    public static File customerFile(Customer customer) {
        return new File(ZensaNixApp.getAppContext().getDatabasePath(customerDbName(customer)).getAbsolutePath());
    }

    /**
     * Returns every history row for the sku, newest orderDate first.
     */
    public final List<OrderInfo> getOrderHistory(String sku) {
        return getSession().orderHistoryDetailDao.queryBuilder()
                .where(OrderHistoryDetailDao.Properties.sku.eq(sku))
                .orderDesc(OrderHistoryDetailDao.Properties.orderDate)
                .build()
                .list();

    }

    /**
     * Newest order for the sku, or null when there is none or the query fails.
     */
    public final OrderInfo getLastOrder(String sku) {
        final QueryBuilder<OrderInfo> builder = this.getSession().orderHistoryDetailDao.queryBuilder();
        final WhereCondition condition = OrderHistoryDetailDao.Properties.sku.eq(sku);
        try {
            List<OrderInfo> r = builder
                    .where(condition)
                    .orderDesc(OrderHistoryDetailDao.Properties.orderDate)
                    .distinct()
                    .build()
                    .list();
            return r.isEmpty() ? null : r.get(0);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * True when recentorderhistory has at least one row for the sku dated strictly after the start
     * of the day the given number of calendar days ago.
     */
    @Override
    public final boolean isReachable(String sku, int days) {

        final String[] args = new String[]{sku, Long.toString(DateUtils2.startOfDayMillis(DateUtils2.calendarDaysAgo(days)))};
        final Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM recentorderhistory WHERE sku = ? AND orderdate > ?", args);
        c.moveToFirst();
        final int count = c.getInt(0);
        c.close();
        return count > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeAll(db, OrderHistorySchema.createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        new StringBuilder("No upgrade defined from v").append(fromVersion).append(" to v").append(toVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int targetVersion) {
    }
}
