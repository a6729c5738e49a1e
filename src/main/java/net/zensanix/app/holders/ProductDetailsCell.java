/*
 * Fills a product detail layout with a description, a SKU and one price line. bindPrice formats
 * the price with the root view's context. It routes the text to the deal-price view for a
 * DealPriceInformation and to the regular price view otherwise, clearing and hiding the other
 * view.
 */
package net.zensanix.app.holders;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.catalog.PriceInformation;

public final class ProductDetailsCell {

    private Context context;
    private TextView descriptionView;
    private TextView skuView;
    private TextView priceView;
    private TextView dealPriceView;

    public ProductDetailsCell(View root) {
        context = root.getContext();
        descriptionView = (TextView) root.findViewById(R.id.textView_description);
        skuView = (TextView) root.findViewById(R.id.textView_sku);
        priceView = (TextView) root.findViewById(R.id.textView_price);
        dealPriceView = (TextView) root.findViewById(R.id.textView_dealPrice);
    }

    /**
     * Null or empty text hides the view. The same rule applies to the SKU and to both price views.
     */
    public void setDescription(String description) {
        descriptionView.setText(description);
        descriptionView.setVisibility((description != null && !description.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    public void setSku(String sku) {
        skuView.setText(sku);
        skuView.setVisibility((sku != null && !sku.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    public void bindPrice(PriceInformation priceInformation) {

        String priceText = priceInformation.toDisplayString(context);
        // Only one price line is visible at a time, because passing null to the other setter
        // clears its text and hides it.
        if (priceInformation instanceof PriceInformation.DealPriceInformation) {
            setDealPrice(priceText);
            setPrice(null);
        } else {
            setDealPrice(null);
            setPrice(priceText);
        }
    }

    private void setPrice(String priceString) {
        priceView.setText(priceString);
        priceView.setVisibility((priceString != null && !priceString.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    private void setDealPrice(String dealPriceString) {
        // Deal text is parsed as HTML so any markup in it is rendered. A null skips parsing and
        // clears the view.
        dealPriceView.setText(dealPriceString != null ? Html.fromHtml(dealPriceString) : null);
        dealPriceView.setVisibility((dealPriceString != null && !dealPriceString.isEmpty()) ? View.VISIBLE : View.GONE);
    }
}
