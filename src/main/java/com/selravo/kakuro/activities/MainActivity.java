/*
 * Main screen of a Kakuro puzzle game: it hosts the GameFragment under a navigation drawer and
 * turns action bar and drawer choices into new games, solve, undo, dialogs or other activities.
 * When a puzzle is finished, onEnteredScore computes points and records achievements and best
 * results in an AccomplishmentsOutbox. pushAccomplishments then sends that outbox to Google Play
 * Games, but only while signed in, and clears each entry once sent. The outbox is loaded in
 * onResume and saved in onStop, so progress made while signed out is sent after a later sign-in.
 * In-app billing through IabHelper is started in onCreate; its inventory query and purchase
 * callbacks switch the banner and the remove-ads drawer item through a saved preference.
 * GameHelper is created lazily and set up in onCreate, before onStart connects it.
 */
package com.selravo.kakuro.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.GameHelper;
import com.selravo.kakuro.R;
import com.selravo.kakuro.billing.IabHelper;
import com.selravo.kakuro.billing.IabResult;
import com.selravo.kakuro.billing.Inventory;
import com.selravo.kakuro.billing.Purchase;
import com.selravo.kakuro.fragments.GameFragment;
import com.selravo.kakuro.model.Kakuro;
import com.selravo.kakuro.utils.AccomplishmentsOutbox;
import com.selravo.kakuro.utils.UtilInfos;
import com.selravo.kakuro.utils.Utils;
import com.selravo.kakuro.views.DividerItemDecoration;
import com.selravo.kakuro.views.MenuItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Receives drawer item clicks through onClick(View, int), sign-in results from GameHelper, and
 * score and play events from GameFragment.
 */
