/*
 * Runs one Kakuro game inside its host activity: it builds or restores the puzzle, drives an
 * on-screen timer shown in the activity title, checks the player's entries for a win, and manages
 * a banner ad. The instance is retained across configuration changes, so the puzzle and timer
 * fields survive while onAttach and onDetach swap the parent activity. On resume, startKakuro
 * restores the last saved grid or generates a new one. On pause, the timer stops and the
 * unfinished grid is saved, or the saved one is cleared once solved. The host must implement
 * Listener and be a MainActivity, since both casts are made.
 */
package com.selravo.kakuro.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selravo.kakuro.R;
import com.selravo.kakuro.activities.MainActivity;
import com.selravo.kakuro.model.BlackCell;
import com.selravo.kakuro.model.Kakuro;
import com.selravo.kakuro.model.StoredKakuro;
import com.selravo.kakuro.model.WhiteCell;
import com.selravo.kakuro.utils.StoreUtils;
import com.selravo.kakuro.utils.Utils;
import com.selravo.kakuro.views.GridView;

import java.util.ArrayList;
import java.util.Date;

public class GameFragment extends Fragment {
    /**
     * Callbacks implemented by the host activity to be told about played puzzles and entered scores.
     */

    public interface Listener {
        void onEnteredScore(int level, long time, int moves);
        void onPlayed(int level);
    }

    private Kakuro kakuro;
    private GridView gridView;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Uptime in milliseconds when the timer last started; elapsed time is measured from it.
     */
    private long startTime = -1;
    /**
     * Time already played before the current timer start, so a restored or paused game continues
     * counting from where it stopped.
     */
    private long initTime = 0;

    private int currentLevel;

    private Activity parentActivity;
    private Runnable updateTimeTask;
    /**
     * Last elapsed time shown in the title; stopTimer copies it into initTime and onPause saves
     * it.
     */
    private long currentTime = 0;
    private RelativeLayout adLayout;
    private AdView adView;


    public Kakuro getKakuro() { return kakuro; }

    public static final String TAG = "GameFragment";

    public GameFragment() {
        updateTimeTask = new Runnable() {
            public void run() {
                // With initTime 60000 and 5000 ms since startTime, millis is 65000. The task
                // reposts itself every 500 ms until the puzzle is marked done, which stops the
                // clock after a win or a solve.
                final long millis = SystemClock.uptimeMillis() - startTime + initTime;
                handler.post(new Runnable() { @Override public void run() { updateTitle(millis); } });
                if (!kakuro.done)
                    handler.postAtTime(this, SystemClock.uptimeMillis() + 500);
            }
        };
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Retains this fragment across activity recreation, keeping the current puzzle and timer
        // values.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle b) {
        View v = layoutInflater.inflate(R.layout.activity_game, viewGroup, false);

        this.waitImg = (ImageView) v.findViewById(R.id.waitImg);

        gridView = (GridView) v.findViewById(R.id.grid);
        gridView.setGameFragment(this);

        adLayout = (RelativeLayout)v.findViewById(R.id.adView);

        return v;
    }

