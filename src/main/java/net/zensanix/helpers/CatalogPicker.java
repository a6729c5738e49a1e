/*
 * Decides which of several catalog Transactions to hand back through a ChoiceCallback. A single
 * match goes straight back. Several items that share one number are narrowed to one by the global
 * PriceSettings mode. Anything else is returned whole for the caller to choose from. pickItem
 * applies the same mode rules without a callback, and the three private pickers each scan the list
 * once, keeping the first item on ties.
 */
package net.zensanix.helpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zensanix.data.Logger2;
import net.zensanix.model.Transaction;
import net.zensanix.options.PriceSettings;

public class CatalogPicker
{

    private static final String TAG = "y";

    public static void choose(List<Transaction> items, ChoiceCallback callback)
    {
        // Collects the distinct item numbers, so duplicates collapse: three items numbered A, A, A
        // give a set of size 1 and take the selling-pack branch below.
        Set<String> skus = new HashSet<>();
        for(Transaction item : items)
        {
            skus.add(item.number);
        }

        // Checked before the number set, so a single item reaches onItem without consulting the
        // price mode. An empty list gives a set of size 0, misses both branches and reaches
        // onItems with the empty list.
        if(items.size() == 1)
        {
            Logger2.Holder.getInstance().logInfoWithException(TAG, "One catalog item was found", null);
            Transaction item = items.get(0);
            callback.onItem(item);
            return;
        }


        if (skus.size() == 1)
        {
            // okay so we have multiple selling packs
            Logger2.Holder.getInstance().logInfoWithException(TAG, "Multiple selling packs to choose from.", null);

            switch (PriceSettings.getMode())
            {
                case DEFAULT:
                    callback.onItem(pickOldest(items));
                    break;
                case LOW:
                    callback.onItem(pickCheapest(items));
                    break;
                case HIGH:
                    callback.onItem(pickMostExpensive(items));
                    break;
                // NONE, whose label reads Off (Show prompt), lands here and returns every pack so
                // the caller can ask the user.
                default:
                    callback.onItems(items);
            }
        }
        else
        {
            // multiple catalog items
            Logger2.Holder.getInstance().logInfoWithException(TAG, "Multiple catalog items to choose from.", null);
            callback.onItems(items);
        }
    }

    /**
     * Returns one item from a non-empty list under the current mode. NONE keeps the first item,
     * and an empty list fails at get(0).
     */
    public static Transaction pickItem(List<Transaction> items)
    {
        Transaction toBeReturned = items.get(0);

        switch (PriceSettings.getMode())
        {
            case DEFAULT:
                toBeReturned = pickOldest(items);
                break;
            case LOW:
                toBeReturned = pickCheapest(items);
                break;
            case HIGH:
                toBeReturned = pickMostExpensive(items);
                break;
        }

        return toBeReturned;
    }

    /**
     * Keeps the item with the smallest syncState, and the strict < keeps the earliest of equal
     * values: states 3, 1, 1 return the second item.
     */
    private static Transaction pickOldest(List<Transaction> items)
    {
        Transaction oldest = items.get(0);

        for(Transaction p : items)
        {
            if(p.syncState < oldest.syncState)
            {
                oldest = p;
            }
        }

        return oldest;
    }

    /**
     * Keeps the item with the smallest quantity, while pickMostExpensive below keeps the largest:
     * with quantities 5, 2, 9 they return the 2 and the 9 item.
     */
    private static Transaction pickCheapest(List<Transaction> items)
    {
        Transaction cheapest = items.get(0);

        for(Transaction p : items)
        {
            if(p.quantity < cheapest.quantity)
            {
                cheapest = p;
            }
        }

        return cheapest;
    }

    private static Transaction pickMostExpensive(List<Transaction> items)
    {
        Transaction expensive = items.get(0);

        for(Transaction p : items)
        {
            if(p.quantity > expensive.quantity)
            {
                expensive = p;
            }
        }

        return expensive;
    }

    /**
     * Receives the outcome of choose, which makes exactly one call per invocation: onItem with one
     * pick, or onItems with the full list when no automatic pick applies.
     */
    public interface ChoiceCallback
    {
        void onItems(List<Transaction> p);
        void onItem(Transaction p);
    }
}
