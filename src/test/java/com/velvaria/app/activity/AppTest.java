/*
 * Robolectric tests that drive MainActivity, Servers, Faq and Settings through their views, menus,
 * drawer and dialogs. Before each test the VPN SDK is stopped, the chosen country is cleared, and
 * a StandInStore is bound to the intent BillingHelper binds with. Asynchronous results are reached
 * by stepping the main looper by hand: waitFor polls a condition while advancing the clock, and
 * step runs a fixed batch of tasks. Some checks read internals directly, such as the timerRunnable
 * field and the main queue's messages. Others count log lines to see how many inventory queries
 * finished.
 */
package com.velvaria.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.vending.billing.StandInStore;
import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.google.android.material.navigation.NavigationView;
import com.velvaria.vika.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    /**
     * Must match the intent BillingHelper.startSetup binds with, or the shadow does not route the
     * binding to the store.
     */
    static final Intent BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

    /**
     * Returns the store so a test can add owned purchases before the activity starts.
     */
    static StandInStore registerStore() {
        StandInStore store = new StandInStore(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                BILLING, new ComponentName("com.android.vending", "Billing"), store);
        return store;
    }

    /** Steps the main looper and clock (never idle once connected: the timer reposts itself). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 5000 rounds of 1 ms of clock time, each running at most one main-looper task,
        // so posted callbacks advance a step at a time. The real sleep gives the billing worker
        // thread time to run. The assertion fails if the condition never holds.
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        assertTrue(done.getAsBoolean());
    }

    static void step() {
        // Runs a fixed batch of main-looper tasks, for places where the test then asserts rather
        // than waits for a condition.
        for (int i = 0; i < 100; i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /**
     * Callback for SDK calls the tests make themselves, whose results are not checked.
     */
    static final Callback<VPNState> IGNORED = new Callback<VPNState>() {
        public void success(VPNState state) {
        }

        public void failure(HydraException e) {
        }
    };

    MainActivity activity;

    @Before
    public void start() {
        // HydraSdk keeps its state in static fields, so each test resets it and the static country
        // before building a new activity.
        HydraSdk.stopVPN(IGNORED);
        MainActivity.selectedCountry = "";
        registerStore();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    String state() {
        return ((TextView) activity.findViewById(R.id.connection_state)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static String latestAlert() {
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? "" : shadowOf(alert).getMessage().toString();
    }

    boolean buttonShows(String color) {
        Object image = ((ImageView) activity.findViewById(R.id.connect_button)).getDrawable();
        // Samples the connect button's bitmap at pixel (80, 10) and compares its colour. A
        // drawable that is not a bitmap counts as no match.
        return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getPixel(80, 10) == Color.parseColor(color);
    }

    boolean drawerOpen() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.computeScroll(); // steps its animation
        return drawer.isDrawerOpen(Gravity.START);
    }

    @Test
    public void startShowsMainScreen() throws Exception {
        assertEquals("Disconnected", state());
        assertNotNull(activity.getSupportActionBar());
        waitFor(() -> buttonShows("#2e7d32"));
        // Clicks every ImageButton among the toolbar's children; the drawer must then open.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) activity.toolbar.getChildAt(i).performClick();
        }
        waitFor(this::drawerOpen);
    }

    void connect() throws Exception {
        click(R.id.connect_button);
        // Connecting shows at once, before the SDK's posted CONNECTED callback runs.
        assertEquals("Connecting", state());
        waitFor(() -> state().equals("Connected"));
    }

    @Test
    public void connectShowsConnectingThenConnected() throws Exception {
        connect();
        waitFor(() -> buttonShows("#c62828"));
    }

    @Test
    public void disconnectAsksFirst() throws Exception {
        connect();
        click(R.id.connect_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to disconnect?", ((TextView) dialog.findViewById(android.R.id.message)).getText());
        // Negative leaves the VPN connected; the positive button below disconnects.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("Connected", state());
        click(R.id.connect_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> state().equals("Disconnected"));
    }

    @Test
    public void statusIsRefreshedEveryTenSecondsUntilPaused() throws Exception {
        connect();
        // Stops the VPN outside the activity. The shown state only changes once the clock passes
        // the ten-second refresh.
        HydraSdk.stopVPN(IGNORED);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        waitFor(() -> state().equals("Disconnected"));

        HydraSdk.startVPN("US", IGNORED);
        step();
        // After onPause the same kind of change must not show. One timer message stays queued
        // until onDestroy removes it.
        activity.onPause();
        assertEquals("Connected", state());
        HydraSdk.stopVPN(IGNORED);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        step();
        assertEquals("Connected", state());
        assertEquals(1, timers());
        activity.onDestroy();
        assertEquals(0, timers());
    }

    int timers() {
        int count = 0;
        // Counts queued messages whose callback is the activity's timerRunnable, walking the
        // MessageQueue's private linked list by reflection.
        Runnable timer = getField(activity, "timerRunnable");
        for (Message m = getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = getField(m, "next")) {
            if (m.getCallback() == timer) count++;
        }
        return count;
    }

    @Test
    public void serverPickSetsCountryAndFlag() {
        shadowOf(activity).clickMenuItem(R.id.action_glob);
        assertEquals(Servers.class.getName(), started());
        Servers servers = Robolectric.setupActivity(Servers.class);
        ListView list = (ListView) ((ViewGroup) servers.findViewById(android.R.id.content)).getChildAt(0);
        // HydraSdk gives five countries; row 2 is GB, whose drawable gb must end up on the menu
        // item.
        assertEquals(5, list.getCount());
        shadowOf(list).performItemClick(2);
        assertEquals("GB", MainActivity.selectedCountry);
        assertTrue(servers.isFinishing());
        assertEquals(R.drawable.gb, shadowOf(UIActivity.optionsMenu.findItem(R.id.action_glob).getIcon()).getCreatedFromResId());
    }

    Intent select(int item) throws Exception {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // Item 0 stands for pressing Back instead of a menu item, with the drawer open.
        if (item != 0) ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        else activity.onBackPressed();
        // Every item must also close the drawer. The intent that started, or null when none did,
        // is returned.
        waitFor(() -> !drawerOpen());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerItemsDoTheirJobsAndClose() throws Exception {
        // Upgrade starts no activity but shows the plan dialog.
        assertNull(select(R.id.nav_upgrade));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogMonth).isShown());
        Intent mail = select(R.id.nav_helpus);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("help@example.com", mail.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().getSchemeSpecificPart());
        assertEquals("market://details?id=com.velvaria.vika", select(R.id.nav_rate).getDataString());
        assertEquals("https://www.example.com/vika", select(R.id.nav_likeus).getDataString());
        assertEquals(activity.getString(R.string.tell_to_friend_text), select(R.id.nav_share).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Settings.class.getName(), select(R.id.nav_setting).getComponent().getClassName());
        assertEquals(Faq.class.getName(), select(R.id.nav_faq).getComponent().getClassName());

        assertNull(select(0)); // Back closes the drawer, then leaves
        // The first Back only closed the drawer; a second Back, with the drawer closed, finishes
        // the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Settings extends Faq, so both are checked through textId.
        for (Faq screen : new Faq[] {Robolectric.setupActivity(Faq.class), Robolectric.setupActivity(Settings.class)}) {
            TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(screen.getString(screen.textId()), text.getText().toString());
        }
    }

    void waitForInventoryQueries(int count) throws Exception {
        // Counts finished inventory queries by the success lines logged under the MainActivity
        // tag.
        waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .filter(log -> log.msg.equals("Query inventory was successful.")).count() == count);
    }

    @Test
    public void inventoryIsQueriedAtStartAndOnEachBroadcast() throws Exception {
        waitForInventoryQueries(1);
        assertFalse(activity.subscribed);
        // A purchases-updated broadcast must cause a second query.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        waitForInventoryQueries(2);
    }

    @Test
    public void billingErrorPaths() throws Exception {
        // An owned purchase whose signature does not verify under the app's key makes the start-up
        // query fail.
        registerStore().addOwnedPurchase("{\"productId\":\"weekly1\",\"autoRenewing\":true}", "c2lnbmVk");
        activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> latestAlert().startsWith("Error: Failed to query inventory: Signature verification failed"));
        assertFalse(activity.subscribed);

        // With no service for the billing intent the bind fails. Setup then reports an error, and
        // subscribing is refused.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(BILLING, null, null);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(latestAlert().startsWith("Error: Problem setting up in-app billing: "));
        click(R.id.buttonp);
        assertEquals("Error: Subscriptions not supported on your device yet. Sorry!", latestAlert());
    }

    @Test
    public void monthlyPurchaseEndsUnpaidAndCancelCloses() throws Exception {
        waitForInventoryQueries(1);
        click(R.id.buttonp);
        clickInDialog(R.id.btnDialogMonth);
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        // A cancelled result under request code 10001 must be reported as a purchase error, not
        // ignored.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertTrue(latestAlert().startsWith("Error: Error purchasing: "));
        click(R.id.buttonp);
        clickInDialog(R.id.btncancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void freeHourPlaysTheLoadedAdOnce() {
        // Two presses of the free-hour button: only one toast and one start of Servers may result.
        for (int press = 0; press < 2; press++) {
            click(R.id.buttonp);
            clickInDialog(R.id.btnDialogHour);
            // Runs every queued main-looper task before the next press.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Congratulations you got 1 free Premium Hour Access :)", ShadowToast.getTextOfLatestToast());
        assertEquals(Servers.class.getName(), started());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
