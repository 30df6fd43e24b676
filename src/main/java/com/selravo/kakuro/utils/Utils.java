/*
 * Helpers for text and bitmap sizing, dp conversion, time formatting, connectivity and the app's
 * default SharedPreferences. Stored values go through getLong/saveLong and typed variants that
 * commit synchronously. Scores accumulate under GENERAL_SCORE, and best times per grid size live
 * under the TIME_* keys, where Long.MAX_VALUE means no time recorded yet; manageBestTimes writes
 * them and getBestTimes formats them with formatTime. TIME_KEYS and GAME_LABELS both have eight
 * entries in the same size order.
 */
package com.selravo.kakuro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.selravo.kakuro.R;

/**
 * Utilitaire général.
 *
 */
public class Utils {	

	/**
	 * Returned by defaultLevel when LEVEL_KEY has never been written.
	 */
	public static final int DEFAULT_LEVEL = 8;
	
	public static final String TIME_6 = "time_6";
	public static final String TIME_7 = "time_7";
	public static final String TIME_8 = "time_8";
	public static final String TIME_9 = "time_9";
	public static final String TIME_10 = "time_10";
	public static final String TIME_12 = "time_12";
	public static final String TIME_14 = "time_14";
	public static final String TIME_16 = "time_16";
	/**
	 * getBestTimes returns times in this order, sizes 6 to 16; sizes 11, 13 and 15 have no key.
	 */
	public static final String TIME_KEYS[] 	= { TIME_6, TIME_7, TIME_8, TIME_9, TIME_10, TIME_12, TIME_14, TIME_16};				
	public static final int GAME_LABELS[] 	= { R.string.label_game6, R.string.label_game7, R.string.label_game8, R.string.label_game9,
				R.string.label_game10, R.string.label_game12, R.string.label_game14, R.string.label_game16 };
	
	public static final String SHOW_KAKURO_KEY = "show_kakuro";	
	public static final boolean SHOW_KAKURO_DEFAULT = true;
	
	public static final String GOOGLE_PLAY_GAMES_INTEGRATION_KEY = "google_play_games_integration";	
	public static final boolean GOOGLE_PLAY_GAMES_INTEGRATION_DEFAULT = true;
	
	public static final String GENERAL_SCORE = "general_score";
	public static final String GENERAL_MOVES = "general_moves";
	
	public static final long DEFAULT_GENERAL_SCORE = 0;
	public static final long DEFAULT_GENERAL_MOVES = 0;
	/**
	 * Being the largest long, this default is beaten by any real time, so manageBestTimes always
	 * records the first finish, and getBestTimes shows the not-available text for it.
	 */
	public static final long DEFAULT_TIME = Long.MAX_VALUE;
		

	public static final String SHOW_CONSTRAINTS_KEY = "show_constraints";
	public static final boolean SHOW_CONSTRAINTS_DEFAULT = false;
	
	public static final String DYNAMIC_CLUES_KEY = "dynamic_clues";
	public static final boolean DYNAMIC_CLUES_DEFAULT = false;

	public static final String REPEATED_DIGITS_KEY = "repeated_digits";
	public static final boolean REPEATED_DIGITS_DEFAULT = false;
	
	public static final String LEVEL_KEY = "level";

	/**
	 * Calcule l'homothétie pour l'image de façon à ce qu'elle rentre dans l'écran à 100%.
	 * 
	 * @param image L'image.
	 * @param screenWidth La largeur de l'écran.
	 * @param screenHeight La hauteur de l'écran.
	 * @return
	 */
	public static float calculateScale(Bitmap image, int screenWidth, int screenHeight) {
		// Stays 1 (no scaling) when the image already fits or any input is invalid.
		float ratio = 1.0f;

		if (image != null && screenWidth > 0 && screenHeight > 0) {
			int imgWidth = image.getWidth();
			int imgHeight = image.getHeight();

			if (imgHeight > screenHeight || imgWidth > screenWidth) {
				// to calculate the scale to fit to screen
				float tmp = (screenHeight - 20f) / imgHeight;

				// Tries fitting the height first; if the width would then overflow, fits the width
				// instead. Example: screen 1000x800, image 1200x600: tmp is 780/600 = 1.3,
				// 1200*1.3 = 1560 > 1000, so ratio = 980/1200 ≈ 0.817. The 20 px subtracted leaves
				// a margin.
				if ((int) (imgWidth * tmp) > screenWidth) {
					ratio = (screenWidth - 20f) / imgWidth;
				} else {
					ratio = (screenHeight - 20f) / imgHeight;
				}
			}
		}

		return ratio;
	}

	public static float dpiToPixels(Context ctx, float dpi) {
		float pixel = dpi;
		if (ctx != null) {
			float scale = ctx.getResources().getDisplayMetrics().density;
			// Multiplies by display density and adds 0.5 so a later int cast rounds; e.g. 10 at
			// density 1.5 gives 15.5. A null context returns the input unchanged.
			pixel = (dpi * scale + 0.5f);
		}
		return pixel;
	}

