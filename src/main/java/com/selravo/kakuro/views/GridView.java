/*
 * Draws a Kakuro board and, in portrait orientation only, a two-row digit keyboard under it, and
 * turns touches into cell selection, digit entry and undo. startKakuro or restoreKakuro stores the
 * string grid, and generateGrid (also run from onMeasure) derives cell and text sizes, builds or
 * repositions the cell rectangles, fills the coordinate lookup map and lays out the keys. Each
 * onDraw first resets and recomputes the per-cell highlight flags and the dynamic clue values,
 * then paints white cells, clue cells and keys. onTouchEvent changes the shared selectedWhiteCell
 * and key highlights, records an Action snapshot before every digit or eraser press so undo can
 * pop it, and asks the GameFragment to check for a win. setGameFragment has to be called before
 * the first draw or touch, because both read the puzzle from that fragment.
 */
package com.selravo.kakuro.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selravo.kakuro.R;
import com.selravo.kakuro.fragments.GameFragment;
import com.selravo.kakuro.model.Action;
import com.selravo.kakuro.model.BlackCell;
import com.selravo.kakuro.model.Kakuro;
import com.selravo.kakuro.model.Key;
import com.selravo.kakuro.model.StoredKakuro;
import com.selravo.kakuro.model.WhiteCell;
import com.selravo.kakuro.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class GridView extends View {

    /**
     * PADDING is only ever converted from dp before use, in white-cell text sizing. PADDING_WIDTH
     * is used as raw pixels for the grid offset, the grid width and keyboard spacing, but as dp in
     * clue text sizing.
     */
    private static final int PADDING = 30;
    private static final int LITTLE_PADDING = 6;
    private static final int PADDING_WIDTH = 10;
    private static final int TRIANGLE_PADDING = 10;
    /**
     * Used as the key border width in pixels, doubled as the key corner radius, and converted from
     * dp (doubled) as the inset of the eraser bitmap.
     */
    private static final int KEY_STROKE = 3;

    /**
     * Static, so every GridView shares it, and each constructor rewrites it: the banner dimension
     * when the preference is on, otherwise 0. createKeyboard ends the keyboard this many pixels
     * above the bottom of the view.
     */
    public static int AD_HEIGHT = 60;

    /**
     * Five keys per row times NB_ROW rows gives ten keys, numbered 1 to 10 in row order by
     * createKeyboard.
     */
    private static final int NB_KEY_X = 5;
    private static final int NB_ROW = 2;

    /**
     * Share of the key size kept free around the key digit. With keySize 186, keyPadding is (int)
     * 111.6 = 111, so the digit is sized for 75 pixels.
     */
    private static float KEY_PADDING_RATIO = 0.6f;

    /**
     * Pixel gaps between keys: horizontal gap between columns and at the side margins, vertical
     * gap between rows and above the keyboard.
     */
    private static final int KEYBOARD_SPACING_X = 25;
    private static final int KEYBOARD_SPACING_Y = 15;

    private boolean isPortrait;

    private int width;
    private int height;
    private int keySize;
    private int gridWidth;

    private int littleCellSize;
    private int cellSize;

    /**
     * The constructor overwrites these first three with resource colors. The constraint and
     * repeated colors below keep the values given here.
     */
    private int blackCellColor = Color.parseColor("#008BC1");
    private int selectedWhiteCellColor = Color.parseColor("#D8FFFF");
    private int selectedKeyColor = Color.parseColor("#D8FFFF");

    private int constraintCellColor = Color.parseColor("#e0e0e0");
    private int repeatedCellColor = Color.parseColor("#e1bee7");

    private int cellBorderThick = 3;

    private int textSizeWhite = 18;
    private int littleTextSizeWhite;
    private int textSizeBlack = 18;
    private int textSizeKey = 18;

    private Rect bounds = new Rect();
    private RectF tmpRectF = new RectF();

    private int size;
    /**
     * Indexed grid[row][column], that is grid[y][x]. A cell text containing "X" is a blocked cell,
     * a text with a backslash (and no X) is a clue cell holding "vertical\horizontal" sums, and
     * anything else is a cell the player fills.
     */
    private String[][] grid;

    private ArrayList<Key> keys = new ArrayList<>();

    private ArrayList<WhiteCell> whiteCells = new ArrayList<>();
    private ArrayList<BlackCell> blackCells = new ArrayList<>();
    /**
     * Lookup from "x;y" to the white cell at that position. It is filled with WhiteCell.key(),
     * while getWhiteCellAt builds "x;y", so both formats must match for any lookup to succeed. It
     * must be rebuilt whenever whiteCells changes.
     */
    private HashMap<String, WhiteCell> mapWhiteCells = new HashMap<>();

    private boolean showConstraints = false;
    private boolean showRepeated = false;
    private boolean dynamicClues = false;

    /**
     * The white cell that digit keys act on, or null. Clue taps, taps outside everything, undo,
     * raz and every keyboard rebuild reset it to null.
     */
    private WhiteCell selectedWhiteCell;
    private Paint paintKey, paintSelectedKey, paintKeyBorder;
    private Paint paintBlackCell, paintWhiteCell, paintConstraintCell, paintRepeatedCell, paintSelectedWhiteCell;
    private Paint paintTextBlackCell, paintTextWhiteCell, paintTextKey, paintLittleTextWhiteCell;
    private Paint paintBorders;

    private Bitmap eraserBitmap;

    private GameFragment gameFragment;

    /**
     * Counts key presses on a selected cell and undos, and is reset by startKakuro. It is read
     * back through getMoves.
     */
    private int moves;
    /**
     * When true the next generateGrid builds new cells from grid. When false it only re-places the
     * cells handed over by restoreKakuro.
     */
    private boolean generate;

    /**
     * Stack of snapshots of a cell's values taken just before each key press. undo pops the last
     * one.
     */
    private ArrayList<Action> actions;

    public void setShowConstraints(boolean showConstraints) {
        this.showConstraints = showConstraints;
    }

    public void setShowRepeated(boolean showRepeated) {
        this.showRepeated = showRepeated;
    }

    public void setDynamicClues(boolean dynamicClues) {
        this.dynamicClues = dynamicClues;
    }

    /**
     * Derived paints are built with the Paint copy constructor, so each one keeps the style and
     * antialias settings of its source and only changes color. For example, the white cell paint
     * inherits FILL from the black cell paint.
     */
    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        blackCellColor = getResources().getColor(R.color.primary);
        selectedWhiteCellColor = getResources().getColor(R.color.selected_cell);
        selectedKeyColor = getResources().getColor(R.color.selected_key);

        int primaryDark = getResources().getColor(R.color.primary_dark);

        paintKey = new Paint();
        paintKey.setColor(Color.WHITE);
        paintKey.setStyle(Paint.Style.FILL);

        paintSelectedKey = new Paint(paintKey);
        paintSelectedKey.setColor(selectedKeyColor);

        paintKeyBorder = new Paint();
        paintKeyBorder.setColor(primaryDark);
        paintKeyBorder.setStyle(Paint.Style.STROKE);
        paintKeyBorder.setStrokeWidth(KEY_STROKE);
        paintKeyBorder.setAntiAlias(true);

        paintBlackCell = new Paint();
        paintBlackCell.setColor(blackCellColor);
        paintBlackCell.setStyle(Paint.Style.FILL);

        paintWhiteCell = new Paint(paintBlackCell);
        paintWhiteCell.setColor(Color.WHITE);

        paintConstraintCell = new Paint(paintWhiteCell);
        paintConstraintCell.setColor(constraintCellColor);

        paintRepeatedCell = new Paint(paintConstraintCell);
        paintRepeatedCell.setColor(repeatedCellColor);

        paintSelectedWhiteCell = new Paint(paintWhiteCell);
        paintSelectedWhiteCell.setColor(selectedWhiteCellColor);

        paintTextBlackCell = new Paint();
        paintTextBlackCell.setColor(Color.WHITE);
        paintTextBlackCell.setAntiAlias(true);
        paintTextBlackCell.setStyle(Paint.Style.STROKE);

        paintTextWhiteCell = new Paint(paintTextBlackCell);
        paintTextWhiteCell.setColor(Color.BLACK);

        paintTextKey = new Paint(paintTextWhiteCell);
        paintTextKey.setColor(Color.BLACK);

        paintLittleTextWhiteCell = new Paint(paintTextWhiteCell);

        paintBorders = new Paint();
        paintBorders.setColor(primaryDark);
        paintBorders.setStyle(Paint.Style.STROKE);
        paintBorders.setStrokeWidth(cellBorderThick);

        eraserBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eraser);

        // Reads the banner preference once here, so the space reserved for the banner only changes
        // when a new GridView is built.
        boolean showBanner = Utils.getPreferenceValue(Utils.SHOW_KAKURO_KEY, Utils.SHOW_KAKURO_DEFAULT, getContext());
        AD_HEIGHT = showBanner ? (int) getResources().getDimension(R.dimen.ad_height) : 0;

        actions = new ArrayList<>();
    }

    public ArrayList<WhiteCell> getWhiteCells() {
        return whiteCells;
    }

    public ArrayList<BlackCell> getBlackCells() {
        return blackCells;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the full size it is offered. gridWidth then fits the square board into
        // the shorter side minus 10 pixels on each side; for example, 1080x1920 gives 1060.
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);

        gridWidth = Math.min(width, height) - PADDING_WIDTH * 2;

        isPortrait = width < height;

        // Runs layout again at every measure. With generate still true from startKakuro this
        // creates fresh cell objects from grid; after restoreKakuro it only repositions the stored
        // cells.
        generateGrid(generate);
    }

    public void setGameFragment(GameFragment gameFragment) {
        this.gameFragment = gameFragment;
    }

    /**
     * Rebuilds the map from scratch, so cells dropped from whiteCells are not left in it. It must
     * follow any createCells or restoreCells call.
     */
    private void generateWhiteCellsMap() {
        mapWhiteCells.clear();

        for(WhiteCell wCell : whiteCells) {
            mapWhiteCells.put(wCell.key(), wCell);
        }
    }

    /**
     * Returns the cell at column x, row y, or null for clue cells and positions outside the board,
     * because only whiteCells entries are mapped. Blocked X cells are mapped too, since
     * createCells stores them as white cells.
     */
    public WhiteCell getWhiteCellAt(int x, int y) {
        return mapWhiteCells.get(x + ";" + y);
    }

    public int getMoves() {
        return moves;
    }

    /**
     * Starts a new puzzle: the move counter and the undo history are cleared, and the activity's
     * options menu is invalidated so it is rebuilt. If the view has not been measured yet,
     * generateGrid does nothing and onMeasure builds the cells later.
     */
    public void startKakuro(Kakuro kakuro) {
        this.grid = kakuro.getBlackwhiteBoxFinal();
        this.size = kakuro.size;
        this.generate = true;
        this.moves = 0;
        actions.clear();
        ((Activity) getContext()).invalidateOptionsMenu();

        generateGrid(generate);
    }

    /**
     * Resumes a saved game: the view takes the cell lists the stored game returns, with their
     * values, and the saved move count. Only their rectangles are recomputed. The undo list is
     * left as it is, and a null argument changes nothing.
     */
    public void restoreKakuro(StoredKakuro storedKakuro) {
        if (storedKakuro != null) {
            Kakuro kakuro = storedKakuro.getKakuro();

            this.grid = kakuro.getBlackwhiteBoxFinal();
            this.size = kakuro.size;
            this.moves = storedKakuro.getMoves();
            this.generate = false;

            this.blackCells = storedKakuro.getBlackCells();
            this.whiteCells = storedKakuro.getWhiteCells();

            generateGrid(generate);
        }
    }

    /**
     * Does nothing until onMeasure has set a positive gridWidth. Integer division leaves the board
     * slightly smaller than gridWidth: 1060 / 9 gives cellSize 117, so 7 pixels go unused.
     */
    private void generateGrid(boolean generate) {

        if (gridWidth > 0) {

            cellSize = gridWidth / size;

            // White cell digits are sized with the sample "9" against the cell width minus PADDING
            // dp. Clue text is sized with the two-digit sample "39" against half a cell, because
            // two clues share a cell split along its diagonal.
            textSizeWhite = Utils.getTextSizeForWidth(paintTextWhiteCell, 0, cellSize - Utils.dpiToPixels(getContext(), PADDING), "9");

            textSizeBlack = Utils.getTextSizeForWidth(paintTextBlackCell, 0, (cellSize / 2) - Utils.dpiToPixels(getContext(), PADDING_WIDTH), "39");
            paintTextBlackCell.setTextSize(textSizeBlack);
            paintTextWhiteCell.setTextSize(textSizeWhite);

            // Pencil marks use a 3x3 sub-grid, so each sub-cell is a third of the cell: 117 / 3 =
            // 39 pixels.
            littleCellSize = cellSize / 3;
            littleTextSizeWhite = Utils.getTextSizeForWidth(paintLittleTextWhiteCell, 1, littleCellSize - Utils.dpiToPixels(getContext(), LITTLE_PADDING), "9");
            paintLittleTextWhiteCell.setTextSize(littleTextSizeWhite);

            // Cells have to exist before the map is built, and the keyboard has to be built before
            // key text sizing, because that sizing uses the keySize set by createKeyboard.
            if (generate) {
                createCells();
            }
            else {
                restoreCells();
            }

            generateWhiteCellsMap();
            createKeyboard();

            // In landscape createKeyboard does not set keySize, so this reuses whatever value it
            // last had.
            int keyPadding = (int) (keySize * KEY_PADDING_RATIO);
            textSizeKey = Utils.getTextSizeForWidth(paintKey, 0, keySize - keyPadding, "9");
            paintTextKey.setTextSize(textSizeKey);

            invalidate();
        }
    }

    /**
     * Nothing is drawn until a grid is set. The three calculations reset and recompute their flags
     * on every frame, so highlights follow the current selection and values without any other
     * bookkeeping.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (grid != null) {

            calculateConstraintsCells();
            calculateRepeatedDigits();
            calculateDynamicClues();

            // white cells
            for (WhiteCell whiteCell : whiteCells) {

                if(whiteCell.rect != null) {

                    // White cells are drawn first and clue cells after them. Blocked X cells live
                    // in whiteCells and are painted like clue cells but without text.
                    String cell = grid[whiteCell.y][whiteCell.x];

                    // cellules grises
                    if (cell.contains("X")) {
                        canvas.drawRect(whiteCell.rect, paintBlackCell);
                        canvas.drawRect(whiteCell.rect, paintBorders);
                    }
                    else {
                        // Ne rien faire ici, une cellule noir ne peux contenir de chiffre.
                        if (!cell.contains("\\")) {
                            // Fill precedence: the selected cell wins, then a repeated digit, then
                            // the constraint highlight, then plain white. The selected cell is
                            // always marked as constrained, but it still shows the selected color.
                            canvas.drawRect(whiteCell.rect, selectedWhiteCell == whiteCell ? paintSelectedWhiteCell : (whiteCell.hasRepeated ? paintRepeatedCell : (whiteCell.hasConstraint ? paintConstraintCell : paintWhiteCell)));
                            canvas.drawRect(whiteCell.rect, paintBorders);

                            // A cell with two or more candidate values is shown as pencil marks in
                            // a 3x3 layout; otherwise its single value, as given by simpleVal, is
                            // centred in the cell.
                            boolean brouillon = whiteCell.vals.size() >= 2;

                            if(!brouillon) {
                                // number
                                String mText = whiteCell.simpleVal();
                                Point point = Utils.getBounds(paintTextWhiteCell, mText);

                                int mTextWidth = point.x;
                                int mTextHeight = point.y;

                                // Centres the text by moving left by half its measured width and
                                // putting the baseline half its height below the centre of the
                                // cell.
                                canvas.drawText(mText, (whiteCell.rect.left + whiteCell.rect.right) / 2 - (mTextWidth / 2f), (whiteCell.rect.top + whiteCell.rect.bottom) / 2 + (mTextHeight / 2f), paintTextWhiteCell);
                            }
                            else {
                                // brouillon
                                boolean[] v = whiteCell.vals();

                                for(int k = 0; k < 3; k++) {
                                    for(int l = 0; l < 3; l++) {
                                        // Maps sub-grid row k and column l to the index of a digit
                                        // in vals(). Digit 6 is index 5, so k = 1 and l = 2, the
                                        // middle row, right column.
                                        int val = k * 3 + l;

                                        if(v[val]) {
                                            float littleLeft = (littleCellSize * l) + whiteCell.rect.left;
                                            float littleTop = (littleCellSize * k) + whiteCell.rect.top;

                                            // number
                                            String mText = (val + 1) + "";
                                            Point point = Utils.getBounds(paintLittleTextWhiteCell, mText);

                                            int mTextWidth = point.x;
                                            int mTextHeight = point.y;

                                            canvas.drawText(mText, (littleLeft + littleLeft + littleCellSize) / 2 - (mTextWidth / 2f), (littleTop + littleTop + littleCellSize) / 2 + (mTextHeight / 2f), paintLittleTextWhiteCell);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // clues
            Kakuro kakuro = gameFragment.getKakuro();

            // Reads the puzzle through gameFragment, so the fragment must be set before drawing.
            for (BlackCell blackCell : blackCells) {
                if (blackCell.rect != null) {
                    // The regex splits on a single backslash. Java drops trailing empty pieces, so
                    // "12\" gives one element (vertical clue only), while "\7" gives "" and "7"
                    // (horizontal clue only, empty vertical text).
                    String[] nbs = grid[blackCell.y][blackCell.x].split("\\\\");

                    switch (nbs.length) {
                        case 2:
                            // left + top
                            String nbV = nbs[0];
                            String nbH = nbs[1];

                            // dynamic clues
                            if (dynamicClues && !kakuro.done) {
                                // When dynamic clues are on and the puzzle is not done, each clue
                                // shows the remaining sum computed in calculateDynamicClues
                                // instead of the static number.
                                nbV = blackCell.dynamicValueV + "";
                                nbH = blackCell.dynamicValueH + "";
                            }

                            canvas.drawRect(blackCell.rect, paintBlackCell);
                            canvas.drawRect(blackCell.rect, paintBorders);
                            // The diagonal runs from top-left to bottom-right. The vertical clue
                            // goes in the lower-left triangle and the horizontal clue in the
                            // upper-right one.
                            canvas.drawLine(blackCell.rect.left, blackCell.rect.top, blackCell.rect.right, blackCell.rect.bottom, paintBorders);

                            // Inset of about 0.293 of a cell from the sides next to each triangle:
                            // with cellSize 117 it is 117 - 82.7 = 34.3, so the vertical clue is
                            // centred near (left + 34, bottom - 34).
                            float clueInset = cellSize - cellSize * (float) Math.sqrt(2) / 2f;

                            int centerX = (int) (blackCell.rect.left + clueInset);
                            int centerY = (int) (blackCell.rect.bottom - clueInset);

                            paintTextBlackCell.getTextBounds(nbV, 0, nbV.length(), bounds);
                            // Shifts from the centre point to the drawing origin: left by half the
                            // text width, and the baseline down by half the text height.
                            centerX = centerX - bounds.width() / 2;
                            centerY = centerY + bounds.height() / 2;

                            canvas.drawText(nbV, centerX, centerY, paintTextBlackCell);

                            centerX = (int) (blackCell.rect.right - clueInset);
                            centerY = (int) (blackCell.rect.top + clueInset);

                            paintTextBlackCell.getTextBounds(nbH, 0, nbH.length(), bounds);
                            centerX = centerX - bounds.width() / 2;
                            centerY = centerY + bounds.height() / 2;

                            canvas.drawText(nbH, centerX, centerY, paintTextBlackCell);

                            break;

                        // A one-piece split only carries a vertical clue, so only the lower-left
                        // triangle gets text.
                        case 1:

                            String nb = nbs[0];

                            // dynamic clues
                            if (dynamicClues && !kakuro.done) {
                                nb = blackCell.dynamicValueV + "";
                            }

                            canvas.drawRect(blackCell.rect, paintBlackCell);
                            canvas.drawRect(blackCell.rect, paintBorders);
                            canvas.drawLine(blackCell.rect.left, blackCell.rect.top, blackCell.rect.right, blackCell.rect.bottom, paintBorders);

                            float clueInset1 = cellSize - cellSize * (float) Math.sqrt(2) / 2f;
                            int centerX1 = (int) (blackCell.rect.left + clueInset1);
                            int centerY1 = (int) (blackCell.rect.bottom - clueInset1);

                            paintTextBlackCell.getTextBounds(nb, 0, nb.length(), bounds);
                            centerX1 = centerX1 - bounds.width() / 2;
                            centerY1 = centerY1 + bounds.height() / 2;

                            canvas.drawText(nb, centerX1, centerY1, paintTextBlackCell);
                            break;

                        // A clue string that splits into no pieces, or into more than two, is not
                        // drawn at all.
                        default:
                            break;
                    }
                }
            }

            // key board (only in portrait mode)
            if (isPortrait) {
                // Keys exist only in portrait, because createKeyboard builds none in landscape. So
                // this check and getKey both leave landscape without a keyboard.
                for (Key key : keys) {

                    if (key.isEraser()) {
                        // The eraser bitmap is stretched into the key rectangle, inset on every
                        // side by KEY_STROKE*2 dp, and then only the border is drawn over it.
                        float margin = Utils.dpiToPixels(getContext(), KEY_STROKE * 2);

                        tmpRectF.left = key.rect.left + margin;
                        tmpRectF.right = key.rect.right - margin;

                        tmpRectF.top = key.rect.top + margin;
                        tmpRectF.bottom = key.rect.bottom - margin;

                        canvas.drawBitmap(eraserBitmap, null, tmpRectF, null);

                        canvas.drawRoundRect(key.rect, KEY_STROKE * 2, KEY_STROKE * 2, paintKeyBorder);
                    }
                    else {
                        // A digit key is filled with the highlight color while key.selected is
                        // true, which marks digits already present in the selected cell.
                        canvas.drawRoundRect(key.rect, KEY_STROKE * 2, KEY_STROKE * 2, key.selected ? paintSelectedKey : paintKey);
                        canvas.drawRoundRect(key.rect, KEY_STROKE * 2, KEY_STROKE * 2, paintKeyBorder);

                        // number
                        String mText = key.val + "";
                        Point point = Utils.getBounds(paintTextKey, mText);

                        int mTextWidth = point.x;
                        int mTextHeight = point.y;

                        canvas.drawText(mText, (key.rect.left + key.rect.right) / 2 - (mTextWidth / 2f), (key.rect.top + key.rect.bottom) / 2 + (mTextHeight / 2f), paintTextKey);
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless a puzzle is loaded and not yet done. Hit testing goes in a fixed order:
     * white cells first, then clue cells, then keys. A touch that hits none of them clears the
     * selection.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Kakuro kakuro = gameFragment.getKakuro();

        if (kakuro != null && !kakuro.done) {
            float x = event.getX();
            float y = event.getY();

            WhiteCell whiteCell = getWhiteCell(x, y);

            if (whiteCell != null) {
                // Touching the selected cell again deselects it. Touching another cell selects it
                // and highlights the keys for the digits it already holds.
                if (whiteCell == selectedWhiteCell) {
                    selectedWhiteCell = null;
                    unselectedAllKeys();
                } else {
                    selectedWhiteCell = whiteCell;
                    manageKeysSelection(selectedWhiteCell);
                }
            } else {
                BlackCell blackCell = getBlackCell(x, y);

                if (blackCell != null) {
                    unselectedAllKeys();
                    selectedWhiteCell = null;
                    // Touching a clue cell drops the selection and asks the fragment to show help
                    // for that clue.
                    manageBlackCellHelper(blackCell);
                } else {
                    Key key = getKey(x, y);

                    if (key != null && selectedWhiteCell != null) {

                        // Saves a copy of the cell's values before changing them, so undo can put
                        // back the state as it was before this press.
                        actions.add(new Action(selectedWhiteCell.x, selectedWhiteCell.y, selectedWhiteCell.copyVals()));

                        // The eraser clears every value of the cell. A digit key goes to
                        // WhiteCell.manage, and the key's highlight is flipped to match.
                        if (key.isEraser()) {
                            selectedWhiteCell.raz();
                            unselectedAllKeys();
                        } else {
                            selectedWhiteCell.manage(key.val);

                            key.selected = !key.selected;
                        }

                        // Each key press counts as a move, and the options menu is invalidated so
                        // the activity rebuilds it.
                        moves++;
                        ((Activity) getContext()).invalidateOptionsMenu();
                    } else {
                        selectedWhiteCell = null;
                        unselectedAllKeys();
                    }
                }
            }

            // Redraws and checks for a win after every handled touch, even one that changed
            // nothing.
            invalidate();

            if (gameFragment != null) {
                gameFragment.detectWin();
            }
        }

        // The return value is left to the base View.
        return super.onTouchEvent(event);
    }

    /**
     * Clears the selection and all key highlights without touching any cell values.
     */
    public void raz() {
        unselectedAllKeys();
        selectedWhiteCell = null;
    }

    private void manageKeysSelection(WhiteCell selected) {

        if (selected != null) {
            selectKey(selected.valsAsArray());
        }
    }

    /**
     * Marks exactly the keys whose value appears in vals and clears all others. Duplicate values
     * in vals change nothing.
     */
    private void selectKey(int[] vals) {
        for (Key key : keys) {
            key.selected = false;

            for(int i = 0; i < vals.length; i++) {
                if (key.val == vals[i]) {
                    key.selected = true;
                }
            }
        }
    }

    private void unselectedAllKeys() {
        for (Key k : keys) {
            k.selected = false;
        }
    }

    /**
     * Returns the first cell in list order whose rectangle contains the point. Cells that have no
     * rectangle yet depend on WhiteCell.isIn.
     */
    private WhiteCell getWhiteCell(float x, float y) {
        for (WhiteCell cell : whiteCells) {
            if (cell.isIn(x, y)) {
                return cell;
            }
        }
        return null;
    }

    private BlackCell getBlackCell(float x, float y) {
        for (BlackCell cell : blackCells) {
            if (cell.isIn(x, y)) {
                return cell;
            }
        }
        return null;
    }

    private Key getKey(float x, float y) {
        for (Key key : keys) {
            if (key.isIn(x, y)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Rebuilds the ten keys from the current size and drops any selection. In landscape the list
     * stays empty.
     */
    private void createKeyboard() {

        keys.clear();
        selectedWhiteCell = null;

        if (isPortrait) {
            int val = 1;

            // The keyboard starts below the square board. In portrait the board fits within the
            // width, so the top is width plus PADDING_WIDTH plus the row gap.
            int keyboardTop = width + PADDING_WIDTH + KEYBOARD_SPACING_Y;
            int keyboardBottom = height - AD_HEIGHT;

            // Key size limited by height: the space between the board and the banner, minus three
            // paddings, shared by the two rows.
            int maxKeySize = (keyboardBottom - keyboardTop - (PADDING_WIDTH * 3)) / NB_ROW;

            keySize = maxKeySize;

            // With width 1080, height 1920 and no banner, the top is 1105 and maxKeySize is (1920
            // - 1105 - 30) / 2 = 392. The margin (1080 - 2060) / 2 is negative, so keySize falls
            // back to (1080 - 150) / 5 = 186, with 25 pixel margins.
            int marginRight = (width - (keySize * NB_KEY_X + KEYBOARD_SPACING_X * 4)) / 2;

            if (marginRight < KEYBOARD_SPACING_X) {
                keySize = (width - KEYBOARD_SPACING_X * (NB_KEY_X + 1)) / NB_KEY_X;
                marginRight = KEYBOARD_SPACING_X;
            }

            // Keyboard creation in two rows
            for (int j = 0; j < NB_ROW; j++) {

                for (int i = 0; i < NB_KEY_X; i++) {

                    // Columns are placed keySize plus 25 pixels apart, starting after the left
                    // margin. Rows are placed keySize plus 15 pixels apart.
                    float left = (keySize * i) + KEYBOARD_SPACING_X * i + marginRight;

                    RectF rectF = new RectF();
                    rectF.left = left;
                    rectF.top = keyboardTop + (j * (keySize + KEYBOARD_SPACING_Y));

                    rectF.right = left + keySize;
                    rectF.bottom = keyboardTop + (j * (keySize + KEYBOARD_SPACING_Y)) + keySize;


                    Key key = new Key(val, rectF);

                    keys.add(key);

                    val++;
                }
            }
        }
    }

    /**
     * Keeps the existing cell objects and their values and only recomputes their rectangles from
     * x, y and the current cellSize, with the same formula createCells uses.
     */
    private void restoreCells() {
        if(whiteCells != null && blackCells != null && cellSize > 0) {

            for (WhiteCell wCell : whiteCells) {
                int i = wCell.x;
                int j = wCell.y;

                float left = (cellSize * i) + PADDING_WIDTH;
                float top = (cellSize * j) + PADDING_WIDTH;

                RectF rectF = new RectF();
                rectF.left = left;
                rectF.top = top;
                rectF.right = left + cellSize;
                rectF.bottom = top + cellSize;

                wCell.rect = rectF;
            }

            for (BlackCell bCell : blackCells) {
                int i = bCell.x;
                int j = bCell.y;

                float left = (cellSize * i) + PADDING_WIDTH;
                float top = (cellSize * j) + PADDING_WIDTH;

                RectF rectF = new RectF();
                rectF.left = left;
                rectF.top = top;
                rectF.right = left + cellSize;
                rectF.bottom = top + cellSize;

                bCell.rect = rectF;
            }

            unselectedAllKeys();
        }
    }

    /**
     * Replaces the contents of both lists with new cells. It looks at every grid position, column
     * by column, and reads grid[j][i] as row j, column i.
     */
    private void createCells() {

        if (grid != null && cellSize > 0) {

            // reset of cells
            whiteCells.clear();
            blackCells.clear();

            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    String cell = grid[j][i];

                    float left = (cellSize * i) + PADDING_WIDTH;
                    float top = (cellSize * j) + PADDING_WIDTH;

                    RectF rectF = new RectF();
                    rectF.left = left;
                    rectF.top = top;
                    rectF.right = left + cellSize;
                    rectF.bottom = top + cellSize;

                    // Only a cell with a backslash and no X becomes a clue cell. Every other cell,
                    // blocked X cells included, goes into whiteCells.
                    if (!cell.contains("X") && cell.contains("\\")) {
                        BlackCell blackCell = new BlackCell(i, j, rectF);
                        blackCells.add(blackCell);

                    } else {
                        WhiteCell whiteCell = new WhiteCell(i, j, rectF);
                        whiteCells.add(whiteCell);
                    }
                }
            }
        }
    }

    /**
     * Works out each clue sum and the length of its run, and passes them to the fragment. A
     * direction without a clue is reported as sum -1 and length -1.
     */
    private void manageBlackCellHelper(BlackCell blackCell) {
        if (blackCell != null && gameFragment != null) {
            String[] nbs = grid[blackCell.y][blackCell.x].split("\\\\");

            int vertical = -1;
            int horizontal = -1;

            // Same parsing as in onDraw: one piece is a vertical sum, and an empty piece leaves
            // that direction at -1. A piece that is not a number makes parseInt throw.
            if (nbs.length == 1) {
                vertical = Integer.parseInt(nbs[0]);
            } else if (nbs.length == 2) {
                if(!"".equals(nbs[0])) {
                    vertical = Integer.parseInt(nbs[0]);
                }

                if(!"".equals(nbs[1])) {
                    horizontal = Integer.parseInt(nbs[1]);
                }
            }

            int nbBoxesV = -1;

            if(vertical != -1) {
                int i = blackCell.y;

                // counts the cells following the clue cell until the next blocking cell
                do {
                    // Counts the cells after the clue up to the next blocking cell or the board
                    // edge. Clue at row 2 with fillable rows 3 to 5 and an X at row 6: the counter
                    // goes -1, 0, 1, 2, 3 and stops with 3.
                    nbBoxesV++;
                    i++;
                } while (i < grid.length && !"X".contains(grid[i][blackCell.x]) && !grid[i][blackCell.x].contains("\\"));
            }

            int nbBoxesH = -1;

            if(horizontal != -1) {
                int i = blackCell.x;

                do {
                    nbBoxesH++;
                    i++;
                } while (i < grid.length && !"X".contains(grid[blackCell.y][i]) && !grid[blackCell.y][i].contains("\\"));
            }

            // Sends vertical sum, vertical length, horizontal sum and horizontal length, in that
            // order.
            gameFragment.showHelper(vertical, nbBoxesV, horizontal, nbBoxesH);
        }
    }

    private void razConstraintCells() {
        for (WhiteCell wCell : whiteCells) {
            wCell.hasConstraint = false;
        }
    }

    /**
     * Walks outwards from the selected cell in all four directions until a blocked or clue cell,
     * marking the whole row run and column run that contain it. Flags are cleared first, so
     * nothing is marked when the option is off or no cell is selected.
     */
    private void calculateConstraintsCells() {
        razConstraintCells();

        if (showConstraints && selectedWhiteCell != null) {

            // vertical top
            for (int i = selectedWhiteCell.y; i >= 0; i--) {

                // A cell ends the run when its text is contained in "X" or it holds a backslash.
                // Loops over columns use grid.length as their bound, which relies on the grid
                // being square.
                if ("X".contains(grid[i][selectedWhiteCell.x]) || grid[i][selectedWhiteCell.x].contains("\\")) {
                    break;
                }

                WhiteCell wCell = getWhiteCellAt(selectedWhiteCell.x, i);

                if (wCell != null) {
                    wCell.hasConstraint = true;
                }
            }

            // vertical bottom
            for (int i = selectedWhiteCell.y; i < grid.length; i++) {

                if ("X".contains(grid[i][selectedWhiteCell.x]) || grid[i][selectedWhiteCell.x].contains("\\")) {
                    break;
                }

                WhiteCell wCell = getWhiteCellAt(selectedWhiteCell.x, i);

                if (wCell != null) {
                    wCell.hasConstraint = true;
                }
            }

            // horizontal left
            for (int i = selectedWhiteCell.x; i >= 0; i--) {

                if ("X".contains(grid[selectedWhiteCell.y][i]) || grid[selectedWhiteCell.y][i].contains("\\")) {
                    break;
                }

                WhiteCell wCell = getWhiteCellAt(i, selectedWhiteCell.y);

                if (wCell != null) {
                    wCell.hasConstraint = true;
                }
            }

            // horizontal right
            for (int i = selectedWhiteCell.x; i < grid.length; i++) {

                if ("X".contains(grid[selectedWhiteCell.y][i]) || grid[selectedWhiteCell.y][i].contains("\\")) {
                    break;
                }

                WhiteCell wCell = getWhiteCellAt(i, selectedWhiteCell.y);

                if (wCell != null) {
                    wCell.hasConstraint = true;
                }
            }
        }
    }

    private void razRepeatedDigits() {
        for (WhiteCell wCell : whiteCells) {
            wCell.hasRepeated = false;
        }
    }

    /**
     * For every clue run, compares each pair of cells in the run and flags both when they hold the
     * same value. A run of three cells checks pairs (1,2), (1,3) and (2,3).
     */
    private void calculateRepeatedDigits() {
        razRepeatedDigits();

        if (showRepeated) {
            for (int k = 0; k < blackCells.size(); k++) {
                BlackCell blackCell = blackCells.get(k);

                String[] nbs = grid[blackCell.y][blackCell.x].split("\\\\");

                int vertical = -1;
                int horizontal = -1;

                if (nbs.length == 1) {
                    vertical = Integer.parseInt(nbs[0]);

                } else if (nbs.length == 2) {
                    if(!"".equals(nbs[0])) {
                        vertical = Integer.parseInt(nbs[0]);
                    }

                    if(!"".equals(nbs[1])) {
                        horizontal = Integer.parseInt(nbs[1]);
                    }
                }

                if (vertical != -1) {

                    // Starts on the cell just after the clue. The inner loop only looks further
                    // along the same run, so no pair is compared twice.
                    for (int i = blackCell.y + 1; i < grid.length; i++) {

                        if ("X".contains(grid[i][blackCell.x]) || grid[i][blackCell.x].contains("\\")) {
                            break;
                        }

                        WhiteCell wCell1 = getWhiteCellAt(blackCell.x, i);

                        for (int j = i + 1; j < grid.length; j++) {

                            if ("X".contains(grid[j][blackCell.x]) || grid[j][blackCell.x].contains("\\")) {
                                break;
                            }

                            WhiteCell wCell2 = getWhiteCellAt(blackCell.x, j);

                            // What counts as the same value, including for empty or multi-value
                            // cells, is decided by WhiteCell.haveSameValue.
                            if(WhiteCell.haveSameValue(wCell1, wCell2)) {
                                wCell1.hasRepeated = true;
                                wCell2.hasRepeated = true;
                            }
                        }
                    }
                }

                if (horizontal != -1) {

                    for (int i = blackCell.x + 1; i < grid.length; i++) {

                        if ("X".contains(grid[blackCell.y][i]) || grid[blackCell.y][i].contains("\\")) {
                            break;
                        }

                        WhiteCell wCell1 = getWhiteCellAt(i, blackCell.y);

                        for (int j = i + 1; j < grid.length; j++) {

                            if ("X".contains(grid[blackCell.y][j]) || grid[blackCell.y][j].contains("\\")) {
                                break;
                            }

                            WhiteCell wCell2 = getWhiteCellAt(j, blackCell.y);

                            if(WhiteCell.haveSameValue(wCell1, wCell2)) {
                                wCell1.hasRepeated = true;
                                wCell2.hasRepeated = true;
                            }
                        }
                    }
                }
            }
        }
    }

    private void razDynamicClues() {
        for (BlackCell bCell : blackCells) {
            bCell.dynamicValueH = "";
            bCell.dynamicValueV = "";
        }
    }

    /**
     * For each clue, subtracts the sum of the values already entered in its run from the clue. The
     * result is stored as text in the clue cell for onDraw. Directions without a clue keep the
     * empty text set by razDynamicClues.
     */
    private void calculateDynamicClues() {
        razDynamicClues();

        if (dynamicClues) {
            for (int k = 0; k < blackCells.size(); k++) {
                BlackCell blackCell = blackCells.get(k);

                // clues
                String[] nbs = grid[blackCell.y][blackCell.x].split("\\\\");

                int vertical = -1;
                int horizontal = -1;

                if (nbs.length == 1) {
                    vertical = Integer.parseInt(nbs[0]);

                } else if (nbs.length == 2) {
                    if(!"".equals(nbs[0])) {
                        vertical = Integer.parseInt(nbs[0]);
                    }

                    if(!"".equals(nbs[1])) {
                        horizontal = Integer.parseInt(nbs[1]);
                    }
                }

                if (vertical != -1) {
                    int sumV = 0;

                    // The loop starts on the clue cell itself, which is not in the white cell map,
                    // so it only adds from the next cell on. It stops when the following cell is
                    // blocking or past the edge.
                    for (int i = blackCell.y; i < grid.length; i++) {

                        WhiteCell wCell = getWhiteCellAt(blackCell.x, i);

                        if(wCell != null) {
                            // Cells whose intValue is -1 are skipped, so they add nothing to the
                            // sum.
                            int value = wCell.intValue();

                            if(value != -1) {
                                sumV += value;
                            }
                        }

                        // stop before the next blocking cell
                        if (i + 1 >= grid.length || "X".contains(grid[i + 1][blackCell.x]) || grid[i + 1][blackCell.x].contains("\\")) {
                            break;
                        }
                    }

                    // Clue 23 with 9 and 8 entered and one cell left empty leaves 23 - 17 = 6.
                    // Entries above the clue give a negative number.
                    int remaining = vertical - sumV;
                    blackCell.dynamicValueV = vertical == -1 ? "" : remaining + "";
                }

                if (horizontal != -1) {
                    int sumH = 0;

                    for (int i = blackCell.x; i < grid.length; i++) {

                        WhiteCell wCell = getWhiteCellAt(i, blackCell.y);

                        if(wCell != null) {
                            int value = wCell.intValue();

                            if(value != -1) {
                                sumH += value;
                            }
                        }

                        if (i + 1 >= grid.length || "X".contains(grid[blackCell.y][i + 1]) || grid[blackCell.y][i + 1].contains("\\")) {
                            break;
                        }
                    }

                    int remaining = horizontal - sumH;
                    blackCell.dynamicValueH = horizontal == -1 ? "" : remaining + "";
                }
            }
        }
    }

    /**
     * Pops the latest snapshot and hands it to Action.cancel together with this view. Then it
     * clears the selection and key highlights, counts the undo as a move, rebuilds the options
     * menu and redraws. With an empty history nothing happens.
     */
    public void undo() {
        if(actions != null && !actions.isEmpty()) {
            int last = actions.size() -1;

            Action action = actions.get(last);

            if(action != null) {
                actions.remove(last);

                Action.cancel(action, this);

                unselectedAllKeys();

                selectedWhiteCell = null;
                // The undo itself increments moves, so undoing never lowers the move count.
                moves++;
                ((Activity) getContext()).invalidateOptionsMenu();
                invalidate();
            }
        }
    }

    /**
     * True while any snapshot remains to be undone.
     */
    public boolean hasUndos() {
        return actions != null && !actions.isEmpty();
    }

}
