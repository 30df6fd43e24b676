/*
 * End-to-end tests of the main screen, each starting the app fresh through AppTestBase and playing
 * it through taps, menus, the drawer and dialogs. They check the puzzle grid, digit entry and
 * undo, winning with its scores and achievements, the clue helper, settings read back on return,
 * saving and restoring a game, the drawer's actions, Play Games sign-in, ad removal, the
 * interstitial count and the analytics screen hit. Several tests pause, stop and restart the
 * controller to drive the lifecycle steps where the app saves or reloads.
 */
package com.selravo.kakuro.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.selravo.kakuro.AppTestBase;
import com.selravo.kakuro.R;
import com.selravo.kakuro.billing.IabHelper;
import com.selravo.kakuro.model.BlackCell;
import com.selravo.kakuro.model.Kakuro;
import com.selravo.kakuro.model.Key;
import com.selravo.kakuro.model.WhiteCell;
import com.selravo.kakuro.utils.AccomplishmentsOutbox;
import com.selravo.kakuro.utils.KakuroAnalytics;
import com.selravo.kakuro.utils.StoreUtils;
import com.selravo.kakuro.utils.UtilAds;
import com.selravo.kakuro.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

public class MainActivityTest extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch();
        // After launch's 300 ms plus this second the clock in the title reads one second.
        idle(1000);

        assertEquals("Kakuro  -  00:01", activity.getSupportActionBar().getTitle().toString());
        assertEquals(8, game().getKakuro().size);
        // Every one of the 64 cells of the default 8 x 8 grid is either a white or a black cell.
        assertEquals(8 * 8, grid().getWhiteCells().size() + grid().getBlackCells().size());
        View decor = activity.getWindow().getDecorView();
        // The whole window is rendered to a bitmap and written as target/start.png.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void newGameFromTheMenu() throws Exception {
        launch();
        menu(R.id.action_new_game_12);

        assertEquals(12, game().getKakuro().size);
        // Choosing a size from the menu also stores it as the default level.
        assertEquals(12, Utils.defaultLevel(activity));
    }

    @Test
    public void enterDigitsAndPencilMarks() throws Exception {
        launch();
        WhiteCell cell = playable().get(0);
        tapCell(cell.x, cell.y);
        tapKey(3);
        tapKey(5);
        assertEquals(Arrays.asList("3", "5"), cell.vals);
        // Tapping a digit the cell already holds takes it out again, so 3 then 5 then 3 leaves
        // only "5".
        tapKey(3);
        assertEquals(Collections.singletonList("5"), cell.vals);
        tapKey(Key.ERASER);
        assertTrue(cell.vals.isEmpty());
        // The two digits, the removal and the eraser count as four moves.
        assertEquals(4, grid().getMoves());

        // A second tap on the selected cell leaves the keypad without a target, so 7 changes
        // nothing and the move count stays 4.
        tapCell(cell.x, cell.y);
        tapKey(7);
        assertTrue(cell.vals.isEmpty());
        assertEquals(4, grid().getMoves());
    }

    @Test
    public void undoTheLastEntry() throws Exception {
        launch();
        // Undo is only shown in the action bar while there is something to undo.
        assertFalse(showsInActionBar("Undo"));
        WhiteCell cell = playable().get(0);
        tapCell(cell.x, cell.y);
        tapKey(4);
        assertTrue(showsInActionBar("Undo"));

        menu(R.id.action_undo);
        assertTrue(cell.vals.isEmpty());
        assertFalse(showsInActionBar("Undo"));

        tapCell(cell.x, cell.y);
        tapKey(4);
        // Starting a new game drops the undo history, so the later undo leaves the move count at
        // 0.
        menu(R.id.action_new_game_8);
        assertFalse(showsInActionBar("Undo"));
        menu(R.id.action_undo);
        assertEquals(0, grid().getMoves());
    }

    @Test
    public void solveFillsTheGridAndStopsTheClock() throws Exception {
        launch();
        menu(R.id.action_solve);

        for (WhiteCell cell : playable()) {
            // Each playable cell must hold exactly its solution digit.
            assertEquals(solution()[cell.y][cell.x], cell.simpleVal());
        }
        assertTrue(game().getKakuro().done);
        CharSequence title = activity.getSupportActionBar().getTitle();
        idle(2000);
        // The title is unchanged two seconds later, so the clock stopped when the grid was solved.
        assertEquals(title, activity.getSupportActionBar().getTitle());
    }

    @Test
    public void winningKeepsTheScoreAndOffersNewGameAndShare() throws Exception {
        launch();
        menu(R.id.action_new_game_6);
        // The 6 x 6 grid is filled except its last playable cell, which keeps the game unfinished
        // while the score is read.
        fillSolution(true);
        long score = Utils.getLong(activity, Utils.GENERAL_SCORE, 0);
        assertFalse(game().getKakuro().done);
        fillSolutionOfLastCell();

        assertTrue(game().getKakuro().done);
        assertTrue(dialogText().startsWith("Congratulations!|You solved it in"));
        // The first win at a size is always a new best time for it, since no time was stored
        // before.
        assertTrue(dialogText().contains("New best time for 6 x 6"));
        assertFalse(Utils.getBestTimes(activity)[0].equals(activity.getString(R.string.not_available)));
        assertTrue(Utils.getLong(activity, Utils.GENERAL_SCORE, 0) > score);
        assertTrue(ShadowToast.showedToast("Achievement: " + activity.getString(R.string.achievement_geek_toast_text)));

        // The negative button opens a chooser whose wrapped intent carries the share text.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I solved a Kakuro in"));

        // Stopping the activity saves the achievement outbox, which is then read back from local
        // storage to show the geek achievement and a 6 x 6 time were kept.
        controller.pause().stop();
        AccomplishmentsOutbox outbox = new AccomplishmentsOutbox(activity.getString(R.string.app_code));
        outbox.loadLocal(activity);
        assertTrue(outbox.geekAchvt);
        assertTrue(outbox.level6Time < Long.MAX_VALUE);
    }

    @Test
    public void clueHelperListsTheSetsOfTheChosenSum() throws Exception {
        launch();
        BlackCell both = null;
        // New 8 x 8 puzzles are drawn until one has a clue with both a down and an across sum; the
        // last such clue found is kept.
        while (both == null) {
            menu(R.id.action_new_game_8);
            for (BlackCell cell : grid().getBlackCells()) {
                if (solution()[cell.y][cell.x].matches("\\d+\\\\\\d+")) {
                    both = cell;
                }
            }
        }
        String[] clue = solution()[both.y][both.x].split("\\\\");
        int down = 0;
        // The down run is counted as the single-digit solution cells directly below the clue.
        while (both.y + down + 1 < 8 && solution()[both.y + down + 1][both.x].matches("\\d")) {
            down++;
        }

        // Tapping a clue with two sums first asks which one; item 1 is "Down".
        tapCell(both.x, both.y);
        assertEquals(Arrays.asList("Across", "Down"), dialogItems());
        chooseDialogItem(1);
        // For a clue "16\9" over a run of 2 cells the title is "16 in 2 cells" and the items are
        // helperFor(16, 2), that is "7 + 9".
        assertEquals(clue[0] + " in " + down + " cells", dialog().getTitleView().getText().toString());
        assertEquals(Kakuro.helperFor(Integer.parseInt(clue[0]), down), dialogItems());
    }

    @Test
    public void settingsShowOnTheGridOnReturn() throws Exception {
        launch();
        drawerItem(R.string.item_prefs);
        Intent toSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), toSettings.getComponent().getClassName());
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, toSettings).setup().get();
        // The main activity is stopped while the settings screen is in front, as it would be on a
        // device.
        controller.pause().stop();
        for (String key : new String[]{"dynamic_clues", "repeated_digits", "show_constraints"}) {
            CheckBoxPreference preference = (CheckBoxPreference) settings.findPreference(key);
            // Each checkbox is toggled by clicking its row at the preference's order, then checked
            // as stored true.
            settings.getListView().performItemClick(null, preference.getOrder(), preference.getOrder());
            assertTrue(key, Utils.getPreferenceValue(key, false, activity));
        }
        settings.finish();
        // Coming back to the main screen is what makes it read the new settings.
        controller.restart().resume();
        idle(10);

        BlackCell clue = null;
        for (BlackCell cell : grid().getBlackCells()) {
            // The first clue with a down sum is used; the generator keeps every run at two cells
            // or more, so both cells below it are white.
            if (solution()[cell.y][cell.x].matches("\\d+\\\\.*") && clue == null) {
                clue = cell;
            }
        }
        int total = Integer.parseInt(solution()[clue.y][clue.x].split("\\\\")[0]);
        WhiteCell first = grid().getWhiteCellAt(clue.x, clue.y + 1);
        WhiteCell second = grid().getWhiteCellAt(clue.x, clue.y + 2);
        tapCell(second.x, second.y);
        // Entering 2 in both cells gives a repeated digit and leaves total minus 4 for the clue's
        // dynamic value.
        tapKey(2);
        tapCell(first.x, first.y);
        tapKey(2);
        // The grid is drawn once onto an off-screen bitmap before its flags and dynamic value are
        // checked.
        grid().draw(new Canvas(Bitmap.createBitmap(grid().getWidth(), grid().getHeight(), Bitmap.Config.ARGB_8888)));

        assertEquals(String.valueOf(total - 4), clue.dynamicValueV);
        assertTrue(first.hasRepeated && second.hasRepeated);
        assertTrue(first.hasConstraint && second.hasConstraint);
    }

    @Test
    public void leavingSavesTheGameAndComingBackRestoresIt() throws Exception {
        launch();
        WhiteCell cell = playable().get(0);
        tapCell(cell.x, cell.y);
        tapKey(6);
        // The clock runs while the player waits; with launch's idle it passes two seconds by the
        // time the game is restored.
        idle(1500);
        String[][] puzzle = solution();

        controller.pause().stop();
        // An unfinished game is stored when the activity stops.
        assertEquals(1, StoreUtils.nbStoredGrids(activity));
        controller.restart().resume();
        idle(600);

        assertArrayEquals(puzzle, solution());
        assertEquals(Collections.singletonList("6"), grid().getWhiteCellAt(cell.x, cell.y).vals);
        assertEquals(1, grid().getMoves());
        // The restored clock carries on from the stored time, so the title shows two seconds.
        assertEquals("Kakuro  -  00:02", activity.getSupportActionBar().getTitle().toString());

        menu(R.id.action_solve);
        controller.pause().stop();
        // A solved game is not stored, so coming back starts a new, unfinished puzzle.
        assertEquals(0, StoreUtils.nbStoredGrids(activity));
        controller.restart().resume();
        assertFalse(game().getKakuro().done);
        assertFalse(Arrays.deepEquals(puzzle, solution()));
    }

    @Test
    public void drawerItemsDoTheirJobs() throws Exception {
        launch();
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.menu_items_array)), drawerItems());
        drawerItem(R.string.item_records);
        assertEquals("Best times", dialog().getTitleView().getText().toString());
        // Best times lists eight sizes, each "not available" until a game of that size is won.
        assertEquals("6 x 6 :   not available", dialogItems().get(0));
        assertEquals(8, dialogItems().size());

        drawerItem(R.string.item_help);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        drawerItem(R.string.item_contact);
        // Contact starts a chooser wrapping an email intent to the address checked below.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("kakuro@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The first contact earns a local achievement, shown as a toast.
        assertEquals("Achievement: " + activity.getString(R.string.achievement_question_man_toast_text), ShadowToast.getTextOfLatestToast());

        drawerItem(R.string.item_rate);
        assertEquals("market://details?id=com.selravo.kakuro", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Achievement: " + activity.getString(R.string.achievement_gold_man_toast_text), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        drawerItem(R.string.item_contact);
        // Contact again shows no toast, as that achievement was already displayed.
        assertEquals(toasts, ShadowToast.shownToastCount());

        drawerItem(R.string.item_about);
        assertEquals("About", dialog().getTitleView().getText().toString());
    }

    @Test
    public void playGamesSignInPushesTheQueueAndOpensItsScreens() throws Exception {
        launch();
        TextView message = (TextView) activity.findViewById(R.id.sign_msg);
        // Signed out, the panel explains why to sign in and the achievements screen is not
        // available.
        assertEquals(activity.getString(R.string.sign_in_why), message.getText().toString());
        drawerItem(R.string.item_achievements);
        assertEquals(activity.getString(R.string.achievements_not_available), dialog().getContentView().getText().toString());

        // Signing in pushes the queued progress, such as the punk achievement's steps, and tells
        // the player it will be uploaded.
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals("You are signed in as Local player.", message.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertTrue(Games.Achievements.steps.get(activity.getString(R.string.achievement_punk)) > 0);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.your_progress_will_be_uploaded)));

        drawerItem(R.string.item_achievements);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());
        drawerItem(R.string.item_leaderboards);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());
        drawerItem(R.string.item_contact);
        drawerItem(R.string.item_rate);
        // Once signed in, achievements go to the Games service and no local achievement toast
        // appears.
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Achievement"));

        menu(R.id.action_new_game_6);
        // Winning a 6 x 6 game while signed in unlocks the achievements earned so far and submits
        // both the time and the general score.
        fillSolution(false);
        idle(10);
        assertTrue(Games.Achievements.unlocked.containsAll(Arrays.asList(activity.getString(R.string.achievement_geek),
                activity.getString(R.string.achievement_question_man), activity.getString(R.string.achievement_gold_man))));
        assertNotNull(Games.Leaderboards.scores.get(activity.getString(R.string.leaderboard_time_for_6x6)));
        assertTrue(Games.Leaderboards.scores.get(activity.getString(R.string.leaderboard_general_score)) > 0);

        activity.findViewById(R.id.sign_out_button).performClick();
        // Signing out brings back the sign-in explanation.
        assertEquals(activity.getString(R.string.sign_in_why), message.getText().toString());
    }

    @Test
    public void removeAdsAnswersUnpaid() throws Exception {
        launch();
        assertEquals(View.VISIBLE, banner().getVisibility());
        drawerItem(R.string.item_remove_ads);

        // An unpaid purchase leaves the banner, hides the wait image and keeps the remove-ads
        // drawer item.
        assertEquals("Purchase|The purchase did not go through.", dialogText());
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.waitImg).getVisibility());
        assertTrue(drawerItems().contains(activity.getString(R.string.item_remove_ads)));
    }

    @Test
    public void aPaidPurchaseRemovesTheAds() throws Exception {
        launch();
        // The paid flag is static, so it is set back to false in finally for the other tests.
        IabHelper.setPaidForTest(MainActivity.SKU_REMOVE_ADS, true);
        try {
            drawerItem(R.string.item_remove_ads);
            assertEquals("Remove ads|Thank you! The ads are gone.", dialogText());
            assertEquals(View.INVISIBLE, banner().getVisibility());
            // The drawer loses its remove-ads item, leaving eight.
            assertEquals(8, drawerItems().size());
            assertFalse(drawerItems().contains(activity.getString(R.string.item_remove_ads)));

            // A fresh launch with the purchase already paid adds no banner to the ad container.
            launch();
            assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adView)).getChildCount());
            assertFalse(drawerItems().contains(activity.getString(R.string.item_remove_ads)));
        } finally {
            IabHelper.setPaidForTest(MainActivity.SKU_REMOVE_ADS, false);
        }
    }

    @Test
    public void interstitialShowsEveryFifthResume() throws Exception {
        launch();
        // Launch was the first resume and three more bring the counter to 4.
        for (int i = 2; i <= 4; i++) {
            controller.pause().resume();
        }
        assertEquals(4, Utils.getLong(activity, UtilAds.COUNTER_KEY, -1));
        // The fifth resume leaves the counter back at 0 and the shared interstitial loaded.
        controller.pause().resume();
        assertEquals(0, Utils.getLong(activity, UtilAds.COUNTER_KEY, -1));
        assertTrue(UtilAds.INTERSTITIAL_AD.isLoaded());
    }

    @Test
    public void theMainScreenIsSentToAnalytics() throws Exception {
        launch();
        Tracker tracker = ((KakuroAnalytics) activity.getApplication()).getTracker(KakuroAnalytics.TrackerName.APP_TRACKER);
        // The first hit sent by the app tracker names the screen "Main".
        assertEquals("Main", tracker.getHits().get(0).get(Tracker.SCREEN_NAME));
    }

    private View banner() {
        // The banner is the ad container's first child.
        return ((ViewGroup) activity.findViewById(R.id.adView)).getChildAt(0);
    }

    private void fillSolutionOfLastCell() {
        // The cell fillSolution(true) left empty, the last one in playable() order.
        WhiteCell last = playable().get(playable().size() - 1);
        tapCell(last.x, last.y);
        tapKey(Integer.parseInt(solution()[last.y][last.x]));
    }

    private boolean showsInActionBar(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // A hidden view hides its whole subtree, so the search stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Matches a visible TextView with exactly this text, searching child views depth first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
