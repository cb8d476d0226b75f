/*
 * Robolectric tests of the premium screen and of the features it gates: Drive sync, the storage
 * and recognition limits and the calligraphy pen trial. A purchase is made by reaching into the
 * application's PurchasedItemsChecker by reflection and calling its billing listener with a built
 * result, after which the main looper is idled so the posted updates reach the open activities.
 * The default SharedPreferences and that app-wide checker carry state from one step to the next
 * within a test. For that reason the order matters: counters are set before an activity reads
 * them, and premium is granted before the gates are checked again.
 */
package net.soldavia.handwrite;

import static net.soldavia.handwrite.PadLifecycleActivityTest.drag;
import static net.soldavia.handwrite.PadLifecycleActivityTest.openNewPad;
import static net.soldavia.handwrite.PadLifecycleActivityTest.stroke;
import static net.soldavia.handwrite.PadLifecycleActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.soldavia.handwrite.billing.CalligraphyTrialController;
import net.soldavia.handwrite.billing.PurchasedItemsChecker;
import net.soldavia.scribmasterlib.primitives.PenStyle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The premium screen and the premium checks. Play's billing service is not there under
 * Robolectric (the real client reports it unavailable), so a purchase comes only from the test,
 * handed to the billing client's own PurchasesUpdatedListener as Play would hand it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PremiumScreenTest {
	/**
	 * The Robolectric application; its default preferences hold the trial counters these tests
	 * set.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, so that the next OpenHelperManager.getHelper call builds a new helper
	 * rather than reusing one tied to a finished test.
	 */
	@Before
	public void dropHelperOfEarlierTest() {
		OpenHelperManager.setHelper(null);
	}

	/** Play's answer to a purchase flow, delivered to the app-wide checker's billing client. */
	static void purchaseFlowResult(Context context, int responseCode, String... products) throws Exception {
		// Only the app-wide checker is reached here, so the activities that hold it see the
		// purchase; a checker made with new would not get the listener call.
		PurchasedItemsChecker checker = ((HandwriteApp) context.getApplicationContext()).getPurchasedItemsChecker();
		// The private billingManager field is read by reflection; its value is cast to
		// PurchasesUpdatedListener below, which fails if the field holds anything else.
		Field manager = PurchasedItemsChecker.class.getDeclaredField("billingManager");
		manager.setAccessible(true);
		// With no products the list is null, as in a cancelled or failed flow; for example,
		// purchaseFlowResult(context, USER_CANCELED) passes a null list with that response code.
		List<Purchase> purchases = products.length == 0 ? null : new ArrayList<>();
		for (String product : products) {
			// Each product becomes a purchased and acknowledged Purchase whose token is built from
			// the product id, so two products never share a token.
			purchases.add(new Purchase("{\"orderId\":\"GPA.1234\",\"packageName\":\"" + context.getPackageName()
					+ "\",\"productId\":\"" + product + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
					+ "\"purchaseToken\":\"token-" + product + "\",\"acknowledged\":true}", "signature"));
		}
		((PurchasesUpdatedListener) manager.get(checker)).onPurchasesUpdated(
				BillingResult.newBuilder().setResponseCode(responseCode).build(), purchases);
		// Idling runs what the listener posted to the main thread, so texts and gates show the new
		// state before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Used by both test classes; the single SKU_ALL product is enough to pass every gate checked
	 * here.
	 */
	public static void grantPremium(Context context) throws Exception {
		purchaseFlowResult(context, BillingResponseCode.OK, context.getString(R.string.SKU_ALL));
	}

	/**
	 * setup() takes the activity through create, start and resume; the sleep is a fixed wait, and
	 * if the query took longer, the texts read afterwards could still show the state before it.
	 */
	private static PremiumActivity open(Intent intent) {
		PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
		// the purchase query runs on the screen's executor
		SystemClock.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return premium;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * isShown is true only if the view and all its ancestors are visible and it is attached to a
	 * window.
	 */
	private static boolean shown(View root, int id) {
		return root.findViewById(id).isShown();
	}

	@Test
	public void premiumScreenOffersTheProductsAndStaysUnpaidWithoutPlay() throws Exception {
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		// The launcher's own premium layout starts out as not found, as no purchase was delivered
		// in this test.
		assertEquals(context.getString(R.string.premium_notfound), text(launcher.premiumLayout, R.id.premiumAllFound));

		// a premium feature refused: Drive sync from the drawer
		launcher.findViewById(R.id.cloudSyncButton).performClick();
		// Without premium the drive button starts the premium screen, highlighting the export SKU,
		// instead of syncing.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(PremiumActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(context.getString(R.string.SKU_EXPORT), intent.getStringExtra(PremiumActivity.EXTRA_HIGHLIGHT_SKU));
		PremiumActivity premium = open(intent);
		View root = premium.getWindow().getDecorView();
		assertEquals(context.getString(R.string.premium), premium.getSupportActionBar().getTitle().toString());
		assertEquals(context.getString(R.string.premium_notfound), text(root, R.id.premiumAllFound));
		assertTrue(shown(root, R.id.premiumAllButton) && shown(root, R.id.premiumTrialButton));
		// With a highlighted SKU the screen shows the all-features and trial buttons but hides the
		// coffee offer.
		assertFalse(shown(root, R.id.premiumCoffeeButton) || shown(root, R.id.premiumCoffeeCard));
		// no prices: the billing client answers that the service is unavailable
		assertEquals("", text(root, R.id.allPrice) + text(root, R.id.trialPrice));
		// Each button is clicked with the looper idled after it, so every failed billing call has
		// answered before the status is read again.
		for (int button : new int[] {R.id.premiumAllButton, R.id.premiumTrialButton, R.id.premiumRestoreButton}) {
			root.findViewById(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(context.getString(R.string.premium_notfound), text(root, R.id.premiumAllFound));
		// No activity was started, so none of these clicks led anywhere without billing.
		assertNull(shadowOf(premium).getNextStartedActivity());

		// the full screen, as the drawer's premium button opens it, also offers the coffee
		PremiumActivity full = open(new Intent(launcher, PremiumActivity.class));
		View fullRoot = full.getWindow().getDecorView();
		assertTrue(shown(fullRoot, R.id.premiumCoffeeButton) && shown(fullRoot, R.id.premiumTrialButton));
		fullRoot.findViewById(R.id.premiumCoffeeButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.premium_notfound), text(fullRoot, R.id.premiumAllFound));
		// The home item finishes the screen, as the up arrow would.
		full.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
		assertTrue(full.isFinishing());
	}

	@Test
	public void aPurchaseOpensThePremiumGatesAndKeepsThemOpen() throws Exception {
		// the free calligraphy strokes and recognitions are used up
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(CalligraphyTrialController.PREF_CALLIGRAPHY_STROKE_COUNT, 50)
				.putInt("recognition_total_count", 10).commit();
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		DrawActivity editor = openNewPad(launcher);
		choose(editor, R.id.speedcalButton);
		// With the trial used up, choosing the calligraphy pen falls back to the plain DRAW style.
		assertEquals(PenStyle.DRAW, editor.drawView.getPenStyle());

		grantPremium(context);
		assertEquals(context.getString(R.string.premium_found), text(editor.premiumLayout, R.id.premiumAllFound));
		choose(editor, R.id.speedcalButton);
		// After the purchase the same button gives DRAW_ART2.
		assertEquals(PenStyle.DRAW_ART2, editor.drawView.getPenStyle());
		choose(editor, R.id.normalButton);
		// One stroke, then a selection drag around it and Recognize; waitFor polls until the
		// candidates dialog appears, so recognition goes on despite the count of 10.
		stroke(editor.drawView, 300, 300);
		choose(editor, R.id.selectionButton);
		drag(editor.drawView, 100, 150, 1000, 1200);
		editor.getWindow().getDecorView().findViewById(R.id.recognize).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recognition_candidates) != null);

		// a cancelled purchase flow and failed purchase queries leave premium in place; a fresh
		// checker (as after a restart) has it from the stored purchase state
		purchaseFlowResult(context, BillingResponseCode.USER_CANCELED);
		// Neither result carries purchases, so the list is null both times, and premium must
		// survive both calls.
		purchaseFlowResult(context, BillingResponseCode.ITEM_ALREADY_OWNED);
		PremiumActivity premium = open(new Intent(launcher, PremiumActivity.class));
		View root = premium.getWindow().getDecorView();
		// Restore runs a purchase query; the sleep and idle let its answer arrive before the
		// status is checked.
		root.findViewById(R.id.premiumRestoreButton).performClick();
		SystemClock.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.premium_found), text(root, R.id.premiumAllFound));
		// The trial button is hidden once premium is found.
		assertFalse(shown(root, R.id.premiumTrialButton));
		// A new checker has not seen the listener call, so its answer comes from stored state.
		assertTrue(new PurchasedItemsChecker(context).hasPremium());

		// Drive sync in the settings and from the drawer go on instead of opening the premium screen
		launcher.findViewById(R.id.showSettings).performClick();
		// The settings activity is built from the intent the launcher's settings button started.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		CheckBoxPreference drive = settings.fragment.findPreference(context.getString(R.string.pref_key_drive_sync));
		drive.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drive.isChecked());
		Intent signIn = shadowOf(settings).getNextStartedActivity();
		// A sign-in activity may or may not start; the check only requires that it is not the
		// premium screen.
		assertTrue(signIn == null || !PremiumActivity.class.getName().equals(signIn.getComponent().getClassName()));
		launcher.findViewById(R.id.cloudSyncButton).performClick();
		SystemClock.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertTrue(next == null || !PremiumActivity.class.getName().equals(next.getComponent().getClassName()));
	}

	@Test
	public void calligraphyTrialEndsWithStrokeFiftyHoweverThePenBecameActive() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// 49 leaves exactly one stroke of the trial; saving pen settings lets the preset and the
		// last pen be stored.
		prefs.edit().putInt(CalligraphyTrialController.PREF_CALLIGRAPHY_STROKE_COUNT, 49)
				.putBoolean(context.getString(R.string.pref_key_save_pensettings), true).commit();
		DrawActivity editor = openNewPad(Robolectric.buildActivity(ScribblingPadActivity.class).setup().get());
		// chosen in the pen popup at 49, and kept as preset 1 (the popup's star button)
		choose(editor, R.id.speedcalButton);
		choose(editor, R.id.setPreset1);
		assertTrialEndsAfterOneStroke(editor);
		// called up with the toolbar's Pen 1: at 49 it draws once more, at 80 not at all
		prefs.edit().putInt(CalligraphyTrialController.PREF_CALLIGRAPHY_STROKE_COUNT, 49).commit();
		// The bookmark_1 menu item calls up preset 1, which still holds the calligraphy pen.
		editor.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.bookmark_1));
		assertTrialEndsAfterOneStroke(editor);
		prefs.edit().putInt(CalligraphyTrialController.PREF_CALLIGRAPHY_STROKE_COUNT, 80).commit();
		// At 80 the trial is over before any stroke, so calling up the preset already yields DRAW.
		editor.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.bookmark_1));
		assertEquals(PenStyle.DRAW, editor.drawView.getPenStyle());
		// restored with the pad from the last session's pen
		net.soldavia.handwrite.util.PrefHandler.setPenStyle(PenStyle.DRAW_ART2, context);
		prefs.edit().putInt(CalligraphyTrialController.PREF_CALLIGRAPHY_STROKE_COUNT, 49).commit();
		editor.getOnBackPressedDispatcher().onBackPressed();
		waitFor(editor::isFinishing);
		DrawActivity reopened = Robolectric.buildActivity(DrawActivity_.class, editor.getIntent()).setup().get();
		// Four paths: two strokes from each of the earlier trial checks, and none at 80; the check
		// only runs once the page has loaded them.
		waitFor(() -> reopened.drawView.getPageContainer() != null && reopened.drawView.getLayerContainer().getActiveObjects().getChildren().size() == 4);
		assertTrialEndsAfterOneStroke(reopened);

		grantPremium(context);
		choose(reopened, R.id.speedcalButton);
		// Two strokes after the purchase both stay DRAW_ART2, so the count no longer ends the pen.
		assertEquals(PenStyle.DRAW_ART2, strokePen(reopened));
		assertEquals(PenStyle.DRAW_ART2, strokePen(reopened));
	}

	private void assertTrialEndsAfterOneStroke(DrawActivity editor) {
		// The toast record is cleared so that the toast checked below comes from this stroke pair.
		ShadowToast.reset();
		assertEquals(PenStyle.DRAW_ART2, strokePen(editor));
		// The first stroke uses the last free use, the second is drawn in DRAW, and the premium
		// toast tells why.
		assertEquals(PenStyle.DRAW, strokePen(editor));
		assertEquals(context.getString(R.string.premium), ShadowToast.getTextOfLatestToast());
	}

	/** Draws a stroke and gives the pen it was drawn with. */
	private static PenStyle strokePen(DrawActivity editor) {
		stroke(editor.drawView, 300, 300);
		// The pen is read from the path of the shape that EditorToolsTest.last returns, cast to
		// shapes.PathShape.
		return ((shapes.PathShape) EditorToolsTest.last(editor)).getPath().getPenStyle();
	}

	/** Clicks a button of the pen popup, opened from the pen button. */
	private static void choose(DrawActivity editor, int id) {
		editor.findViewById(R.id.penButton).performClick();
		// The popup is taken from the latest one the shadow application recorded after the pen
		// button opened it.
		PopupWindow popup = shadowOf(editor.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
		// Dismissing it lets the next call open a fresh popup that becomes the latest one.
		popup.dismiss();
	}
}
