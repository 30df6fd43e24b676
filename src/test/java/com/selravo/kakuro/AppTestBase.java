/*
 * Base for Robolectric UI tests. It starts MainActivity through the manifest's launcher intent,
 * then gives helpers that tap grid cells and keypad keys by their drawn rectangles, pick menu and
 * drawer entries, and read the latest MaterialDialog. Every helper advances the main looper
 * afterwards so posted work runs before the next assertion. resetServices clears static state
 * before each test so one test's achievements, scores or shown toasts cannot leak into another.
 */
package com.selravo.kakuro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.games.Games;
import com.selravo.kakuro.activities.MainActivity;
import com.selravo.kakuro.fragments.GameFragment;
import com.selravo.kakuro.model.Key;
import com.selravo.kakuro.model.WhiteCell;
import com.selravo.kakuro.views.GridView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android does and drives it as a player: taps, menu, drawer and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetServices() {
        // The Games fakes keep unlocked achievements, step counts and scores in static
        // collections, which survive from one test to the next unless emptied here.
        Games.Achievements.unlocked.clear();
        Games.Achievements.steps.clear();
        Games.Leaderboards.scores.clear();
        ((android.util.SparseBooleanArray) ReflectionHelpers.getStaticField(MainActivity.class, "DISPLAYED_LOCAL_ACHVTS")).clear();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity from the manifest's launcher intent, created, started and resumed. */
    protected MainActivity launch() throws Exception {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The activity class is taken from the launcher intent's component, so the test starts
        // whatever the manifest declares as the launcher.
        @SuppressWarnings("unchecked")
        Class<MainActivity> main = (Class<MainActivity>) Class.forName(launcher.getComponent().getClassName());
        // setup() runs create, start and resume; the 300 ms idle then runs what those steps posted
        // to the looper.
        controller = Robolectric.buildActivity(main, launcher).setup();
        activity = controller.get();
        idle(300);
        return activity;
    }

    protected void idle(long millis) {
        // Advances the paused main looper's clock, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected GameFragment game() {
        return (GameFragment) activity.getFragmentManager().findFragmentByTag("GameFragment");
    }

    protected GridView grid() {
        return (GridView) activity.findViewById(R.id.grid);
    }

    protected String[][] solution() {
        return game().getKakuro().getBlackwhiteBoxFinal();
    }

    /** The cells a player fills: white cells that are not blocks. */
    protected List<WhiteCell> playable() {
        List<WhiteCell> cells = new ArrayList<>();
        for (WhiteCell cell : grid().getWhiteCells()) {
            if (!solution()[cell.y][cell.x].contains("X")) {
                cells.add(cell);
            }
        }
        return cells;
    }

    protected void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent; the grid is expected to act on the press alone.
        grid().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(10);
    }

    protected void tapCell(int x, int y) {
        // Cell size comes from the first white cell's rectangle and the grid is taken to start 10
        // px in; with 40 px cells, cell (2, 1) is tapped at (110, 70), its centre.
        float size = grid().getWhiteCells().get(0).rect.width();
        tap(10 + size * x + size / 2, 10 + size * y + size / 2);
    }

    protected void tapKey(int val) {
        // Reads the grid's private keys list by reflection and taps the first key with that value,
        // failing the test when none matches.
        for (Key key : ReflectionHelpers.<List<Key>>getField(grid(), "keys")) {
            if (key.val == val) {
                tap(key.rect.centerX(), key.rect.centerY());
                return;
            }
        }
        throw new AssertionError("no key " + val);
    }

    /** Selects each playable cell and taps its solution digit, the last cell left out when asked. */
    protected void fillSolution(boolean allButLast) {
        List<WhiteCell> cells = playable();
        // Cells go in playable() order; with allButLast the final playable cell is left empty.
        for (int i = 0; i < cells.size() - (allButLast ? 1 : 0); i++) {
            WhiteCell cell = cells.get(i);
            tapCell(cell.x, cell.y);
            // A cell's solution string is its digit, parsed to pick the key.
            tapKey(Integer.parseInt(solution()[cell.y][cell.x]));
        }
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle(10);
    }

    /** Taps the drawer's row that shows this text. */
    protected void drawerItem(int stringId) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.left_drawer);
        String label = activity.getString(stringId);
        // Only rows laid out as children are searched, so the label must be on screen in the
        // drawer.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (label.contentEquals(row.getText())) {
                row.performClick();
                idle(10);
                return;
            }
        }
        throw new AssertionError("no drawer item " + label);
    }

    protected List<String> drawerItems() {
        idle(20);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.left_drawer);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return items;
    }

    protected MaterialDialog dialog() {
        // Gives null when the latest dialog is not a MaterialDialog or no longer showing, and the
        // helpers below then fail on it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    protected String dialogText() {
        MaterialDialog dialog = dialog();
        // Title and content are joined with "|", as in "Purchase|The purchase did not go
        // through.".
        return dialog.getTitleView().getText() + "|" + dialog.getContentView().getText();
    }

    protected List<String> dialogItems() {
        ListView list = dialog().getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    protected void chooseDialogItem(int position) {
        ListView list = dialog().getListView();
        // The row view is built from the adapter so the list's item click handler gets a real view
        // for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(10);
    }
}
