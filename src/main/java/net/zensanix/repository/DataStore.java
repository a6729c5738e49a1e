package net.zensanix.repository;

import java.util.List;

import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.model.Transaction;

/**
 * Storage for orders and their label items (details); getItem and getOrder load an order, save
 * stores one and delete removes it.
 */
public interface DataStore {

 /**
  * Boolean results here and in updateDetail(LabelItem) are boxed, so unboxing a null one throws.
  */
 Boolean updateQuantity(LabelItem label, Integer number);

 List<LabelItem> getOrderDetails(Order order, boolean includeClosed);

 Order getItem(long id);

 LabelItem addDetail(Order order, Transaction transaction);

 LabelItem updateDetail(Order order, LabelItem item);

 void setSignature(Order order, byte[] raw);

 boolean hasLabels(Order order);

 LabelItem getOrderDetail(long id);

 void removeLabel(Order order, LabelItem item);

 boolean delete(Order order);

 long save(Order order);

 Boolean updateDetail(LabelItem label);

 int getItemCount(Order order);

 int getTotalQuantity(Order order);

 List<LabelItem> getOrderDetails(Order order);

 List<Transaction> getCatalogItems(Order order);

 Order getOrder(long id);

 LabelItem addDetail(Order order, LabelItem item);

 LabelItem addOrderDetail(Order order, LabelItem item);

 LabelItem saveOrderDetail(Order order, LabelItem item);

 long countUnvalidatedItems(Order order);

 int countItemsWithWarnings(Order order);

}