public class MainActivity extends AdActivity implements MenuItemAdapter.OnItemClickListener,
        GameHelper.GameHelperListener, GameFragment.Listener {

    /**
     * Bit flags that can be combined into mRequestedClients, which getGameHelper passes to the
     * GameHelper constructor; by default only CLIENT_GAMES is requested.
     */
    public static final int CLIENT_GAMES = 1;

    public static final int CLIENT_PLUS = 2;

    public static final int CLIENT_APPSTATE = 4;

    public static final int CLIENT_ALL = 15;

    /**
     * Request code given to launchPurchaseFlow; the purchase result comes back through
     * onActivityResult, where IabHelper gets the first chance to handle it.
     */
    public static final int RC_REQUEST = 10001;

    public static final String SCREEN_NAME = "Main";

    /**
     * Product id looked up in the owned inventory and bought by buyRemoveAdsProduct; both places
     * must use the same id.
     */
    public static final String SKU_REMOVE_ADS = "com.selravo.kakuro.version.noads";

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private String[] mMenuItems;
    private RecyclerView mDrawerList;
    private RelativeLayout signInBar;
    private SignInButton signInBtn;
    private Button signOutBtn;
    private TextView signMsg;

    private AccomplishmentsOutbox outbox;
    private IabHelper iabHelper;

    /**
     * Action bar items that onPrepareOptionsMenu hides while the drawer is open and shows again
     * when it closes.
     */
    private int[] idMenuItems = new int[]{R.id.action_new_game_6, R.id.action_new_game_7,
            R.id.action_new_game_8, R.id.action_new_game_9, R.id.action_new_game_10,
            R.id.action_new_game_12, R.id.action_new_game_14, R.id.action_new_game_16,
            R.id.action_solve, R.id.action_undo};

    /**
     * True shows the sign-in button and its explanation; false shows the sign-out button and the
     * signed-in message. It stays true until onSignInSucceeded runs.
     */
    private boolean showSignIn = true;

    private boolean drawerOpened = false;

    /**
     * Cached fragment. selectItem sets it when it creates the fragment; otherwise getGameFragment
     * fills it by tag lookup.
     */
    private GameFragment gameFragment;

    protected GameHelper mHelper;

    protected int mRequestedClients = CLIENT_GAMES;

    protected String mDebugTag = "MainActivity";
    protected boolean mDebugLog = false;

    protected final boolean ENABLE_DEBUG = true;

    protected final String TAG = "Kakuro";

    /**
     * RC_UNUSED is the request code for the Play Games achievements and leaderboards screens,
     * whose results are not read.
     */
    final int RC_RESOLVE = 5000, RC_UNUSED = 5001;

    private CharSequence mTitle;
    private CharSequence mDrawerTitle;

    public static final String PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";

    /**
     * Static, so it outlives a recreated activity within the same process. Keyed by toast text
     * resource id, it records which achievement toasts were already shown; pushAccomplishments
     * clears it after a push.
     */
    private static SparseBooleanArray DISPLAYED_LOCAL_ACHVTS = new SparseBooleanArray();

    public MainActivity() {
        super();
    }

    /**
     * The clients must be set before the first getGameHelper call, because the value is read only
     * when the helper is created.
     */
    public MainActivity(int requestedClients) {
        super();
        setRequestedClients(requestedClients);
    }

    protected void setRequestedClients(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    public boolean isDrawerOpened() {
        return drawerOpened;
    }

    /**
     * Creates the helper once with the requested clients and the debug flag in effect at that
     * moment; later flag changes reach it only through enableDebugLog.
     */
    public GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(this, mRequestedClients);
            mHelper.enableDebugLog(mDebugLog);
        }
        return mHelper;
    }

    /**
     * Created on first use; onDestroy disposes it and sets the field to null, so the listeners
     * below treat a null field as "activity gone" and ignore late results.
     */
    public IabHelper getIabHelper() {
        if (iabHelper == null) {
            iabHelper = new IabHelper(this, PUBLIC_KEY);
            iabHelper.enableDebugLogging(mDebugLog);
        }

        return this.iabHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps the screen awake while the game is visible; onPause clears the flag and onResume
        // adds it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        configureInterstitialAd();

        loadBillingData();

        // Setup is asynchronous. Only a successful setup goes on to query the inventory, and
        // mGotInventoryListener then decides whether ads are shown.
        getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    showAlert(getString(R.string.error_iap_title), getString(R.string.error_setup_iap));
                } else if (iabHelper != null) {
                    // Have we been disposed of in the meantime? If so, quit.
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    iabHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });

        // Whether GameHelper connects automatically follows the user's Play Games preference; this
        // must be set before setup, and setup must run before onStart calls
        // getGameHelper().onStart.
        getGameHelper().setConnectOnStart(Utils.getPreferenceValue(Utils.GOOGLE_PLAY_GAMES_INTEGRATION_KEY, Utils.GOOGLE_PLAY_GAMES_INTEGRATION_DEFAULT, this));
        getGameHelper().setup(this);

        // Both titles start as the activity title; the drawer toggle swaps between them on open
        // and close.
        mTitle = mDrawerTitle = getTitle();

        mMenuItems = getResources().getStringArray(R.array.menu_items_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (RecyclerView) findViewById(R.id.left_drawer);
        signInBar = (RelativeLayout) findViewById(R.id.sign_in_bar);

        signInBtn = (SignInButton) findViewById(R.id.sign_in_button);
        signInBtn.setOnClickListener(clickListener);

        signOutBtn = (Button) findViewById(R.id.sign_out_button);
        signOutBtn.setOnClickListener(clickListener);

        signMsg = (TextView) findViewById(R.id.sign_msg);

        mDrawerList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mDrawerList.setLayoutManager(layoutManager);
        mDrawerList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // Fills the drawer list, leaving out the remove-ads entry when the saved preference says
        // ads are already removed.
        manageDrawerMenuItem();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Opening the drawer stops the game timer and closing it restarts it, so time spent in the
        // drawer is not counted; invalidateOptionsMenu re-runs onPrepareOptionsMenu to hide or
        // show the game items.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                GameFragment gameFragment = getGameFragment();
                if (gameFragment != null) {
                    gameFragment.startTimer();
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                GameFragment gameFragment = getGameFragment();
                if (gameFragment != null) {
                    gameFragment.stopTimer();
                }
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // showSignIn is still true here, so the sign-in bar first shows the sign-in button until
        // GameHelper reports a result.
        updateUi();

        // The outbox starts empty here; onResume, which always follows onCreate, loads its saved
        // content with loadLocal.
        outbox = new AccomplishmentsOutbox(getString(R.string.app_code));

        // Only on first creation: after a recreation the FragmentManager restores the fragment,
        // and getGameFragment finds it by tag. Position -1 matches no drawer item, so selectItem
        // only creates the fragment.
        if (savedInstanceState == null) {
            selectItem(-1);
        }

        sendScreenView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whatever onStop saved, so pending achievements and best results survive leaving
        // the app.
        if (outbox != null) {
            outbox.loadLocal(this);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        manageInterstitialAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // signInBar is the view passed to every drawer open, close and query call, so it serves as
        // the drawer itself.
        if (mDrawerLayout != null && signInBar != null) {
            mDrawerLayout.closeDrawer(signInBar);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getGameHelper().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the outbox before GameHelper disconnects, keeping anything not yet pushed for the
        // next session.
        if (outbox != null) {
            outbox.saveLocal(this);
        }
        getGameHelper().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing releases the billing connection; setting the field to null afterwards makes
        // the inventory and purchase listeners skip any result that arrives later.
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        if (iabHelper != null) {
            // IabHelper handles its own purchase request code; any other result, such as a sign-in
            // resolution, is forwarded to GameHelper.
            if (!iabHelper.handleActivityResult(request, response, data)) {
                getGameHelper().onActivityResult(request, response, data);
            }
            super.onActivityResult(request, response, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Drawer state is read from signInBar, the drawer view, rather than from the drawerOpened
        // field.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(signInBar);

        for (int idMenuItem : idMenuItems) {
            MenuItem menuItem = menu.findItem(idMenuItem);
            if (menuItem != null) {
                menuItem.setVisible(!drawerOpen);
            }
        }

        // Undo is shown only while the drawer is closed and the fragment reports at least one
        // undo; before the fragment exists it stays hidden.
        if (!drawerOpen) {
            MenuItem undoItem = menu.findItem(R.id.action_undo);
            if (undoItem != null) {
                undoItem.setVisible((gameFragment != null && gameFragment.hasUndos()));
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The toggle consumes home button presses that open or close the drawer; any other item is
        // dispatched by id, and each new-game id maps to its grid size.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.action_undo:
                    undo();
                    break;
                case R.id.action_new_game_6:
                    newGame(6);
                    break;
                case R.id.action_new_game_7:
                    newGame(7);
                    break;
                case R.id.action_new_game_8:
                    newGame(8);
                    break;
                case R.id.action_new_game_9:
                    newGame(9);
                    break;
                case R.id.action_solve:
                    solve();
                    break;
                case R.id.action_new_game_10:
                    newGame(10);
                    break;
                case R.id.action_new_game_12:
                    newGame(12);
                    break;
                case R.id.action_new_game_14:
                    newGame(14);
                    break;
                case R.id.action_new_game_16:
                    newGame(16);
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return handled;
    }

    /**
     * The level is the grid size (6 to 16). It is saved as the default level before the puzzle is
     * generated; nothing happens while no fragment is found.
     */
    private void newGame(int level) {
        GameFragment gameFragment = getGameFragment();
        if (gameFragment != null) {
            Utils.setLevel(this, level);
            gameFragment.generateNewPuzzle(level);
        }
    }

    /**
     * Looks the fragment up by tag only when nothing is cached, so it can return null before the
     * fragment transaction has been committed.
     */
    private GameFragment getGameFragment() {
        if (gameFragment == null) {
            FragmentManager fragmentManager = getFragmentManager();
            gameFragment = (GameFragment) fragmentManager.findFragmentByTag(GameFragment.TAG);
        }

        return gameFragment;
    }

    private void solve() {
        GameFragment gameFragment = getGameFragment();
        if (gameFragment != null) {
            gameFragment.solve();
        }
    }

    private void undo() {
        GameFragment gameFragment = getGameFragment();
        if (gameFragment != null) {
            gameFragment.undo();
        }
    }

    public void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onClick(View view, int position) {
        selectItem(position);
    }

    /**
     * Position -1 creates the game fragment if none exists. Positions inside mMenuItems run the
     * action whose label matches, and any other position does nothing. Every path ends by closing
     * the drawer.
     */
    private void selectItem(int position) {
        Fragment fragment = null;
        String tag = null;

        if (position == -1 && gameFragment == null) {
            gameFragment = new GameFragment();
            fragment = gameFragment;
            tag = GameFragment.TAG;
        }

        // Items are matched by label rather than position because removeDrawerMenuItem can drop
        // the remove-ads entry and shift the later positions; each label must equal its string
        // resource exactly.
        if (mMenuItems != null && position < mMenuItems.length && position >= 0) {
            String lbl = mMenuItems[position];
            if (getString(R.string.item_leaderboards).equals(lbl)) {
                showLeaderboardsRequested();
            }
            else if (getString(R.string.item_achievements).equals(lbl)) {
                showAchievementsRequested();
            }
            else if (getString(R.string.item_records).equals(lbl)) {
                showLocalRecords();
            }
            else if(getString(R.string.item_remove_ads).equals(lbl)) {
                buyRemoveAdsProduct();
            }
            else if (getString(R.string.item_prefs).equals(lbl)) {
                Intent toSettings = new Intent(this, PreferencesActivity.class);
                startActivity(toSettings);
            }
            else if (getString(R.string.item_help).equals(lbl)) {
                Intent toHelp = new Intent(this, HelpActivity.class);
                startActivity(toHelp);
            }
            else if (getString(R.string.item_contact).equals(lbl)) {
                UtilInfos.contact(this);
                // Contact and rate only set one-shot flags and may show a toast; the unlock is
                // sent by the next pushAccomplishments call, after a score, a play or a sign-in.
                outbox.questionManAchvt = true;
                checkInfosAchievements();
            }
            else if (getString(R.string.item_rate).equals(lbl)) {
                UtilInfos.launchMarketLink(this, getString(R.string.app_package));
                outbox.goldmanAchvt = true;
                checkInfosAchievements();
            }
            else if (getString(R.string.item_about).equals(lbl)) {
                UtilInfos.showAbout(this);
            }
        }

        // Only the -1 path produces a fragment; the tag is what lets getGameFragment find it again
        // after a recreation.
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (tag != null) {
                ft.replace(R.id.content_frame, fragment, tag);
            }
            else {
                ft.replace(R.id.content_frame, fragment);
            }
            ft.commit();
        }

        mDrawerLayout.closeDrawer(signInBar);
    }

    /**
     * A sum above 0 means that direction has a clue. With both present, a dialog lists horizontal
     * at index 0 and vertical at index 1, and the choice opens that helper; with neither, nothing
     * is shown.
     */
    public void showHelper(final int vertical, final int nbBoxesV, final int horizontal, final int nbBoxesH) {
        final boolean isVertical = (vertical > 0);
        final boolean isHorizontal = (horizontal > 0);

        if (isVertical && isHorizontal) {
            new MaterialDialog.Builder(this)
                    .title(R.string.choose_helper)
                    .items(getString(R.string.horizontal), getString(R.string.vertical))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                            if (which == 1) { // Vertical
                                showVerticalHelper(vertical, nbBoxesV);
                            }
                            else {
                                showHorizontalHelper(horizontal, nbBoxesH);
                            }
                        }
                    }).show();
        }
        else if (isVertical) {
            showVerticalHelper(vertical, nbBoxesV);
        }
        else if (isHorizontal) {
            showHorizontalHelper(horizontal, nbBoxesH);
        }
    }

    /**
     * Builds a title such as 17, the "in" string, 2, the "cell" string plus "s" for a sum of 17
     * over 2 cells. A single cell can only hold the sum itself; longer runs ask Kakuro.helperFor
     * for the combinations, and a null list shows no dialog.
     */
    private void showVerticalHelper(int vertical, int nbBoxesV) {
        if (vertical != -1) {
            String title = "" + vertical + " " + getString(R.string.in) + " " + nbBoxesV
                    + " " + getString(R.string.cell) + (nbBoxesV > 1 ? "s" : "");
            List<String> helpList;

            if (nbBoxesV == 1) {
                helpList = Arrays.asList("" + vertical);
            }
            else {
                helpList = Kakuro.helperFor(vertical, nbBoxesV);
            }

            if (helpList != null) {
                String[] items = helpList.toArray(new String[helpList.size()]);
                new MaterialDialog.Builder(this)
                        .title(title)
                        .items(items)
                        .positiveText(android.R.string.ok)
                        .show();
            }
        }
    }

    /**
     * Same as showVerticalHelper but for the horizontal clue; -1 means no clue and shows nothing.
     */
    private void showHorizontalHelper(int horizontal, int nbBoxesH) {
        if (horizontal != -1) {
            String title = "" + horizontal + " " + getString(R.string.in) + " " + nbBoxesH
                    + " " + getString(R.string.cell) + (nbBoxesH > 1 ? "s" : "");
            List<String> helpList;

            if (nbBoxesH == 1) {
                helpList = Arrays.asList("" + horizontal);
            }
            else {
                helpList = Kakuro.helperFor(horizontal, nbBoxesH);
            }

            if (helpList != null) {
                String[] items = helpList.toArray(new String[helpList.size()]);
                new MaterialDialog.Builder(this)
                        .title(title)
                        .items(items)
                        .positiveText(android.R.string.ok)
                        .show();
            }
        }
    }

    /**
     * The message adds a new-best line only when manageLocalScore returns one. The positive button
     * starts a new game at the saved default level; the negative button grants 150 general points
     * and opens the share chooser.
     */
    public void displayWin(int size, long time, int moves) {
        String localScoreMsg = manageLocalScore(size, time, moves);
        String msg = getString(R.string.you_win_in) + " " + Utils.formatTime(time) + " " + getString(R.string.with)
                + " " + moves + " " + getString(R.string.moves) + "."
                + (localScoreMsg == null ? "" : ("\n" + localScoreMsg + "."));

        new MaterialDialog.Builder(MainActivity.this).title(R.string.congratulations)
                .content(msg + "\n\n" + getString(R.string.gain_sharing)).negativeText(R.string.share)
                .positiveText(R.string.new_game).callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();

                        newGame(Utils.defaultLevel(MainActivity.this));
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        manageGeneralScore(150);
                        shareResult(size, time, moves);
                    }
                }).show();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer state restored after onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    protected GoogleApiClient getApiClient() {
        return getGameHelper().getApiClient();
    }

    /**
     * Needs both network connectivity and a signed-in helper. It reads mHelper directly, so it
     * relies on onCreate having already created the helper through getGameHelper.
     */
    protected boolean isSignedIn() {
        return (Utils.isConnected(getApplicationContext()) && mHelper.isSignedIn());
    }

    protected void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    protected void signOut() {
        mHelper.signOut();
    }

    protected void showAlert(String message) {
        new MaterialDialog.Builder(MainActivity.this).content(message)
                .positiveText(android.R.string.ok).show();
    }

    protected void showAlert(String title, String message) {
        new MaterialDialog.Builder(MainActivity.this).title(title).content(message)
                .positiveText(android.R.string.ok).show();
    }

    /**
     * Stores the flag for helpers created later and forwards it to a GameHelper that already
     * exists; an IabHelper already created keeps its earlier setting.
     */
    protected void enableDebugLog(boolean enabled, String tag) {
        mDebugLog = enabled;
        mDebugTag = tag;
        if (mHelper != null) {
            mHelper.enableDebugLog(enabled, tag);
        }
    }

    protected String getInvitationId() {
        return mHelper.getInvitationId();
    }

    protected void reconnectClient() {
        getGameHelper().reconnectClient();
    }

    protected boolean hasSignInError() {
        return mHelper.hasSignInError();
    }

    protected GameHelper.SignInFailureReason getSignInError() {
        return mHelper.getSignInError();
    }

    /**
     * Opens the Play Games achievements screen when signed in; otherwise shows an alert instead.
     */
    public void showAchievementsRequested() {
        if (isSignedIn()) {
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
                    RC_UNUSED);
        }
        else {
            showAlert(getString(R.string.achievements_not_available));
        }
    }

    /**
     * Opens the Play Games list of all leaderboards when signed in; otherwise shows an alert.
     */
    public void showLeaderboardsRequested() {
        if (isSignedIn()) {
            startActivityForResult(
                    Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
        }
        else {
            showAlert(getString(R.string.leaderboards_not_available));
        }
    }

    @Override
    public void onEnteredScore(final int size, final long time, final int moves) {
        // Integer points with zero guards: for size 8, 40 moves and time 80000, pointsR = 400/40 =
        // 10, pointsT = 400000/80000 = 5 and pointsG = 240, giving 255 in total.
        int pointsR = moves > 0 ? (50 * size / moves) : 0, pointsT = time > 0 ? (int) (50000 * size / time) : 0, pointsG = (size * 30);

        manageGeneralScore(pointsR + pointsG + pointsT);

        // Achievements and best results go into the outbox before pushAccomplishments, so this
        // game's results are sent in the same push; the win dialog comes last.
        checkForAchievements(size, time, moves);

        updateLeaderboards(size, time, moves);

        pushAccomplishments();

        displayWin(size, time, moves);
    }

    /**
     * Each started game adds 1 to four incremental achievements and 10 points per level, for
     * example 90 points at level 9, then tries to push.
     */
    @Override
    public void onPlayed(int level) {
        outbox.incAchievement(R.string.achievement_punk, 1);
        outbox.incAchievement(R.string.achievement_rastaman, 1);
        outbox.incAchievement(R.string.achievement_rocker, 1);
        outbox.incAchievement(R.string.achievement_insomniac, 1);

        manageGeneralScore(10 * level);

        pushAccomplishments();
    }

    /**
     * Points are first stored locally through Utils.manageScore. When signed in, the player's
     * all-time public leaderboard score is loaded asynchronously; the stored local total plus that
     * score (if positive) is submitted, and the stored total is reset to its default.
     */
    private void manageGeneralScore(final int score) {
        Utils.manageScore(this, score);

        if (isSignedIn()) {
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getApiClient(),
                    getString(R.string.leaderboard_general_score),
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(
                    new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

                        @Override
                        public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
                            // A failed or missing load returns early and leaves the stored total
                            // untouched, so it is added in a later call.
                            if (scoreResult == null || GamesStatusCodes.STATUS_OK != scoreResult.getStatus().getStatusCode()) {
                                return;
                            }
                            long actualScore = 0;

                            // With no score entry yet, actualScore stays 0 and the submission is
                            // just the stored local total.
                            if (isScoreResultValid(scoreResult)) {
                                actualScore = scoreResult.getScore().getRawScore();
                            }

                            long newScore = Utils.getLong(MainActivity.this,
                                    Utils.GENERAL_SCORE, Utils.DEFAULT_GENERAL_SCORE);
                            if (actualScore > 0) {
                                newScore += actualScore;
                            }

                            Games.Leaderboards.submitScore(getApiClient(),
                                    getString(R.string.leaderboard_general_score), newScore);

                            Utils.saveLong(MainActivity.this, Utils.GENERAL_SCORE, Utils.DEFAULT_GENERAL_SCORE);
                        }
                    });
        }
    }

    private boolean isScoreResultValid(final Leaderboards.LoadPlayerScoreResult scoreResult) {
        return scoreResult != null && GamesStatusCodes.STATUS_OK == scoreResult.getStatus().getStatusCode()
                && scoreResult.getScore() != null;
    }

    /**
     * Utils.manageBestTimes reports whether this time is a new best for the size. Only then is a
     * message built by filling the #size# and #time# placeholders; otherwise null tells displayWin
     * to skip the line.
     */
    private String manageLocalScore(int level, long time, int moves) {
        String msg = null;

        boolean bestTime = Utils.manageBestTimes(getApplicationContext(), level, time);
        if (bestTime) {
            msg = getString(R.string.new_local_best).replace("#size#", level + "")
                    .replace("#time#", Utils.formatTime(time));
        }

        return msg;
    }

    /**
     * Each supported size sets one completion flag plus a moves flag and a time flag; for example
     * size 6 needs at most 20 moves and time of at most 20000. Sizes outside the list get only the
     * ten incremental achievements at the end, each raised by 1 per solved puzzle.
     */
    private void checkForAchievements(int size, long time, int moves) {
        if (size == 6) {
            outbox.geekAchvt = true;
            achievementToast(R.string.achievement_geek_toast_text);

            if (moves <= 20) {
                outbox.mistertAchvt = true;
                achievementToast(R.string.achievement_mister_t_toast_text);
            }

            if (time <= 20000) {
                outbox.sergentAchvt = true;
                achievementToast(R.string.achievement_sergent_toast_text);
            }
        }

        if (size == 7) {
            outbox.studentAchvt = true;
            achievementToast(R.string.achievement_student_toast_text);

            if (moves <= 35) {
                outbox.mustacheAchvt = true;
                achievementToast(R.string.achievement_mustache_toast_text);
            }

            if (time <= 30000) {
                outbox.pirateAchvt = true;
                achievementToast(R.string.achievement_pirate_toast_text);
            }
        }

        if (size == 8) {
            outbox.happyAchvt = true;
            achievementToast(R.string.achievement_happy_toast_text);

            if (moves <= 50) {
                outbox.soldierAchvt = true;
                achievementToast(R.string.achievement_soldier_toast_text);
            }

            if (time <= 40000) {
                outbox.incredibleAchvt = true;
                achievementToast(R.string.achievement_incredible_toast_text);
            }
        }

        if (size == 9) {
            outbox.coolDudeAchvt = true;
            achievementToast(R.string.achievement_cool_dude_toast_text);

            if (moves <= 70) {
                outbox.jackSparrowAchvt = true;
                achievementToast(R.string.achievement_jack_sparrow_toast_text);
            }

            if (time <= 60000) {
                outbox.crazyAchvt = true;
                achievementToast(R.string.achievement_crazy_toast_text);
            }
        }

        if (size == 10) {
            outbox.classyAchvt = true;
            achievementToast(R.string.achievement_classy_toast_text);

            if (moves <= 100) {
                outbox.avatarAchvt = true;
                achievementToast(R.string.achievement_avatar_toast_text);
            }

            if (time <= 80000) {
                outbox.ironManAchvt = true;
                achievementToast(R.string.achievement_iron_man_toast_text);
            }
        }

        if (size == 12) {
            outbox.engineerAchvt = true;
            achievementToast(R.string.achievement_engineer_toast_text);

            if (moves <= 120) {
                outbox.zorroAchvt = true;
                achievementToast(R.string.achievement_zorro_toast_text);
            }

            if (time <= 200000) {
                outbox.spockAchvt = true;
                achievementToast(R.string.achievement_spock_toast_text);
            }
        }

        if (size == 14) {
            outbox.tenaciousAchvt = true;
            achievementToast(R.string.achievement_tenacious_toast_text);

            if (moves <= 140) {
                outbox.zombieAchvt = true;
                achievementToast(R.string.achievement_zombie_toast_text);
            }

            if (time <= 300000) {
                outbox.ninjaAchvt = true;
                achievementToast(R.string.achievement_ninja_toast_text);
            }
        }

        if (size == 16) {
            outbox.rockStarAchvt = true;
            achievementToast(R.string.achievement_rock_star_toast_text);

            if (moves <= 160) {
                outbox.robocopAchvt = true;
                achievementToast(R.string.achievement_robocop_toast_text);
            }

            if (time <= 400000) {
                outbox.psychoticAchvt = true;
                achievementToast(R.string.achievement_psychotic_toast_text);
            }
        }

        // Other achievements

        outbox.incAchievement(R.string.achievement_finger_in_the_nose, 1);
        outbox.incAchievement(R.string.achievement_lover, 1);
        outbox.incAchievement(R.string.achievement_inspector, 1);
        outbox.incAchievement(R.string.achievement_commandant, 1);
        outbox.incAchievement(R.string.achievement_determinated, 1);

        outbox.incAchievement(R.string.achievement_robin, 1);
        outbox.incAchievement(R.string.achievement_batman, 1);
        outbox.incAchievement(R.string.achievement_spiderman, 1);
        outbox.incAchievement(R.string.achievement_alien, 1);
        outbox.incAchievement(R.string.achievement_radioactive, 1);
    }

    /**
     * A toast is shown only when signed out and only once per text id until the next successful
     * push clears DISPLAYED_LOCAL_ACHVTS.
     */
    private void achievementToast(Integer achievementId) {
        // If the game is being played with automatic Google Play Games
        // achievements
        // unlocking, do nothing.

        boolean displayed = false;

        if (DISPLAYED_LOCAL_ACHVTS != null) {
            displayed = DISPLAYED_LOCAL_ACHVTS.get(achievementId, false);
        }

        if (isSignedIn() || displayed) {
            return;
        }

        Toast.makeText(
                this,
                getString(R.string.achievement) + ": " + getString(achievementId),
                Toast.LENGTH_LONG).show();

        if (DISPLAYED_LOCAL_ACHVTS != null) {
            DISPLAYED_LOCAL_ACHVTS.put(achievementId, true);
        }
    }

    /**
     * Does nothing while signed out, so the outbox keeps everything for later. Otherwise each set
     * flag is unlocked and cleared, pending increments are sent, and each best result differing
     * from its MAX_VALUE sentinel is submitted and reset.
     */
    private void pushAccomplishments() {
        if (!isSignedIn()) {
            return;
        }

        if (outbox.goldmanAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_gold_man));
            outbox.goldmanAchvt = false;
        }

        if (outbox.questionManAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_question_man));
            outbox.questionManAchvt = false;
        }

        if (outbox.geekAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_geek));
            outbox.geekAchvt = false;
        }

        if (outbox.studentAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_student));
            outbox.studentAchvt = false;
        }

        if (outbox.happyAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_happy));
            outbox.happyAchvt = false;
        }

        if (outbox.coolDudeAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_cool_dude));
            outbox.coolDudeAchvt = false;
        }

        if (outbox.classyAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_classy));
            outbox.classyAchvt = false;
        }

        if (outbox.engineerAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_engineer));
            outbox.engineerAchvt = false;
        }

        if (outbox.tenaciousAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_tenacious));
            outbox.tenaciousAchvt = false;
        }

        if (outbox.rockStarAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_rock_star));
            outbox.rockStarAchvt = false;
        }

        if (outbox.mistertAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_mister_t));
            outbox.mistertAchvt = false;
        }

        if (outbox.mustacheAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_mustache));
            outbox.mustacheAchvt = false;
        }

        if (outbox.soldierAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_soldier));
            outbox.soldierAchvt = false;
        }

        if (outbox.jackSparrowAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_jack_sparrow));
            outbox.jackSparrowAchvt = false;
        }

        if (outbox.avatarAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_avatar));
            outbox.avatarAchvt = false;
        }

        if (outbox.zorroAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_zorro));
            outbox.zorroAchvt = false;
        }

        if (outbox.zombieAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_zombie));
            outbox.zombieAchvt = false;
        }

        if (outbox.robocopAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_robocop));
            outbox.robocopAchvt = false;
        }

        if (outbox.sergentAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_sergent));
            outbox.sergentAchvt = false;
        }

        if (outbox.pirateAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_pirate));
            outbox.pirateAchvt = false;
        }

        if (outbox.incredibleAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_incredible));
            outbox.incredibleAchvt = false;
        }

        if (outbox.crazyAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_crazy));
            outbox.crazyAchvt = false;
        }

        if (outbox.ironManAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_iron_man));
            outbox.ironManAchvt = false;
        }

        if (outbox.spockAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_spock));
            outbox.spockAchvt = false;
        }

        if (outbox.ninjaAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_ninja));
            outbox.ninjaAchvt = false;
        }

        if (outbox.psychoticAchvt) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_psychotic));
            outbox.psychoticAchvt = false;
        }

        // Only positive counts are sent, but the map is cleared below in every case, so a zero or
        // negative entry is dropped without being sent.
        for (Map.Entry<Integer, Integer> achievement : outbox.mapAchievements
                .entrySet()) {
            int value = achievement.getValue();
            if (value > 0) {
                Games.Achievements.increment(getApiClient(),
                        getString(achievement.getKey()), value);
            }
        }

        outbox.mapAchievements.clear();

        // Leaderboards
        if (outbox.level6Time != Long.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_time_for_6x6), outbox.level6Time);
            outbox.level6Time = Long.MAX_VALUE;
        }

        if (outbox.level7Time != Long.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_time_for_7x7), outbox.level7Time);
            outbox.level7Time = Long.MAX_VALUE;
        }

        if (outbox.level8Time != Long.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_time_for_8x8), outbox.level8Time);
            outbox.level8Time = Long.MAX_VALUE;
        }

        if (outbox.level9Time != Long.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_time_for_9x9), outbox.level9Time);
            outbox.level9Time = Long.MAX_VALUE;
        }

        if (outbox.level10Time != Long.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_time_for_10x10), outbox.level10Time);
            outbox.level10Time = Long.MAX_VALUE;
        }

        if (outbox.level12Time != Long.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_time_for_12x12), outbox.level12Time);
            outbox.level12Time = Long.MAX_VALUE;
        }

        if (outbox.level14Time != Long.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_time_for_14x14), outbox.level14Time);
            outbox.level14Time = Long.MAX_VALUE;
        }

        if (outbox.level16Time != Long.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_time_for_16x16), outbox.level16Time);
            outbox.level16Time = Long.MAX_VALUE;
        }

        // Integer.MAX_VALUE plays the same "nothing pending" role for move counts.
        if (outbox.move6 != Integer.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_moves_for_6x6), outbox.move6);
            outbox.move6 = Integer.MAX_VALUE;
        }

        if (outbox.move7 != Integer.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_moves_for_7x7), outbox.move7);
            outbox.move7 = Integer.MAX_VALUE;
        }

        if (outbox.move8 != Integer.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_moves_for_8x8), outbox.move8);
            outbox.move8 = Integer.MAX_VALUE;
        }

        if (outbox.move9 != Integer.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_moves_for_9x9), outbox.move9);
            outbox.move9 = Integer.MAX_VALUE;
        }

        if (outbox.move10 != Integer.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_moves_for_10x10), outbox.move10);
            outbox.move10 = Integer.MAX_VALUE;
        }

        if (outbox.move12 != Integer.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_moves_for_12x12), outbox.move12);
            outbox.move12 = Integer.MAX_VALUE;
        }

        if (outbox.move14 != Integer.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_moves_for_14x14), outbox.move14);
            outbox.move14 = Integer.MAX_VALUE;
        }

        if (outbox.move16 != Integer.MAX_VALUE) {
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_moves_for_16x16), outbox.move16);
            outbox.move16 = Integer.MAX_VALUE;
        }

        // Persists the cleared outbox at once, so a crash before onStop cannot resend what was
        // just pushed.
        outbox.saveLocal(this);

        // Forgetting the shown toasts lets an achievement earned again while signed out show its
        // toast again.
        if (DISPLAYED_LOCAL_ACHVTS != null) {
            DISPLAYED_LOCAL_ACHVTS.clear();
        }
    }

    /**
     * Shows toasts for the contact and rate flags that are still pending; achievementToast itself
     * skips them when signed in or already shown.
     */
    private void checkInfosAchievements() {
        if (outbox.goldmanAchvt) {
            achievementToast(R.string.achievement_gold_man_toast_text);
        }

        if (outbox.questionManAchvt) {
            achievementToast(R.string.achievement_question_man_toast_text);
        }
    }

    /**
     * Keeps only the smallest pending time and move count per size. Because the sentinel is
     * MAX_VALUE, the first result always wins; for example, a pending 9x9 time of 70000 is
     * replaced by 65000 but kept against 72000.
     */
    private void updateLeaderboards(final int size, final long time, final int moves) {
        // times
        if (size == 6 && outbox.level6Time > time) {
            outbox.level6Time = time;
        }
        else if (size == 7 && outbox.level7Time > time) {
            outbox.level7Time = time;
        }
        else if (size == 8 && outbox.level8Time > time) {
            outbox.level8Time = time;
        }
        else if (size == 9 && outbox.level9Time > time) {
            outbox.level9Time = time;
        }
        else if (size == 10 && outbox.level10Time > time) {
            outbox.level10Time = time;
        }
        else if (size == 12 && outbox.level12Time > time) {
            outbox.level12Time = time;
        }
        else if (size == 14 && outbox.level14Time > time) {
            outbox.level14Time = time;
        }
        else if (size == 16 && outbox.level16Time > time) {
            outbox.level16Time = time;
        }

        // moves
        if (size == 6 && outbox.move6 > moves) {
            outbox.move6 = moves;
        }
        else if (size == 7 && outbox.move7 > moves) {
            outbox.move7 = moves;
        }
        else if (size == 8 && outbox.move8 > moves) {
            outbox.move8 = moves;
        }
        else if (size == 9 && outbox.move9 > moves) {
            outbox.move9 = moves;
        }
        else if (size == 10 && outbox.move10 > moves) {
            outbox.move10 = moves;
        }
        else if (size == 12 && outbox.move12 > moves) {
            outbox.move12 = moves;
        }
        else if (size == 14 && outbox.move14 > moves) {
            outbox.move14 = moves;
        }
        else if (size == 16 && outbox.move16 > moves) {
            outbox.move16 = moves;
        }
    }

    /**
     * Sign in failed ! Do we display the login button ?
     */
    @Override
    public void onSignInFailed() {
        showSignIn = true;
        updateUi();
    }

    /**
     * Sign in succeed ! Hide login button and sync AchievementsOutbox with
     * Google Play Games
     */
    @Override
    public void onSignInSucceeded() {
        showSignIn = false;
        // The current player can be null, in which case "???" is shown as the name.
        final Player p = Games.Players.getCurrentPlayer(getApiClient());

        String displayName;
        if (p == null) {
            displayName = "???";
        }
        else {
            displayName = p.getDisplayName();
        }

        updateUi(displayName);

        // Pushes and shows the upload toast only when the outbox holds something pending from
        // while signed out.
        if (!outbox.isEmpty()) {
            pushAccomplishments();
            Toast.makeText(
                    this,
                    getString(R.string.your_progress_will_be_uploaded),
                    Toast.LENGTH_LONG).show();
        }
    }


    public void onSignInButtonClicked() {
        beginUserInitiatedSignIn();
    }


    public void onSignOutButtonClicked() {
        signOut();
        // The UI switches back to the sign-in state at once, without waiting for any callback from
        // GameHelper.
        showSignIn = true;
        updateUi();
    }

    private void updateUi() {
        updateUi(null);
    }

    /**
     * When signed in, #username# becomes the "user_as" string plus the name, or is removed when no
     * name is given, as with the no-argument updateUi.
     */
    private void updateUi(String displayName) {
        String msg = getString(R.string.sign_in_why);
        if (!showSignIn) {
            msg = getString(R.string.you_are_signed_in);
            msg = msg.replace("#username#", (displayName != null ? (getString(R.string.user_as) + " " + displayName) : ""));
        }

        signMsg.setText(msg);
        signInBtn.setVisibility(showSignIn ? View.VISIBLE : View.GONE);
        signOutBtn.setVisibility(showSignIn ? View.GONE : View.VISIBLE);
    }

    private void shareResult(int size, long time, int moves) {
        String msg = getString(R.string.i_win_in) + " "
                + Utils.formatTime(time) + " " + getString(R.string.with)
                + " " + moves + " " + getString(R.string.moves) + " "
                + getString(R.string.a_game_of) + " " + size + "."
                + getString(R.string.try_beat_me);

        // Shares the result as plain text through a chooser, so the user picks the target app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void showLocalRecords() {
        // records[i] is labelled with Utils.GAME_LABELS[i], so both arrays must list sizes in the
        // same order and GAME_LABELS must be at least as long; a null or empty result shows no
        // dialog.
        String[] records = Utils.getBestTimes(this);

        if (records != null && records.length > 0) {
            String[] items = new String[records.length];
            for (int i = 0; i < records.length; i++) {
                String lbl = getString(Utils.GAME_LABELS[i]);
                items[i] = lbl + " :   " + records[i];
            }

            new MaterialDialog.Builder(this).title(R.string.records)
                    .items(items).positiveText(android.R.string.ok).show();
        }
    }

    /**
     * A field initializer, so it already exists when onCreate attaches it to both sign-in bar
     * buttons; a click on any other view is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sign_out_button:
                    onSignOutButtonClicked();
                    break;
                case R.id.sign_in_button:
                    onSignInButtonClicked();
                    break;
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A null helper means the activity was destroyed after the query started, so the
            // result is ignored.
            if (iabHelper != null) {
                if (result.isFailure()) {
                    showAlert(getString(R.string.error_iap_title), getString(R.string.error_query_inventory));
                } else {
                    // does the user have the premium upgrade?
                    Purchase buyPurchase = inventory.getPurchase(SKU_REMOVE_ADS);

                    // An owned and accepted purchase removes ads; otherwise the banner is shown
                    // and any wait screen is cleared.
                    if (buyPurchase != null && verifyDeveloperPayload(buyPurchase)) {
                        manageRemoveAdsPurchase(true);
                    } else {
                        manageRemoveAdsPurchase(false);
                        setWaitScreen(false);
                    }
                }
            }
        }
    };

    /**
     * Blocks a second purchase flow while one is pending; the purchase listener resets it.
     */
    private boolean purchaseFlowLaunched = false;

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Reset before any other check so a new purchase can be started whatever the outcome.
            purchaseFlowLaunched = false;

            if (iabHelper != null) {
                if (result.isFailure()) {
                    showAlert(getString(R.string.error_iap_title), getString(R.string.error_purchasing));
                    setWaitScreen(false);
                } else if (!verifyDeveloperPayload(purchase)) {
                    showAlert(getString(R.string.error_iap_title), getString(R.string.error_purchasing_authentication));
                    setWaitScreen(false);
                } else {
                    // Clears the wait screen, then stores the purchase and removes the ads before
                    // the confirmation alert is shown.
                    setWaitScreen(false);
                    manageRemoveAdsPurchase(true);
                    String msg = getString(R.string.remove_ads_msg);
                    showAlert(getString(R.string.remove_ads_title), msg);
                }
            }
        }
    };

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * The SHOW_KAKURO preference is true while ads are shown, so the remove-ads entry is kept only
     * in that case.
     */
    private void manageDrawerMenuItem() {
        boolean showBanner = Utils.getPreferenceValue(Utils.SHOW_KAKURO_KEY, Utils.SHOW_KAKURO_DEFAULT, this);
        if (!showBanner) {
            removeDrawerMenuItem(mMenuItems, getString(R.string.item_remove_ads));
        } else {
            mDrawerList.setAdapter(new MenuItemAdapter(mMenuItems, this));
        }
    }

    /**
     * Builds a copy without every entry equal to the given label and installs a new adapter. With
     * a null or empty array or a null label, the current list and adapter stay as they are.
     */
    private void removeDrawerMenuItem(String[] drawerItems, String itemToRemove) {
        String[] newItems = null;

        if (drawerItems != null && drawerItems.length > 0 && itemToRemove != null) {
            ArrayList<String> tmp = new ArrayList<String>(drawerItems.length);
            for (String s : drawerItems) {
                if (!itemToRemove.equals(s)) {
                    tmp.add(s);
                }
            }

            newItems = tmp.toArray(new String[tmp.size()]);
        }

        if (newItems != null) {
            mMenuItems = newItems;
            mDrawerList.setAdapter(new MenuItemAdapter(mMenuItems, this));
        }
    }

    /**
     * Banner changes go to the fragment, which owns the ad view, and do nothing while no fragment
     * is found.
     */
    private void hideBanner() {
        GameFragment gameFragment = getGameFragment();
        if (gameFragment != null) {
            gameFragment.hideBanner();
        }
    }

    private void showBanner() {
        GameFragment gameFragment = getGameFragment();
        if (gameFragment != null) {
            gameFragment.showBanner();
        }
    }

    private void buyRemoveAdsProduct() { // Premium upgrade
        // Runs only with network access and no flow already pending; the wait screen stays up
        // until mPurchaseFinishedListener clears it.
        if (Utils.isConnected(this) && !purchaseFlowLaunched) {
            setWaitScreen(true);
            String payload = "";
            purchaseFlowLaunched = true;
            iabHelper.launchPurchaseFlow(this, SKU_REMOVE_ADS, RC_REQUEST, mPurchaseFinishedListener, payload);
        }
    }

    private void loadBillingData() {
    }

    /**
     * Saves the inverse as the SHOW_KAKURO preference, which manageDrawerMenuItem reads on the
     * next onCreate. Removing ads also hides the banner and drops the drawer entry at once;
     * otherwise the banner is shown.
     */
    private void manageRemoveAdsPurchase(boolean removeAds) {
        Utils.savePreference(this, Utils.SHOW_KAKURO_KEY, !removeAds);

        if (removeAds) {
            hideBanner();
            removeDrawerMenuItem(mMenuItems, getString(R.string.item_remove_ads));
        } else {
            showBanner();
        }
    }

    /** Accepts every purchase; the developer payload is read but not checked. */
    public boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true;
    }

    /**
     * Forwards to GameFragment's own wait(boolean), which the purchase flow uses to show or clear
     * a wait state; nothing happens while no fragment is found.
     */
    public void setWaitScreen(boolean set) {
        GameFragment gameFragment = getGameFragment();
        if (gameFragment != null) {
            gameFragment.wait(set);
        }
    }
}
