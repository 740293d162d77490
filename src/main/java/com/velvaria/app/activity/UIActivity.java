/*
 * Drives the main VPN screen: it binds the toolbar, drawer and connect button, and copies the VPN
 * state reported by HydraSdk into that button and its status text. It also runs subscription
 * purchases through BillingHelper. Subclasses supply startVpn, stopVpn, queryConnectedState,
 * updateStatus and observeStatusMessages. onConnectBtnClick asks queryConnectedState and then
 * either confirms a disconnect or refreshes the state and calls startVpn, while onResume starts a
 * ten-second status poll when connected and onPause stops it. Billing setup begins in onCreate,
 * and the inventory and purchase callbacks write the shared subscribed, autoRenewing and
 * currentSku fields that showSubscriptionDialog reads; onDestroy disposes the helper, which every
 * billing callback checks for null first.
 */
package com.velvaria.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.velvaria.app.billing.BillingBroadcastReceiver;
import com.velvaria.app.billing.BillingHelper;
import com.velvaria.app.billing.BillingResult;
import com.velvaria.app.billing.Inventory;
import com.velvaria.app.billing.Purchase;
import com.velvaria.app.util.TrafficFormatter;
import com.velvaria.vika.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own drawer item listener, billing broadcast listener and rewarded video
 * listener, so those callbacks all run on this instance and share its fields.
 */
public abstract class UIActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BillingBroadcastReceiver.Listener, DialogInterface.OnClickListener,RewardedVideoAdListener {

    /**
     * The tag comes from MainActivity's simple name, so every subclass logs under that one tag.
     */
    protected static final String TAG = MainActivity.class.getSimpleName();
    
    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    /**
     * Counts calls to startTimer. Only the call that moves it from 0 to 1 starts the timer, and
     * confirmDisconnect resets it to 0 so the next connection starts timing again.
     */
    private int timerDepth = 0;
    /**
     * Incremented by the background poll thread about every 300 ms while the VPN is connecting,
     * not on the main thread.
     */
    int connectingTicks = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which
     * the framework does on the main thread.
     */
    Handler uiHandler = new Handler();

    /**
     * Static, so it holds the menu from the most recently created instance and can be reached
     * through the class.
     */
    public static Menu optionsMenu;
    private Handler timerHandler = new Handler();
    /**
     * Set from SystemClock.uptimeMillis in startTimer; each timer tick measures against it.
     */
    private long timerStartTime = 0;
    long elapsedMillis = 0;

    /**
     * Offset added to the running interval. For example, a base of 60 000 and an elapsed time of 5
     * 000 give a total of 65 000 ms.
     */
    long baseElapsedMillis = 0;
    long totalElapsedMillis = 0;

    @BindView(R.id.connect_button)
    ImageView connectButton;
    @BindView(R.id.connection_state)
    TextView connectionStateTextView;
    /**
     * Volatile because the poll thread started by startConnectingPoll reads it while the HydraSdk
     * callback writes it.
     */
    volatile VPNState connectionState;
    RewardedVideoAd rewardedAd;
    BillingBroadcastReceiver purchaseReceiver;
    Dialog dialog;
    public BillingHelper billingHelper;
    public BillingBroadcastReceiver.Listener billingListener;
    AdView adView;
    Button monthButton;
    Button yearButton;
    Button hourButton;
    Button cancelButton;
    /**
     * These three fields are written by the inventory and purchase listeners and read by
     * showSubscriptionDialog to choose the dialog's options and the old SKU list.
     */
    public boolean subscribed = false;
    public boolean autoRenewing = false;
    public String currentSku = "";
    /**
     * Filled by showSubscriptionDialog and cleared after a purchase flow is launched, so they are
     * only meaningful while the dialog is open.
     */
    public String monthlySku = "";
    public String yearlySku = "";
    public String pendingPurchase;
    public String selectedSku = "";



