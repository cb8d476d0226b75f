/*
 * Shows the premium purchase screen by inflating a layout whose included premium group is forced
 * open and handing that group to a BillingViewController backed by a PurchasedItemsChecker. An
 * intent extra picks the controller's display mode. Purchase state is refreshed on a single
 * background thread created in onCreate and shut down in onDestroy. The checker queries first,
 * then the controller refreshes its payment display.
 */
package net.soldavia.handwrite;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.soldavia.handwrite.billing.BillingViewController;
import net.soldavia.handwrite.billing.PurchasedItemsChecker;
import net.soldavia.handwrite.databinding.PremiumActivityBinding;
import net.soldavia.handwrite.databinding.PremiumBinding;

/**
 *	Show Premium purchase options
 */
public class PremiumActivity extends AppCompatActivity {

    /**
     * Intent extra key: a non-null, non-empty value puts the controller in PREMIUM_ONLY mode, and
     * a missing or empty value gives FULL mode.
     */
    public static final String EXTRA_HIGHLIGHT_SKU = "highlight_sku";

    private static final String TAG = "SettingsActivity";

    private PremiumActivityBinding binding;
    private PremiumBinding premiumBinding;

    private ExecutorService executorService;

    private HandwriteApp app;
    private BillingViewController billingViewController;
    private PurchasedItemsChecker purchasedItemsChecker;
    private String highlightSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = PremiumActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Toolbar toolbar = binding.toolbar;
        premiumBinding = binding.premiumInclude;
        View premiumGroup = premiumBinding.premiumgroup;
        View premiumGroupOpener = premiumBinding.premiumgroupOpener;

        app = (HandwriteApp) getApplication();
        purchasedItemsChecker = new PurchasedItemsChecker(this);
        // The same checker instance is passed in, so the controller and refreshPurchases work on
        // one shared purchase state; the checker must exist before this call.
        billingViewController = new BillingViewController(this, premiumGroup, purchasedItemsChecker);
        // On this screen the options are shown directly, so the group is made visible and its
        // opener is hidden.
        premiumGroup.setVisibility(View.VISIBLE);
        premiumGroupOpener.setVisibility(View.GONE);

        // The null check skips the action bar setup when the layout has no toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.premium));
        }

        // Pad the root view by the window insets.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
            );
            // Apply the insets paddings to the view.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            // Returning the insets unconsumed lets child views still receive them after the root
            // is padded.
            return windowInsets;
        });

        highlightSku = getIntent().getStringExtra(EXTRA_HIGHLIGHT_SKU);
        if (highlightSku != null && !highlightSku.isEmpty()) {
            billingViewController.setMode(BillingViewController.Mode.PREMIUM_ONLY);
        } else {
            billingViewController.setMode(BillingViewController.Mode.FULL);
        }

        // A single-thread executor runs tasks one at a time in submission order. It must be
        // created before refreshPurchases below submits to it.
        executorService = Executors.newSingleThreadExecutor();

        refreshPurchases();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new submissions but lets a task already queued or running complete.
        executorService.shutdown();
    }

    private void refreshPurchases() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The query runs before refreshPayments so the controller shows the freshly
                // queried purchases. Both calls run off the main thread.
                purchasedItemsChecker.query();
                billingViewController.refreshPayments();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // This is the up arrow enabled in onCreate; finishing returns to the previous screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