	/**
	 * Provide the first text size above {minTextSize} at which the text no longer fits
	 * inside a square of side {rectWidth}.
	 * 
	 * @param paint
	 * 				The Paint.
	 * @param minTextSize
	 * 						The minimum text size.
	 * @param rectWidth
	 * 					The width of the rectangle used.
	 * @param text
	 * 				The text.
	 * @return
	 */
	public static int getTextSizeForWidth(Paint paint, int minTextSize, float rectWidth, String text) {
		// A zero width returns 0. Otherwise starts at minTextSize + 1 and grows by 1 while both
		// text bounds stay strictly below rectWidth, returning the first size where either reaches
		// it; e.g. with min 10 and text fitting up to 13, it returns 14. The paint is left set to
		// the returned size.
		int ret = 0;
		
		if (Float.compare(rectWidth, 0.0f) != 0) {
			// min size for text
			minTextSize++;

			Rect bounds = null;

			int maxTextSize = minTextSize;

			do {				
				paint.setTextSize(maxTextSize);
				bounds = new Rect();
				paint.getTextBounds(text, 0, text.length(), bounds);

				if (!(bounds.width() < rectWidth && bounds.height() < rectWidth)) {
					break;
				}

				maxTextSize++;

			} while (true);
			
			ret = maxTextSize;
		}

		return ret;
	}
	
	public static Point getBounds(Paint p, String text) {
		Rect r = new Rect();
		p.getTextBounds(text, 0, text.length(), r);
		// Width is the advance width from measureText, while height comes from the tight glyph
		// bounds.
		int w = (int) p.measureText(text);
		int h = r.height();
		return new Point(w, h);
	}
	
	/**
	 * Print a long value in H:M:S format.
	 * 
	 * @param time
	 * 			The time to format.
	 * @return
	 */
	public static String formatTime(long time) {
		// Example: 3,723,000 ms gives 3 s, 2 min, 1 h, formatted "01:02:03"; with zero hours the
		// hour part is dropped, e.g. "02:03". Hours wrap at 24.
		long seconds	= (time / 1000) % 60;
		long minutes	= (time / 60000) % 60;
		long hours	= (time / 3600000)	% 24;	
		return (hours != 0 ? (String.format("%02d:", hours)) : "") + (String.format("%02d:%02d", minutes, seconds));
	}
	
	/**
	 * Returns null when key or context is null, otherwise the stored boolean or the default.
	 */
	public static Boolean getPreferenceValue(String key, Boolean defaultValue, Context ctx) {
		Boolean result = null;

		if (key != null && ctx != null) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			result = sharedPrefs.getBoolean(key, defaultValue);
		}

		return result;
	}	
	
	/**
	 * Vérifie la connexion.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isConnected(Context context) {
		// No active network means not connected; a network still connecting counts as connected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	public static int defaultLevel(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt(LEVEL_KEY, DEFAULT_LEVEL);
	}

	public static void setLevel(Context context, int level) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes to disk synchronously before returning.
		preferences.edit().putInt(LEVEL_KEY, level).commit();
	}
	
	public static void saveLong(Context context, String key, long value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putLong(key, value).commit();
	}

	public static void savePreference(Context context, String key, boolean value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean(key, value).commit();
	}

	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getLong(key, defaultValue);
	}
	
	/**
	 * Adds score to the stored running total; the default total is 0.
	 */
	public static void manageScore(Context ctx, int score) {
		long totalScore = getLong(ctx, GENERAL_SCORE, DEFAULT_GENERAL_SCORE);
		saveLong(ctx, GENERAL_SCORE, (score + totalScore));
	}
	
	public static String[] getBestTimes(Context ctx) {
		String[] arr = new String[TIME_KEYS.length];

		for (int i = 0; i < TIME_KEYS.length; i++) {
			long tmp = getLong(ctx, TIME_KEYS[i], DEFAULT_TIME);
			// The sentinel is shown as the not-available string instead of a formatted time.
			arr[i] = tmp == DEFAULT_TIME ? ctx.getString(R.string.not_available) : formatTime(tmp);
		}
				
		return arr;
	}
	
	/**
	 * Writes the sentinel under all eight keys, which readers treat the same as never having a
	 * time.
	 */
	public static void resetBestTimes(Context ctx) {
		saveLong(ctx, TIME_6, DEFAULT_TIME);
		saveLong(ctx, TIME_7, DEFAULT_TIME);
		saveLong(ctx, TIME_8, DEFAULT_TIME);
		saveLong(ctx, TIME_9, DEFAULT_TIME);
		saveLong(ctx, TIME_10, DEFAULT_TIME);
		saveLong(ctx, TIME_12, DEFAULT_TIME);
		saveLong(ctx, TIME_14, DEFAULT_TIME);
		saveLong(ctx, TIME_16, DEFAULT_TIME);
	}
	
	/**
	 * Manage best times for given size.
	 * 
	 * @param context
	 * @param size
	 * @param time
	 * @return a <code>boolean</code> which tell if current time is the best.
	 */
	public static boolean manageBestTimes(Context context, int size, long time) {
		String key = null;
		boolean ret = false;
		// Only the eight supported sizes map to a key; any other size leaves key null and returns
		// false without writing.
		switch (size) {
		case 6:
			key = TIME_6;
			break;
		case 7:
			key = TIME_7;
			break;
		case 8:
			key = TIME_8;
			break;
		case 9:
			key = TIME_9;
			break;
		case 10:
			key = TIME_10;
			break;
		case 12:
			key = TIME_12;
			break;
		case 14:
			key = TIME_14;
			break;
		case 16:
			key = TIME_16;
			break;				
		default:
			break;

		}

		if (key != null) {
			long value = getLong(context, key, DEFAULT_TIME);
			// Strictly smaller only: a tie is not a new best. Example: stored 90000, time 85000
			// saves 85000 and returns true.
			if (time < value) {
				ret = true;
				saveLong(context, key, time);
			}
		}
		
		return ret;
	}	
}