    /**
     * When resuming, restore the last stored grid and start the timer, or generate a new puzzle
     * with the default level if no grid is stored.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reloads settings and the grid each time the fragment resumes, so preference changes take
        // effect.
        startKakuro();
        if(adView != null){
            adView.resume();
        }
    }

    /**
     * Method responsible for pausing the current grid and storing its current state to restore it
     * later if needed
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stopping first moves the displayed time into initTime, and that is the time saved with
        // the grid.
        stopTimer();
        if (kakuro != null && gridView != null) {
            if (!kakuro.done) {
                StoredKakuro storedKakuro = new StoredKakuro(kakuro, gridView.getWhiteCells(), gridView.getBlackCells(), currentTime, gridView.getMoves(), new Date());
                StoreUtils.saveGrid(parentActivity, storedKakuro);
            } else {
                StoreUtils.clear(parentActivity);
            }
        }
        if(adView != null){
            adView.pause();
        }
    }

    /**
     * Method responsible for destroying properly the adView of Kakuro before closing this GameFragment
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentActivity = null;
    }

    private void startKakuro() {
        // Display options are read from preferences before the grid is restored or generated.
        StoredKakuro storedKakuro = StoreUtils.loadLastStoredGrid(parentActivity);
        if (gridView != null) {
            gridView.setDynamicClues(Utils.getPreferenceValue(Utils.DYNAMIC_CLUES_KEY, Utils.DYNAMIC_CLUES_DEFAULT, parentActivity));
            gridView.setShowRepeated(Utils.getPreferenceValue(Utils.REPEATED_DIGITS_KEY, Utils.REPEATED_DIGITS_DEFAULT, parentActivity));
            gridView.setShowConstraints(Utils.getPreferenceValue(Utils.SHOW_CONSTRAINTS_KEY, Utils.SHOW_CONSTRAINTS_DEFAULT, parentActivity));
        }
        // no stored grid: start a new puzzle with the default level
        if (storedKakuro == null) {
            currentLevel = Utils.defaultLevel(parentActivity);
            generateNewPuzzle(currentLevel);
        } else{
            restorePuzzle(storedKakuro);
            // restorePuzzle does not start the timer, so it is started here; generateNewPuzzle
            // starts its own.
            startTimer();
        }
    }

    private ImageView waitImg;
    /**
     * Toggles the waiting image. waitImg is only set in onCreateView, so the view must exist
     * first.
     */
    public void wait(boolean set) {
        this.waitImg.setVisibility(set ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Generate a new puzzle with the indicated size.
     */
    public void generateNewPuzzle(int size) {
        currentLevel = size;
        kakuro = new Kakuro();
        kakuro.generateNewPuzzle(size);

        gridView.startKakuro(kakuro);

        // Resets the carried-over time so a new puzzle's clock starts from zero.
        initTime = 0;
        startTimer();
        if (parentActivity != null)
            ((Listener) parentActivity).onPlayed(size);
    }

    public void restorePuzzle(StoredKakuro storedKakuro){
        // Carries over the saved play time, so the timer resumes from it once startTimer runs.
        initTime = storedKakuro.getInitTime();
        kakuro = storedKakuro.getKakuro();
        gridView.restoreKakuro(storedKakuro);
    }

    public void startTimer() {
        startTime = SystemClock.uptimeMillis();
        // Removing any pending tick first keeps a single timer loop running when startTimer is
        // called repeatedly.
        handler.removeCallbacks(updateTimeTask);
        handler.postDelayed(updateTimeTask, 100);
    }

    public void stopTimer() {
        initTime = currentTime;
        handler.removeCallbacks(updateTimeTask);
    }

    public void updateTitle(long millis) {
        // Skips updates once the fragment is no longer added, because getString and the parent
        // cast need an attached activity.
        if (isAdded()) {
            currentTime = millis;
            String timeString = Utils.formatTime(millis);
            String dashTitle = getString(R.string.app_name);

            StringBuilder newTitle = new StringBuilder(dashTitle);
            newTitle.append("  -  ").append(timeString);

            ((MainActivity) parentActivity).setTitle(newTitle.toString());
        }
    }

    public void showHelper(int digit_v, int nb_boxes_v, int digit_h, int nb_boxes_h) {
        if (parentActivity != null)
            ((MainActivity)parentActivity).showHelper(digit_v, nb_boxes_v, digit_h, nb_boxes_h );
    }

    // --- Solving methods ---
    public void solve() {
        if (!kakuro.done) {
            stopTimer();
            String[][] blackbox = kakuro.getBlackwhiteBoxFinal();
            ArrayList<WhiteCell> listCells = gridView.getWhiteCells();
            for (WhiteCell cell : listCells) {
                String value = blackbox[cell.y][cell.x];
                if (value != null && !value.contains("X")) {
                    cell.raz();
                    cell.manage(Integer.parseInt(value));
                }
            }
            kakuro.done = true;
            gridView.raz();
            gridView.invalidate();
        }
    }

    /**
     * Checks every clue cell against the player's entries and stops at the first failure. A clue
     * string is split on a backslash: "16\17" gives a vertical sum of 16 and a horizontal sum of
     * 17, "\17" gives only a horizontal 17, and "16\" gives one part, a vertical 16. A side with
     * no clue stays -1 and is not scanned. On success the timer stops, the puzzle is marked done
     * and the score is sent to the Listener.
     */
    public void detectWin() {
        boolean detect = true;
        String[][] blackbox = this.kakuro.getBlackwhiteBoxFinal();
        ArrayList<BlackCell> listBlackCells = this.gridView.getBlackCells();

        for (int i = 0; i < listBlackCells.size() && detect; i++) {
            BlackCell blackCell = listBlackCells.get(i);
            String[] parts = blackbox[blackCell.y][blackCell.x].split("\\\\");

            int sumVertical = -1;
            int sumHorizontal = -1;

            // Vector to check for repeated digits.
            int[] vectorDigitsV = new int[9];

            if (parts.length == 1)
                sumVertical = Integer.parseInt(parts[0]);
            else if (parts.length == 2) {

                if (!"".equals(parts[0]))
                    sumVertical = Integer.parseInt(parts[0]);

                if (!"".equals(parts[1]))
                    sumHorizontal = Integer.parseInt(parts[1]);


            }

            int sumVRealTime = 0;

            // Vertical scan for digits
            if (sumVertical != -1) {
                int row = blackCell.y;
                boolean endVertical = false;

                // Walks down from the clue cell, adding each white cell's value and counting each
                // digit 1 to 9. An empty cell (-1) ends the walk early with a partial sum. The run
                // ends at the grid's edge, an "X" cell or the next clue containing a backslash.
                while (row < blackbox.length && !endVertical) {
                    WhiteCell cell = this.gridView
                            .getWhiteCellAt(blackCell.x, row);

                    if (cell != null) {
                        int value = cell.intValue();

                        if (value != -1) {
                            sumVRealTime += value;
                            if (value <= 9)
                                vectorDigitsV[value - 1]++;

                        } else
                            break;
                    }

                    row++;
                    if (row == blackbox.length
                            || "X".contains(blackbox[row][blackCell.x])
                            || blackbox[row][blackCell.x].contains("\\"))
                        endVertical = true;
                }
                //Check for repeated digits in vectorDigitsV.
                boolean findDigits = false;

                for (int j = 0; j < vectorDigitsV.length && !findDigits; j++) {
                    if (vectorDigitsV[j] > 1) {
                        findDigits = true;

                    } else
                        findDigits = false;
                }

                // Fails when the sum differs from the clue or any digit appears twice, as when 3
                // and 3 fill a run whose clue is 6.
                if (sumVRealTime != sumVertical || findDigits)
                    detect = false;
            }

            int sumHRealTime = 0;

            // Vector to check for repeated digits in the horizontal run.
            int[] vectorDigitsH = new int[9];

            // Horizontal scan for digits
            if (sumHorizontal != -1 && detect) {
                int column = blackCell.x;
                boolean endHorizontal = false;

                while (column < blackbox.length && !endHorizontal) {
                    WhiteCell cell = this.gridView
                            .getWhiteCellAt(column, blackCell.y);

                    if (cell != null) {
                        int value = cell.intValue();

                        if (value != -1) {
                            sumHRealTime += value;
                            if (value <= 9)
                                vectorDigitsH[value - 1]++;

                        } else
                            break;
                    }

                    column++;
                    if (column == blackbox.length
                            || "X".contains(blackbox[blackCell.y][column])
                            || blackbox[blackCell.y][column].contains("\\"))
                        endHorizontal = true;
                }
                //Check for repeated digits in vectorDigitsH.
                boolean findDigits = false;

                for (int j = 0; j < vectorDigitsH.length && !findDigits; j++) {
                    if (vectorDigitsH[j] > 1) {
                        findDigits = true;

                    } else
                        findDigits = false;
                }

                if (sumHRealTime != sumHorizontal || findDigits)
                    detect = false;
            }
        }

        if (detect) {
            stopTimer();
            kakuro.done = true;
            gridView.raz();
            gridView.invalidate();
            if (parentActivity != null)
                ((Listener) parentActivity).onEnteredScore(currentLevel, currentTime, gridView.getMoves());
        }
    }

    public void undo() {
        if (gridView != null)
            gridView.undo();
    }

    public boolean hasUndos(){
        boolean result = false;
        if(gridView != null){
            result = gridView.hasUndos();
        }
        return result;
    }

    /**
     * Method called when the user chooses to hide the banner. The grid is restarted so that its drawing
     * takes into account the absence of the adView.
     */
    public void hideBanner(){
        if(adView != null) {
            adView.setVisibility(View.INVISIBLE);
        }
        // AD_HEIGHT is static, so this affects every GridView. The grid is then started again from
        // storage so it lays out without the banner.
        GridView.AD_HEIGHT = 0;
        startKakuro();
    }

    /**
     * Method called when the user chooses to show the banner. The grid is restarted so that its drawing
     * takes into account the height of the adView, and the banner is loaded.
     */
    public void showBanner(){
        // Restarts the grid with the banner height reserved before the banner is loaded and made
        // visible.
        GridView.AD_HEIGHT = (int) getResources().getDimension(R.dimen.ad_height);
        startKakuro();
        loadBanner();
        if(adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    public void loadBanner() {

        boolean showAds = Utils.getPreferenceValue(Utils.SHOW_KAKURO_KEY, Utils.SHOW_KAKURO_DEFAULT, parentActivity);
        // A new AdView is built only when there is none or the current one reports a zero height.
        // It is added to the layout holder from onCreateView, so that view must exist.
        if (showAds && adLayout != null && (adView == null || adView.getAdSize().getHeight() == 0)) {
            adView = new AdView(parentActivity);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);
            adLayout.addView(adView);

            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }
    }
}
