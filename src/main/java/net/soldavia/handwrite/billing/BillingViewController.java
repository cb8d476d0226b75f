/*
 * Binds a premium purchase screen to a PurchasedItemsChecker. The constructor looks up the views,
 * wires the buy buttons to buyFeature with each product's sku and the restore button to new detail
 * and purchase queries, and then fills the labels once. Whenever the checker reports an update,
 * refreshPayments is posted to the view's thread; it switches the premium status text, hides the
 * trial offer once premium is owned and sets all three prices. setMode can later hide every
 * coffee-related view.
 */
package net.soldavia.handwrite.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.soldavia.handwrite.R;

public class BillingViewController {

    /**
     * PREMIUM_ONLY hides the coffee card, button, price and help text; FULL shows them.
     */
    public enum Mode {
        FULL,
        PREMIUM_ONLY
    }

    protected Context context;
    protected PurchasedItemsChecker purchasedItemsChecker;
    protected View view;
    protected TextView allFound;
    protected TextView allPrice;
    protected TextView coffeePrice;
    protected TextView trialPrice;
    protected View premiumCoffeeCard;
    protected View premiumTrialCard;
    protected TextView premiumHelpCoffee;
    Button allButton;
    Button coffeeButton;
    Button trialButton;
    Button refreshButton;
    protected Mode mode = Mode.FULL;

    public BillingViewController(Context context, View view, PurchasedItemsChecker purchasedItemsChecker) {
        this.context = context;
        this.view = view;
        this.purchasedItemsChecker = purchasedItemsChecker;
        // view.post moves the refresh onto the view's thread, since checker updates may come from
        // billing callbacks.
        purchasedItemsChecker.setUpdateListener(new PurchasedItemsChecker.UpdatedBillingsListener() {
            @Override
            public void onUpdate() {
                // The tag is the anonymous listener's class name, not this controller's.
                Log.i(this.getClass().getName(), "refreshing payments");
                view.post(() -> refreshPayments());
            }
        });

        allFound = view.findViewById(R.id.premiumAllFound);
        allButton = view.findViewById(R.id.premiumAllButton);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once everything is bought, the all button does nothing.
                if (!purchasedItemsChecker.hasBoughtAll()) {
                    // The context must be an Activity, or this cast fails when the button is
                    // tapped.
                    purchasedItemsChecker.buyFeature((Activity) context, purchasedItemsChecker.getAllSku(), 10001);
                }
            }
        });

        coffeeButton = view.findViewById(R.id.premiumCoffeeButton);

        coffeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchasedItemsChecker.buyFeature((Activity) context, purchasedItemsChecker.getCoffeeSku(), 10001);
            }
        });

        trialButton = view.findViewById(R.id.premiumTrialButton);
        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchasedItemsChecker.buyFeature((Activity) context, purchasedItemsChecker.getTrialSku(), 10001);
            }
        });

        refreshButton = view.findViewById(R.id.premiumRestoreButton);
        // Refreshes product details for prices and purchases for ownership; the screen updates
        // when the checker reports back.
        refreshButton.setOnClickListener(v -> {
            purchasedItemsChecker.queryProductDetails();
            purchasedItemsChecker.query();
        });
        premiumHelpCoffee = view.findViewById(R.id.premiumHelpCoffee);

        premiumCoffeeCard = view.findViewById(R.id.premiumCoffeeCard);
        premiumTrialCard = view.findViewById(R.id.premiumTrialCard);

        allPrice = view.findViewById(R.id.allPrice);
        coffeePrice = view.findViewById(R.id.coffeePrice);
        trialPrice = view.findViewById(R.id.trialPrice);

        // Runs before any query returns, so labels show whatever the checker has at construction.
        refreshPayments();
    }

    /**
     * Called only from setMode, so the views keep the visibility set in their layout until setMode
     * is called.
     */
    private void updateVisibility() {

        if (coffeeButton != null) {
            final int visibility = mode == Mode.PREMIUM_ONLY ? View.GONE : View.VISIBLE;
            if (premiumCoffeeCard != null) {
                premiumCoffeeCard.setVisibility(visibility);
            }
            coffeeButton.setVisibility(visibility);
            if (coffeePrice != null) {
                coffeePrice.setVisibility(visibility);
            }

            if (premiumHelpCoffee != null) {
                premiumHelpCoffee.setVisibility(visibility);
            }
        }
    }

    public void refreshPayments() {
        // Owning premium hides the trial card and button; otherwise both are shown again.
        if (purchasedItemsChecker.hasPremium()) {
            allFound.setText(context.getString(R.string.premium_found));
            if (premiumTrialCard != null) {
                premiumTrialCard.setVisibility(View.GONE);
            }
            if (trialButton != null) {
                trialButton.setVisibility(View.GONE);
            }
        } else {
            allFound.setText(context.getString(R.string.premium_notfound));
            if (premiumTrialCard != null) {
                premiumTrialCard.setVisibility(View.VISIBLE);
            }
            if (trialButton != null) {
                trialButton.setVisibility(View.VISIBLE);
            }
        }

        // These three labels are required, while the cards, help text and buttons are
        // null-checked.
        allPrice.setText(purchasedItemsChecker.getPriceForAll());
        coffeePrice.setText(purchasedItemsChecker.getPriceForCoffee());
        trialPrice.setText(purchasedItemsChecker.getPriceForTrial());

    }

    public void setMode(Mode mode) {
        this.mode = mode;
        updateVisibility();
    }
}
