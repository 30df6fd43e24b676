/*
 * Persists StoredKakuro grids as Java-serialized files in the app's private files directory, one
 * file per grid, named by a prefix plus the grid's date formatted with FORMAT_DATE_STORE. saveGrid
 * writes a grid only when no file of that name exists, then calls cleanGrids, which lists the
 * prefixed files newest-first by modification time and deletes all beyond NB_GRID_TO_STORE. The
 * loaders deserialize files and stamp each grid with its file's modification time.
 * loadLastStoredGrid takes the first entry of that sorted list, so it returns the most recently
 * written grid that could be read.
 */
package com.selravo.kakuro.utils;

import android.content.Context;
import android.util.Log;

import com.selravo.kakuro.model.StoredKakuro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class StoreUtils {
	
	/**
	 * The key format differs from the display format only in using hyphens in the time part; two
	 * grids whose dates fall in the same second get the same file name, so saveGrid skips the
	 * second one.
	 */
	public static final SimpleDateFormat FORMAT_DATE_STORE = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss", Locale.FRENCH);
	public static final SimpleDateFormat DISPLAY_DATE_STORE = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.FRENCH);
	public static final String KAKURO_PREFIX = "Kakuro_";
	/**
	 * Number of newest grid files cleanGrids keeps; with 1, each saveGrid call that passes the
	 * existence check leaves a single prefixed file.
	 */
	public static final int NB_GRID_TO_STORE = 1;

	/**
	 * Matches any file name starting with the prefix, so counting, listing, pruning and clearing
	 * all act on the same set of files.
	 */
	private final static FilenameFilter fileNameFilter = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			return filename.startsWith(KAKURO_PREFIX);				
		}
	};
	
	/**
	 * Checks for the file whose name keyForGrid derives from the grid's date; a null context or
	 * grid gives false.
	 */
	public static boolean existsGrid(Context ctx, StoredKakuro storedKakuro) {
		boolean found = true;
		
		if (ctx == null || storedKakuro == null) {
			found = false;
		} else {
			String key = keyForGrid(storedKakuro);
			File file = ctx.getFileStreamPath(key);
			if (file != null) {				
				found = file.exists();					
			}
		}
		
		return found;
	}
	
	/**
	 * Uses the same derived name as saveGrid; returns deleteFile's result, or false on null
	 * arguments.
	 */
	public static boolean deleteGrid(Context ctx, StoredKakuro storedKakuro) {
		boolean ok = false;
		
		if (ctx != null && storedKakuro != null) {
			ok = ctx.deleteFile(keyForGrid(storedKakuro));
		}
		
		return ok;
	}
	
	/**
	 * The existence check means re-saving a grid whose date is unchanged writes nothing.
	 */
	public static void saveGrid(Context ctx, StoredKakuro storedKakuro) {
		if (ctx != null && !existsGrid(ctx, storedKakuro)) {
			String key = keyForGrid(storedKakuro);
			FileOutputStream fos = null;
			
			try {
				fos = 	ctx.openFileOutput(key, Context.MODE_PRIVATE);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(storedKakuro);
				
				
			} catch (Throwable e) {				
				// Any failure, including serialization errors, is logged and swallowed; the stream
				// is still closed and cleanGrids still runs.
				Log.e("KAKU", e.getMessage());	
				
			} finally {
				
				if (fos != null) {
					try {
						fos.close();						
					} catch (Exception e) {																			
					} 								
				}			
				
			}
			
			// Pruning runs after the write, so the file just written, having the latest
			// modification time, is normally the one kept.
			cleanGrids(ctx);
		}
	}
	
	/**
	 * Example: with three prefixed files sorted newest first, nbGrids is 3 and the loop deletes
	 * indexes 1 and 2, keeping index 0.
	 */
	private static void cleanGrids(Context ctx) {
		if (ctx != null) {			
			int nbGrids = nbStoredGrids(ctx);
			if (nbGrids > NB_GRID_TO_STORE) {
				File[] files = storedGrids(ctx);
				if (files != null) {
					for (int i = NB_GRID_TO_STORE ; i < nbGrids ; i++) {
						files[i].delete(); // ignore results
					}
				}
			}
		}
	}	
	
	/**
	 * Rebuilds the file name from the date alone; level is only checked for being non-negative and
	 * takes no part in the name. Any read or cast failure is swallowed and yields null.
	 */
	public static StoredKakuro loadGrid(Context ctx, int level, Date date) {
		StoredKakuro storedKakuro = null;
		
		if (ctx == null || level < 0 || date == null) {
			storedKakuro = null;
			
		} else {	
			String key = KAKURO_PREFIX + keyForGrid(date);
			File file = ctx.getFileStreamPath(key);
			
			FileInputStream fis = null;
			ObjectInputStream in = null;
					
			try {
				fis	= new FileInputStream(file);
				in = new ObjectInputStream(fis);
				storedKakuro = (StoredKakuro) in.readObject();
				
				if (storedKakuro != null) {
					// The last-modified value comes from the file on disk, not from the serialized
					// object.
					storedKakuro.setLastModified(file.lastModified());
				}
				
			} catch (Throwable e) {
				
			} finally {
				
				try {
					
					if (fis != null) {
						fis.close();
					}
					
					if (in != null) {
						in.close();
					}
					
				} catch (Exception e) {}
			}
		}
		
		return storedKakuro;
	}
	
	/**
	 * Same deserialization as the date-based overload, but from a given file; loadStoredGrids
	 * calls it for each listed file.
	 */
	public static StoredKakuro loadGrid(File file) {
		StoredKakuro storedKakuro = null;
		
		if (file != null) {
			
			FileInputStream fis = null;
			ObjectInputStream in = null;
					
			try {
				fis	= new FileInputStream(file);
				in = new ObjectInputStream(fis);
				storedKakuro = (StoredKakuro) in.readObject();
				
				if (storedKakuro != null) {
					storedKakuro.setLastModified(file.lastModified());
				}
				
			} catch (Throwable e) {
			} finally {
				
				try {
					
					if (fis != null) {
						fis.close();
					}
					
					if (in != null) {
						in.close();
					}
					
				} catch (Exception e) {}
			}
		}
		
		return storedKakuro;
	}
	
	public static int nbStoredGrids(Context ctx) {
		int nbStoredGrids = 0;
		
		if (ctx != null) {
			nbStoredGrids = ctx.getFilesDir().listFiles(fileNameFilter).length;
		}
		
		return nbStoredGrids;
	}
	
	/**
	 * Returns null only for a null context.
	 */
	public static File[] storedGrids(Context ctx) {
		File[] filesToReturn = null;
		
		if (ctx != null) {		
			filesToReturn = ctx.getFilesDir().listFiles(fileNameFilter);
			if (filesToReturn.length > 1) {
				Arrays.sort(filesToReturn, new Comparator<File>() {
					@Override
					public int compare(File lhs, File rhs) {
						// Negating the comparison sorts newest first: a file modified at 2000 ms
						// comes before one modified at 1000 ms.
						return Long.valueOf(lhs.lastModified()).compareTo(Long.valueOf(rhs.lastModified()))*-1;
					}
				});
			}
		}
		
		return filesToReturn;
	}
	
	/**
	 * Files that fail to deserialize are skipped, so the list can be shorter than the file count
	 * but keeps the newest-first order.
	 */
	public static ArrayList<StoredKakuro> loadStoredGrids(Context ctx) {
		ArrayList<StoredKakuro> grids = new ArrayList<StoredKakuro>();
		
		if (ctx != null) {
			File[] files = storedGrids(ctx);
			for (File file : files) {
				StoredKakuro tmp = loadGrid(file);
				if (tmp != null) {
					grids.add(tmp);
				}
			}
		}
		
		return grids;
	}
	
	/**
	 * Thanks to the newest-first order, index 0 is the most recently modified grid that loaded; an
	 * empty list gives null.
	 */
	public static StoredKakuro loadLastStoredGrid(Context ctx) {
		StoredKakuro storedKakuro = null;
		
		ArrayList<StoredKakuro> grids = loadStoredGrids(ctx);
		if (grids != null && !grids.isEmpty()) {
			storedKakuro = grids.get(0);
		}
		
		return storedKakuro;
	}
	
	public static String keyForGrid(Date date) {
		return formatDateForStore(date);
	}
	
	/**
	 * The date-only overload omits the prefix, which is why the date-based loadGrid prepends it
	 * itself.
	 */
	public static String keyForGrid(StoredKakuro storedKakuro) {
		return KAKURO_PREFIX + keyForGrid(storedKakuro.getDate());
	}
	
	public static String formatDateForStore(Date date){
		String ret = "";

		if (date != null) {
			ret = FORMAT_DATE_STORE.format(date);
		}

		return ret;
	}
	
	/**
	 * Deletes every prefixed file and ignores each delete result.
	 */
	public static void clear(Context ctx) {
		if (ctx != null) {
			File[] files = storedGrids(ctx);
			for (File file : files) {
				file.delete();
			}
		}
	}
}
