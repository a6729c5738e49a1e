package net.zensanix.app.activities;

import android.os.Bundle;

import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.model.Customer;
import net.zensanix.model.Order;

/**
 * Base for screens that work on one stored order of one customer. On top of BaseActivity's
 * customer, order type and catalog it holds the order, read through getOrder() before any subclass
 * onCreate code runs, and the order store.
 */
public abstract class BaseOrderActivity extends BaseActivity {

    protected Order order;
    protected OrderDaoHelper orderDao;
    /** Order store for subclasses that set it themselves. */
    protected OrderDaoHelper orderRepository;
    /** Catalog for subclasses that open it themselves. */
    protected CatalogDatabase itemLoader;

    @Override public void onCreate(Bundle savedInstanceState) {
        // The order is read before BaseActivity.onCreate, which asks for the order type.
        this.order = getOrder();
        this.orderDao = OrderDaoHelper.Companion.getInstance();
        super.onCreate(savedInstanceState);
    }

    abstract Order getOrder();

    /**
     * The order's own type unless a subclass says otherwise.
     */
    @Override String getOrderType() {
        return getOrder().type;
    }
}
