/*
 * Turns a Customer's fields into short lines of styled text for the status screen. Both line sets
 * come from label and field-name pairs in AppSettings when such pairs exist; otherwise balance
 * lines fall back to a short address and recent order lines fall back to contact details. Every
 * labelled line goes through formatLine, which drops empty values and bolds the label, and
 * joinNonNull joins the parts of an address.
 */
package net.zensanix.app;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.StyleSpan;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.zensanix.model.Customer;
import net.zensanix.repo.AppSettings;

public final class CustomerSummary {
    private final AppSettings account;
    private final Customer customer;

    public CustomerSummary(AppSettings account, Customer customer) {
        this.account = account;
        this.customer = customer;
    }

    public boolean hasNoDetails() {
        // Builds both line sets to decide, so it is true only when the balance lines and the
        // recent order lines are both empty.
        return getBalanceLines().size() <= 0 && getRecentOrderLines().size() <= 0;
    }

    public List<Spanned> getBalanceLines() {
        if (account.getSummaryFields().size() > 0)
            return buildLines(account.getSummaryFields());
        else
            return buildShortAddress();
    }

    public List<Spanned> getRecentOrderLines() {
        if (account.getDetailFields().size() > 0)
            return buildLines(account.getDetailFields());
        else
            return buildContactLines();
    }

    /**
     * Each non-empty field becomes one line followed by "\n", so a non-empty result ends with a
     * newline; no pairs or no values give an empty builder.
     */
    public Spanned getExtraFieldLines() {
        List<Pair<String, String>> APIProp = account.getCustomerInOrderInfoFields();
        SpannableStringBuilder summary = new SpannableStringBuilder();

        for (Pair<String, String> pair : APIProp) {
            SpannedString temp = formatLine(pair.first, customer.getFieldValue(pair.second));

            if (temp != null) {
                summary.append(temp);
                summary.append("\n");
            }
        }

        return summary;
    }

    private ArrayList<Spanned> buildContactLines() {
        ArrayList<Spanned> lines = new ArrayList<>();

        if (customer.contactName != null)
            lines.add(new SpannedString(customer.contactName));

        String address = joinNonNull(",", Arrays.asList(customer.address1, customer.address2));
        if (address != null && address.length() > 0)
            lines.add(formatLine("Address:", address));

        String cityOnlyLine = joinNonNull(" ", Arrays.asList(customer.city, customer.state, customer.zip));
        if (cityOnlyLine != null && cityOnlyLine.length() > 0)
            lines.add(formatLine("City:", cityOnlyLine));

        if (customer.phoneNumber != null)
            lines.add(new SpannedString(customer.phoneNumber));

        if (customer.email != null)
            lines.add(formatLine("Email:", customer.email));

        // Adds only summary fields whose label contains "balance" in any case and whose value is
        // not empty.
        for (Pair<String, String> pair : account.getSummaryFields()) {
            String balance = customer.getFieldValue(pair.second);
            if (pair.first.toLowerCase().contains("balance")) {
                if (balance != null && !balance.isEmpty()) {
                    lines.add(formatLine(pair.first, balance));
                }
            }
        }

        return lines;
    }

    private List<Spanned> buildShortAddress() {
        ArrayList<Spanned> shortAddressLine = new ArrayList<>();

        // Example: address1 "1 Main St" and city null give "1 Main St"; both null give "" and no
        // line.
        String address = joinNonNull(", ", Arrays.asList(customer.address1, customer.city));
        if (address.length() > 0)
            shortAddressLine.add(new SpannedString(address));

        return shortAddressLine;
    }

    private static String joinNonNull(String filler, List<String> items) {
        StringBuilder builder = new StringBuilder();
        ArrayList<String> nonNulls = new ArrayList<>(items);
        // Removes every null entry, so only present parts are joined, and an all-null list gives
        // "".
        nonNulls.removeAll(Collections.singletonList(null));
        String sep = filler;
        Iterator<String> iterator = nonNulls.iterator();

        while (iterator.hasNext()) {
            String item = iterator.next();
            builder.append(item);

            // The separator goes only between items, never after the last one.
            if (iterator.hasNext()) {
                builder.append(sep);
            }
        }
        return builder.toString();
    }

    private List<Spanned> buildLines(List<Pair<String, String>> pairs) {
        ArrayList<Spanned> lines = new ArrayList<>();

        for (Pair<String, String> pair : pairs) {
            String variable = customer.getFieldValue(pair.second);

            // Pairs with no value give null from formatLine and are skipped, so the list can be
            // shorter than pairs.
            SpannedString line = formatLine(pair.first, variable);
            if (line != null)
                lines.add(line);
        }

        return lines;
    }

    /**
     * Returns null for null or empty content and plain content for an empty label; otherwise
     * "label content" with the label span in bold.
     */
    private static SpannedString formatLine(String label, String content) {
        if (content != null && !content.isEmpty()) {
            if (label == null || label.length() == 0)
                return new SpannedString(content);
        } else {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        if (label.toLowerCase().contains("balance") && label.toLowerCase().contains("$")) {
            sb.append(label);
            sb.append(" ");
            sb.append(content);
        } else if (label.toLowerCase().contains("balance")) {//prepend $ to balance number
            sb.append(label);
            sb.append(" ");
            sb.append("$");
            sb.append(content);
        } else {
            sb.append(label);
            sb.append(" ");
            sb.append(content);
        }

        SpannableString string = new SpannableString(sb);
        // The span covers exactly the label's characters, since the text always begins with the
        // label.
        string.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannedString(string);
    }
}