    /**
     * Bound explicitly to the main looper, so statusRunnable always runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Refreshes the VPN state, lets the subclass update its status, then reposts itself every 10
     * 000 ms until stopStatusUpdates removes it.
     */
    final Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            refreshConnectionState();
            updateStatus();
            mainHandler.postDelayed(this, 10_000);
        }
    };



    /**
     * Splits the total into parts. For example, 3 725 400 ms gives secs 3725, hrs 1, secsOfMinute
     * 5 and millis 400. It reposts itself with no delay, so it runs on every pass of the handler's
     * queue until onDestroy removes it.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedMillis = SystemClock.uptimeMillis() - timerStartTime;
            totalElapsedMillis = baseElapsedMillis + elapsedMillis;
            int secs = (int) (totalElapsedMillis / 1000);
            int hrs = secs / 60 / 60;
            int secsOfMinute = secs % 60;
            long millis = totalElapsedMillis % 1000;

            timerHandler.postDelayed(this, 0);
        }
    };

    public UIActivity() {
        new BillingHelper.OperationListener() {};
    }

    /**
     * Tries the market: scheme first. If no app handles it, the ActivityNotFoundException branch
     * opens the same package page over http. The flags keep the store out of history and open it
     * as a separate document task.
     */
    protected void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Each call starts a new thread that loops only while the state is CONNECTING_VPN or
     * CONNECTING_CREDENTIALS, sleeping 300 ms per pass. The loop ends once refreshConnectionState
     * stores any other state. For CONNECTING_PERMISSIONS the loop condition is false at once, so
     * the thread exits immediately.
     */
    protected void startConnectingPoll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (connectionState == VPNState.CONNECTING_VPN || connectionState == VPNState.CONNECTING_CREDENTIALS) {
                    connectingTicks++;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Removes any queued copy first. Without that, a second call would leave two runnables
     * reposting themselves, which would double the poll rate.
     */
    protected void startStatusUpdates() {
        stopStatusUpdates();
        mainHandler.post(statusRunnable);
    }

    /**
     * After cancelling the poll it refreshes once more, so the screen shows the latest state while
     * polling is off.
     */
    protected void stopStatusUpdates() {
        mainHandler.removeCallbacks(statusRunnable);
        refreshConnectionState();
    }

    /**
     * Post-increment makes only the first call start timing. The first CONNECTED report sees 0 and
     * starts the timer, while the report ten seconds later sees 1 and leaves the original start
     * time in place. removeCallbacks before posting keeps a single timer runnable queued.
     */
    protected void startTimer() {
        if (timerDepth++ == 0) {
            timerStartTime = SystemClock.uptimeMillis();
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, 0);
        }
    }

    /**
     * The state query is asynchronous and all UI changes happen in success. Each call also
     * registers a fresh status message callback with the subclass, so while polling this happens
     * every ten seconds.
     */
    protected void refreshConnectionState() {

        HydraSdk.getVpnState(new Callback<VPNState>() {
            @Override
            public void failure(HydraException e) {

            }

            @Override
            public void success(VPNState state) {
                // Stored before the switch because updateConnectButton reads the field rather than
                // taking the state as an argument.
                connectionState = state;


                // IDLE and CONNECTED break out to the hook call below. The connecting states start
                // the poll thread and return, PAUSED only changes the background and text, and any
                // other state changes nothing.
                switch (state) {
                    case IDLE:
                        updateConnectButton();
                        connectButton.setEnabled(true);
                        connectionStateTextView.setText(R.string.disconnected);

                        break;
                    case CONNECTED:
                        updateConnectButton();
                        connectButton.setEnabled(true);
                        connectionStateTextView.setText(R.string.connected);

                        // Called on every CONNECTED report; timerDepth keeps repeat calls from
                        // restarting the timer.
                        startTimer();
                        break;
                    case CONNECTING_VPN:
                    case CONNECTING_CREDENTIALS:
                    case CONNECTING_PERMISSIONS:
                        updateConnectButton();
                        connectionStateTextView.setText(R.string.connecting);

                        connectButton.setEnabled(true);
                        startConnectingPoll();
                        return;
                    case PAUSED:
                        // PAUSED sets a background resource instead of calling
                        // updateConnectButton, which has no branch for this state.
                        connectButton.setBackgroundResource(R.drawable.icon_connect);
                        connectionStateTextView.setText(R.string.paused);
                        return;
                    default:
                        return;
                }
                // Only reached for the idle and connected states
                onStateChanged();
            }


        });


        observeStatusMessages(new Callback<String>() {
            @Override
            public void failure(HydraException e) {
            }

            @Override
            public void success(String status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    protected void showTraffic(RemainingTraffic remainingTraffic) {

        if (!remainingTraffic.isUnlimited()) {
            String tu = TrafficFormatter.toMegabytes(remainingTraffic.getTrafficUsed()) + "Mb";
            String tl = TrafficFormatter.toMegabytes(remainingTraffic.getTrafficLimit()) + "Mb";
        }
    }

    /**
     * The subclass delivers VPN status text to the given callback; refreshConnectionState calls
     * this on each refresh.
     */
    protected abstract void observeStatusMessages(Callback<String> callback);

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    /**
     * The neutral button has no listener, so pressing OK only dismisses the dialog.
     */
    public void showMessage(String msg) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(msg);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }



    public void setUiEnabled(boolean enabled) {

        return;
    }



    /**
     * Each known item starts its own screen or intent, and unknown ids do nothing. The drawer is
     * closed and true is returned in every case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_upgrade) {
            showSubscriptionDialog();
        } else if (id == R.id.nav_helpus) {

            String email = getString(R.string.Help_to_improve_Email);
            // ACTION_SENDTO with a mailto URI limits the targets to email apps. The address comes
            // from a string resource, and the chooser lets the user pick the app each time.
            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", email, null));

            intent.putExtra(Intent.EXTRA_SUBJECT, "Request email");
            intent = Intent.createChooser(intent, "Send email");
            startActivity(intent);
        } else if (id == R.id.nav_rate) {
            openPlayStore();
        } else if (id == R.id.nav_likeus) {

            // Opens the URL held in a string resource with a plain view intent.
            String fb_url = getString(R.string.fb);
            Intent fblike = new Intent(Intent.ACTION_VIEW);
            fblike.setData(Uri.parse(fb_url));
            startActivity(fblike);
        } else if (id == R.id.nav_share) {
            // Shares the text from a resource as text/plain through whatever apps accept
            // ACTION_SEND.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tell_to_friend_text));
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else if (id == R.id.nav_setting) {
            Intent sa_intent = new Intent(this, Settings.class);
            startActivity(sa_intent);
        } else if (id == R.id.nav_faq) {
            Intent i = new Intent(this, Faq.class);
            startActivity(i);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * The inventory listener calls this when deriving subscribed, and the purchase listener calls
     * it before recording a purchase.
     */
    public boolean verifyPurchase(Purchase purchase) {
        // The payload is read but not checked; every purchase is accepted.
        purchase.getPayload();

        return true;
    }

    protected void showUsage(long used, long total) {
        TrafficFormatter.formatBytes(used, false);
        TrafficFormatter.formatBytes(total, false);
    }

    /**
     * The subclass reports whether the VPN is connected. onConnectBtnClick and onResume branch on
     * the answer.
     */
    protected abstract void queryConnectedState(Callback<Boolean> callback);

    public void showError(final String err) {
        showMessage("Error: " + err);
    };

    /**
     * Runs when the BillingBroadcastReceiver registered during setup fires, and queries inventory
     * again so the subscription fields follow purchases made elsewhere. The helper throws
     * AsyncInProgressException while another of its operations is running.
     */
    @Override
    public void receivedBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");

        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (BillingHelper.AsyncInProgressException e) {
            showError("Error querying inventory. Another async operation in progress.");
        }
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }



    // Listener that's called when we finish querying the items and subscriptions we own
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        // Runs on completion of each inventory query, whether started at setup or by a broadcast.
        // It returns early if onDestroy has already nulled the helper.
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Do we have a subscription?
            Purchase monthPurchase = inventory.getPurchase("weekly1");
            Purchase yearPurchase = inventory.getPurchase("weekly2");
            // weekly1 is checked first, so if both are auto-renewing currentSku becomes weekly1.
            if (monthPurchase != null && monthPurchase.isAutoRenewing()) {
                currentSku = "weekly1";
                autoRenewing = true;
            } else if (yearPurchase != null && yearPurchase.isAutoRenewing()) {
                currentSku = "weekly2";
                autoRenewing = true;
            } else {
                currentSku = "";
                autoRenewing = false;
            }

            // subscribed does not depend on auto-renewal. For example, an owned weekly2 that no
            // longer renews gives currentSku "", autoRenewing false and subscribed true.
            subscribed = (monthPurchase != null && verifyPurchase(monthPurchase))
                    || (yearPurchase != null && verifyPurchase(yearPurchase));

            setUiEnabled(false);

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    protected void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Shows a short toast each time this listener is told the ad was closed.
        Toast.makeText(this, "Please Completely watch the video to Get 1 PRemium Hour", Toast.LENGTH_SHORT).show();

    }
    /**
     * The helper gets the first chance at the result; purchases are launched with request code
     * 10001 and end up here. Once onDestroy has nulled the helper, the method returns before
     * anything else runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (billingHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it fall through to
        // the default behaviour.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * The subclass answers asynchronously. true leads to the disconnect prompt; false refreshes
     * the state and then calls startVpn. On failure the message is shown as a long toast, and the
     * "" concatenation turns a null message into the text null.
     */
    public void onConnectBtnClick(View view) {
        queryConnectedState(new Callback<Boolean>() {
            @Override
            public void failure(HydraException e) {
                Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void success(Boolean isConnected) {
                if (isConnected) {
                    confirmDisconnect();
                } else {
                    refreshConnectionState();
                    startVpn();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setContentView must come before findViewById and ButterKnife.bind, and bind must come
        // before setSupportActionBar because it injects the toolbar field.
        setContentView(R.layout.activity_main);
        Button premiumButton = findViewById(R.id.buttonp);
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubscriptionDialog();
            }
        });

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's home button to the drawer, and syncState sets its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Create the helper, passing it our context and the public key to verify signatures with

        Log.d(TAG, "Creating IAB helper.");
        // The helper is built with the key string given here, and debug logging is switched on.
        // billingListener is kept so the setup callback can pass this activity to the receiver.
        billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        billingHelper.enableDebugLogging(true);
        billingListener = this;

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // Setup finishes asynchronously. On failure it shows an error and neither registers the
        // receiver nor queries inventory. On success it registers for the PURCHASES_UPDATED action
        // and starts the first inventory query.
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) return;

                // Register for purchase update broadcasts once the helper is set up.
                purchaseReceiver = new BillingBroadcastReceiver(billingListener);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(purchaseReceiver, broadcastFilter);

                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (BillingHelper.AsyncInProgressException e) {
                    showError("Error querying inventory. Another async operation in progress.");
                }
            }


        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The menu is stored so the country icon can be reached later.
        optionsMenu = menu;
        // The icon is looked up by name from the lowercased country. For example, a
        // selectedCountry of DE looks up a drawable named de in this package.
        if(MainActivity.selectedCountry != null && !MainActivity.selectedCountry.equalsIgnoreCase(""))
        {
            optionsMenu.findItem(R.id.action_glob).setIcon(getResources().getIdentifier(MainActivity.selectedCountry.toLowerCase(), "drawable", getPackageName()));
        }
        return true;
    }


    /**
     * Stops the timer, unregisters the receiver only if setup got far enough to create it, and
     * disposes the helper. Nulling the helper makes any billing callback that arrives later return
     * at its null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timerHandler.removeCallbacks(timerRunnable);

        if (purchaseReceiver != null) {
            unregisterReceiver(purchaseReceiver);
        }

        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The globe action opens the server list; other items go to the default handling.
        if (id == R.id.action_glob) {
            Intent sa_intent = new Intent(UIActivity.this, Servers.class);
            startActivity(sa_intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ten-second poll while the screen is hidden; stopStatusUpdates also refreshes
        // the state once.
        stopStatusUpdates();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Polling restarts only when the subclass reports a connection, so a disconnected screen
        // stays unpolled after resume.
        queryConnectedState(new Callback<Boolean>() {
            @Override
            public void failure(HydraException e) {
            }

            @Override
            public void success(Boolean isConnected) {
                if(isConnected) {
                    startStatusUpdates();
                }
            }
        });
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }


    /**
     * Called every ten seconds by statusRunnable, right after the state refresh.
     */
    protected abstract void updateStatus();

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    protected abstract void startVpn();

    /**
     * Disconnect resets timerDepth before stopVpn, so the next CONNECTED report starts the timer
     * from a new start time. Cancel only dismisses the prompt.
     */
    protected void confirmDisconnect() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(UIActivity.this);
        builder.setMessage("Do you want to disconnect?");
        builder.setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { // disconnect
                timerDepth = 0;
                stopVpn();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    protected abstract void stopVpn();

    /**
     * Hook for subclasses, called after an IDLE or CONNECTED state has been applied to the views.
     */
    protected void onStateChanged() {

    }


    /**
     * Reads connectionState, so callers must store the new state first. Glide loads the matching
     * drawable into the button. PAUSED and CONNECTING_PERMISSIONS match no branch and leave the
     * image as it was.
     */
    protected void updateConnectButton() {

        if (connectionState == VPNState.IDLE) {

            Glide.with(this).load(R.drawable.icon_connect).into(connectButton);
        } else if (connectionState == VPNState.CONNECTING_VPN || connectionState == VPNState.CONNECTING_CREDENTIALS) {
            Glide.with(this).load(R.drawable.icon_connecting).into(connectButton);
            connectButton.setVisibility(View.VISIBLE);
        } else if (connectionState == VPNState.CONNECTED) {
            Glide.with(this).load(R.drawable.icon_disconnect).into(connectButton);
            connectButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Uses billingHelper directly, so it relies on onCreate having created it and onDestroy not
     * yet having nulled it.
     */
    public void showSubscriptionDialog() {
        if(!billingHelper.subscriptionsSupported()) {
            showError("Subscriptions not supported on your device yet. Sorry!");
            return;
        }

        CharSequence[] options;

        // With an active auto-renewing subscription, yearlySku is cleared so the year button falls
        // back to monthlySku. Otherwise the two SKU fields are set to weekly1 and weekly2.
        if (subscribed && autoRenewing) {
            options = new CharSequence[]{
                    currentSku.equals("weekly1") ? this.getString(R.string.subscription_period_yearly)
                            : this.getString(R.string.subscription_period_monthly),
            };
            yearlySku = "";
        }
        else {
            options = new CharSequence[]{
                    this.getString(R.string.subscription_period_monthly),
                    this.getString(R.string.subscription_period_yearly)
            };
            monthlySku = "weekly1";
            yearlySku = "weekly2";
        }

        // Inflate the dialog's view with its buttons
        final View view =  getLayoutInflater().inflate(R.layout.dialog_positive, null);

        // Initialize the dialog
        dialog = new Dialog(UIActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        LinearLayout linearLayout=view.findViewById(R.id.rLayout);

        monthButton = view.findViewById(R.id.btnDialogMonth);
        yearButton = view.findViewById(R.id.btnDialogYear);
        hourButton = view.findViewById(R.id.btnDialogHour);
        cancelButton = view.findViewById(R.id.btncancel);
        dialog.setContentView(view);
        dialog.show();

// ClickListener
        monthButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectedSku = monthlySku;
                // Fall back to the monthly SKU when none is set.
                if(TextUtils.isEmpty(selectedSku)) {
                    selectedSku = monthlySku;
                }

                List<String> oldSkuList = null;

                // An old SKU list is passed only when another SKU is owned. For example,
                // currentSku weekly2 with selectedSku weekly1 gives the list [weekly2], while an
                // empty currentSku or the same SKU gives null.
                if(!TextUtils.isEmpty(currentSku) && !currentSku.equals(selectedSku)) {
                    oldSkuList = new ArrayList<String>();
                    oldSkuList.add(currentSku);
                }

                setUiEnabled(true);
                try {
                    // Request code 10001 brings the result back through onActivityResult to the
                    // helper, which reports to purchaseFinishedListener.
                    billingHelper.launchPurchaseFlow(UIActivity.this, selectedSku, "subs", oldSkuList, 10001, purchaseFinishedListener, "");
                } catch (BillingHelper.AsyncInProgressException e) {
                    showError("Error launching purchase flow. Another async operation in progress.");
                    setUiEnabled(false);
                }
                // The SKU fields are cleared after every launch attempt, so the next dialog must
                // fill them again before a button is pressed.
                selectedSku = "";
                monthlySku = "";
                pendingPurchase = "";
                dialog.dismiss();
            }
        });

// ClickListener
        yearButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // For example, when subscribed and auto-renewing, yearlySku is "", so this falls
                // back to monthlySku.
                selectedSku = yearlySku;

                // Fall back to the monthly SKU when none is set.
                if(TextUtils.isEmpty(selectedSku)) {
                    selectedSku = monthlySku;
                }

                List<String> oldSkuList = null;

                if(!TextUtils.isEmpty(currentSku) && !currentSku.equals(selectedSku)) {
                    oldSkuList = new ArrayList<String>();
                    oldSkuList.add(currentSku);
                }

                setUiEnabled(true);
                try {
                    billingHelper.launchPurchaseFlow(UIActivity.this, selectedSku, "subs", oldSkuList, 10001, purchaseFinishedListener, "");
                } catch (BillingHelper.AsyncInProgressException e) {
                    showError("Error launching purchase flow. Another async operation in progress.");
                    setUiEnabled(false);
                }
                selectedSku = "";
                monthlySku = "";
                pendingPurchase = "";
                dialog.dismiss();
            }
        });

        // The ad is shown only if already loaded. A new listener is then attached that replaces
        // any earlier listener on rewardedAd, and on completion it toasts and opens the server
        // list.
        hourButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                }

                rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem rewardItem) {

                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoCompleted() {


                            Toast.makeText(UIActivity.this,"Congratulations you got 1 free Premium Hour Access :)", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(UIActivity.this,MainActivity.class);
                            i.putExtra("sub", "subbed");

                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(new Intent(UIActivity.this, Servers.class));
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {

                    }

                    @Override
                    public void onRewardedVideoAdOpened() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {

                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {

                    }
                });
                dialog.dismiss();

            }
        });

        cancelButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    // Callback for when a purchase is finished
    BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult r, Purchase p) {
            Log.d(TAG, "Purchase finished: " + r + ", purchase: " + p);

            if(billingHelper == null) return;

            if (r.isFailure()) {
                showError("Error purchasing: " + r);
                setUiEnabled(false);
                return;
            }
            if (!verifyPurchase(p)) {
                showError("Error purchasing. Authenticity verification failed.");
                setUiEnabled(false);
                return;
            }

            Log.d(TAG, "Purchase successful.");

            if (p.getSku().equals("weekly1") || p.getSku().equals("weekly2") ) {

                showMessage("Thank you very much for subscribing :)");

                subscribed = true;
                autoRenewing = p.isAutoRenewing();
                currentSku = p.getSku();
                
                setUiEnabled(false);
            }

        }
    };

}
