package net.zensanix.repository;

import java.util.List;

import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.model.Transaction;

/**
 * Storage for orders and their label items; getNode, insertNode and removeNode take or return
 * Order.
 */
public interface DataStore {

 /**
  * Boolean results here and in markPrinted are boxed, so unboxing a null one throws.
  */
 Boolean updateQuantity(LabelItem label, Integer number);

 List<LabelItem> getLabelItems(Order order, boolean includeClosed);

 Order getNode(long id);

 LabelItem saveLabel(Order order, Transaction transaction);

 LabelItem updateLabel(Order order, LabelItem item);

 void notifyInternalPrint(Order order, byte[] raw);

 boolean hasLabels(Order order);

 LabelItem getId(long id);

 void removeLabel(Order order, LabelItem item);

 boolean removeNode(Order order);

 long insertNode(Order order);

 Boolean markPrinted(LabelItem label);

 int getLabelCount(Order order);

 int getTotalQuantity(Order order);

 List<LabelItem> getLabels(Order order);

 List<Transaction> getTransactions(Order order);

}
