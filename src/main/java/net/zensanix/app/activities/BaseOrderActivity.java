package net.zensanix.app.activities;

import android.os.Bundle;

import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.model.Order;

/**
 * Base for screens that work on one stored order of one customer: the order editors and the
 * catalog screens that add items to an order. On top of BaseOrderEditActivity's item and lock
 * handling it holds the order, read through getOrder() before any other onCreate code runs, and
 * the order store.
 */
public abstract class BaseOrderActivity extends BaseOrderEditActivity {

    protected Order order;
    protected OrderDaoHelper orderDao;
    /** Order store for subclasses that set it themselves. */
    protected OrderDaoHelper orderRepository;
    /** Catalog for subclasses that open it themselves. */
    protected CatalogDatabase itemLoader;

    @Override public void onCreate(Bundle savedInstanceState) {
        // The order is read first: the base classes ask for its type and for the current order.
        this.order = getOrder();
        this.orderDao = OrderDaoHelper.Companion.getInstance();
        super.onCreate(savedInstanceState);
    }

    abstract Order getOrder();

    @Override final Order getCurrentOrder() {
        return this.order;
    }
}
