/*
 * Keeps pending achievement data in memory and persists it as one text line in the app's internal
 * files directory. The state has 26 unlock flags, eight level times and eight move counts that use
 * MAX_VALUE as "not set", and a map of integer ids to counters. saveInFile writes the whole state
 * after the code; loadFromFile merges a stored line into an outbox only when the stored code
 * equals that outbox's code. Loading deletes the file once a line was read or any error occurred,
 * so data that must survive another load has to be saved again afterwards.
 */
package com.selravo.kakuro.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * An utility class which holds the accomplishments/achievements of the app that are
 * waiting to be sent, and stores them locally in a file.
 */
public class AccomplishmentsOutbox implements Serializable {

    /**
     * Subdirectory under the context's files directory that holds the file; both load and save
     * create it on demand.
     */
    public static final String DIR = "kakuro_store";
    /**
     * Name of the single file inside DIR; it holds one outbox state, and each save overwrites it.
     */
    public static final String FILENAME = "accomplishments";
    public static final String KEY_PARAM = "outbox";
    /**
     * Separates the code and the 42 values in the first part and the map entries in the second;
     * split treats it as a regex, where ';' is literal.
     */
    public static final String SEPARATOR = ";";
    /**
     * Divides the fixed fields from the map entries; nothing written before it, including the
     * code, may contain '_', or loading would split in the wrong place.
     */
    public static final String MAP_SEPARATOR = "_";
    /**
     * Joins a map key to its value, as in "4=2".
     */
    public static final String MAP_ASSOCIATION = "=";

    /**
     * Unlock flags; loading can only turn them on, never off.
     */
    public boolean geekAchvt = false;
    public boolean studentAchvt = false;
    public boolean happyAchvt = false;
    public boolean coolDudeAchvt = false;
    public boolean classyAchvt = false;
    public boolean engineerAchvt = false;
    public boolean tenaciousAchvt = false;
    public boolean rockStarAchvt = false;
    public boolean mistertAchvt = false;
    public boolean mustacheAchvt = false;
    public boolean soldierAchvt = false;
    public boolean jackSparrowAchvt = false;
    public boolean avatarAchvt = false;
    public boolean zorroAchvt = false;
    public boolean zombieAchvt = false;
    public boolean robocopAchvt = false;
    public boolean sergentAchvt = false;
    public boolean pirateAchvt = false;
    public boolean incredibleAchvt = false;
    public boolean crazyAchvt = false;
    public boolean ironManAchvt = false;
    public boolean spockAchvt = false;
    public boolean ninjaAchvt = false;
    public boolean psychoticAchvt = false;
    public boolean goldmanAchvt = false;
    public boolean questionManAchvt = false;

    /**
     * Per-level times; Long.MAX_VALUE means no time recorded, which both isEmpty and loadFromFile
     * test for.
     */
    public long level6Time = Long.MAX_VALUE;
    public long level7Time = Long.MAX_VALUE;
    public long level8Time = Long.MAX_VALUE;
    public long level9Time = Long.MAX_VALUE;
    public long level10Time = Long.MAX_VALUE;
    public long level12Time = Long.MAX_VALUE;
    public long level14Time = Long.MAX_VALUE;
    public long level16Time = Long.MAX_VALUE;

    /**
     * Per-level move counts with Integer.MAX_VALUE as the unset marker, treated the same way as
     * the times.
     */
    public int move6 = Integer.MAX_VALUE;
    public int move7 = Integer.MAX_VALUE;
    public int move8 = Integer.MAX_VALUE;
    public int move9 = Integer.MAX_VALUE;
    public int move10 = Integer.MAX_VALUE;
    public int move12 = Integer.MAX_VALUE;
    public int move14 = Integer.MAX_VALUE;
    public int move16 = Integer.MAX_VALUE;

    /**
     * Achievement id to accumulated count; on load, file entries override in-memory values for the
     * same id.
     */
    public HashMap<Integer, Integer> mapAchievements = new HashMap<Integer, Integer>();

    /**
     * Written first in the file and compared on load; a stored line is merged only into an outbox
     * with an equal code, so the code must not contain ';' or '_'.
     */
    private String code;

    public AccomplishmentsOutbox(String code) {
        this.code = code;
    }

    /**
     * True only when no flag is set, the map is empty and every time and move count still holds
     * its MAX_VALUE marker; a single recorded time of 0 already makes it false.
     */
    public boolean isEmpty() {
        return
                !geekAchvt && !studentAchvt && !happyAchvt &&
                        !coolDudeAchvt && !classyAchvt && !engineerAchvt &&
                        !tenaciousAchvt && !rockStarAchvt && !mistertAchvt &&
                        !mustacheAchvt && !soldierAchvt && !jackSparrowAchvt &&
                        !avatarAchvt && !zorroAchvt && !zombieAchvt &&
                        !robocopAchvt && !sergentAchvt && !pirateAchvt &&
                        !incredibleAchvt && !crazyAchvt && !ironManAchvt &&
                        !spockAchvt && !ninjaAchvt && !psychoticAchvt &&
                        !goldmanAchvt && !questionManAchvt &&
                        mapAchievements.isEmpty() &&
                        level6Time==Long.MAX_VALUE && level7Time== Long.MAX_VALUE &&
                        level8Time== Long.MAX_VALUE && level9Time== Long.MAX_VALUE &&
                        level10Time== Long.MAX_VALUE && level12Time== Long.MAX_VALUE &&
                        level14Time== Long.MAX_VALUE && level16Time== Long.MAX_VALUE &&
                        move6==Integer.MAX_VALUE && move7== Integer.MAX_VALUE &&
                        move8==Integer.MAX_VALUE && move9== Integer.MAX_VALUE &&
                        move10==Integer.MAX_VALUE && move12== Integer.MAX_VALUE &&
                        move14==Integer.MAX_VALUE && move16== Integer.MAX_VALUE;
    }

    public boolean containsAchievement(Integer id){
        return mapAchievements.containsKey(id);
    }

    /**
     * Returns 0 for an absent id, so to callers a missing entry and a stored 0 look the same.
     */
    public int achievementValue(Integer id) {
        int value = 0;
        if(mapAchievements.containsKey(id)) {
            value = mapAchievements.get(id);
        }

        return value;
    }

    /**
     * Adds inc to the current count, or starts at inc when the id is absent: with 3 stored,
     * incAchievement(id, 2) stores 5. A negative inc lowers the count, and the int sum wraps on
     * overflow.
     */
    public void incAchievement(Integer id, int inc) {
        Integer value = mapAchievements.get(id);
        int newValue = inc;
        if(value!=null) {
            newValue+=value;
        }

        mapAchievements.put(id, newValue);
    }

    /**
     * Drops the id entirely, so afterwards containsAchievement returns false and achievementValue
     * returns 0.
     */
    public void removeAchievement(Integer id) {
        mapAchievements.remove(id);
    }

    /**
     * Writes this instance's state, replacing any earlier file content.
     */
    public void saveLocal(Context ctx){
        saveInFile(ctx, this);
    }

    /**
     * Merges the stored line into this instance and then deletes the file, as loadFromFile does.
     */
    public void loadLocal(Context ctx) {
        loadFromFile(ctx, this);
    }

    /**
     * Reads the file's first line and merges it into outbox: flags are ORed in, times and move
     * counts come from the file only where the outbox still holds MAX_VALUE, and map entries are
     * put over existing ones. Does nothing when ctx or outbox is null.
     */
    public static void loadFromFile(Context ctx, AccomplishmentsOutbox outbox) {
        if(ctx!=null && outbox!=null) {
            // Set when the file should be removed afterwards: after any first line is read,
            // whatever its code, and after any exception.
            boolean fileExpired = false;

            File dir = new File(ctx.getFilesDir(), DIR);
            // Makes sure DIR exists; a missing file itself is handled through the exception path
            // below.
            dir.mkdirs();
            File globalFile = new File(dir, FILENAME);

            FileReader fr = null;
            BufferedReader br = null;
            try {
                // Throws FileNotFoundException when nothing was saved yet; the catch then marks
                // the file for deletion, which changes nothing for a missing file.
                fr = new FileReader(globalFile);
                br = new BufferedReader(fr);

                // Only the first line is read, since saveInFile writes everything on one line
                // without a line break.
                String line = br.readLine();
                // An empty file yields null, which leaves fileExpired false, so the empty file is
                // kept.
                if (line != null) {
                    // Splits off the map part at MAP_SEPARATOR.
                    String[] tmp = line.split(MAP_SEPARATOR);
                    if (tmp != null) {
                        // first holds 43 fields: index 0 is the code, 1 to 26 the flags in
                        // declaration order, 27 to 34 the level times and 35 to 42 the move
                        // counts. A shorter line throws ArrayIndexOutOfBoundsException, and the
                        // catch then deletes the file.
                        String[] first = tmp[0].split(SEPARATOR);
                        String code = first[0];
                        // A stored line with another code is not merged, yet fileExpired is still
                        // set below, so its data is deleted.
                        if(code!=null && code.equals(outbox.code)) {
                            //load boolean data
                            boolean boolTmp = Boolean.valueOf(first[1]);
                            if(boolTmp) {
                                outbox.geekAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[2]);
                            if(boolTmp) {
                                outbox.studentAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[3]);
                            if(boolTmp) {
                                outbox.happyAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[4]);
                            if(boolTmp) {
                                outbox.coolDudeAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[5]);
                            if(boolTmp) {
                                outbox.classyAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[6]);
                            if(boolTmp) {
                                outbox.engineerAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[7]);
                            if(boolTmp) {
                                outbox.tenaciousAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[8]);
                            if(boolTmp) {
                                outbox.rockStarAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[9]);
                            if(boolTmp) {
                                outbox.mistertAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[10]);
                            if(boolTmp) {
                                outbox.mustacheAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[11]);
                            if(boolTmp) {
                                outbox.soldierAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[12]);
                            if(boolTmp) {
                                outbox.jackSparrowAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[13]);
                            if(boolTmp) {
                                outbox.avatarAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[14]);
                            if(boolTmp) {
                                outbox.zorroAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[15]);
                            if(boolTmp) {
                                outbox.zombieAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[16]);
                            if(boolTmp) {
                                outbox.robocopAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[17]);
                            if(boolTmp) {
                                outbox.sergentAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[18]);
                            if(boolTmp) {
                                outbox.pirateAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[19]);
                            if(boolTmp) {
                                outbox.incredibleAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[20]);
                            if(boolTmp) {
                                outbox.crazyAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[21]);
                            if(boolTmp) {
                                outbox.ironManAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[22]);
                            if(boolTmp) {
                                outbox.spockAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[23]);
                            if(boolTmp) {
                                outbox.ninjaAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[24]);
                            if(boolTmp) {
                                outbox.psychoticAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[25]);
                            if(boolTmp) {
                                outbox.goldmanAchvt = true;
                            }

                            boolTmp = Boolean.valueOf(first[26]);
                            if(boolTmp) {
                                outbox.questionManAchvt = true;
                            }

                            //load other stuff data
                            long longTmp = Long.valueOf(first[27]);
                            // A value other than MAX_VALUE in memory wins over the file, so a time
                            // recorded since the last save is kept; the file value, which may
                            // itself be MAX_VALUE, only fills an unset field.
                            if(outbox.level6Time == Long.MAX_VALUE) {
                                outbox.level6Time = longTmp;
                            }

                            longTmp = Long.valueOf(first[28]);
                            if(outbox.level7Time == Long.MAX_VALUE) {
                                outbox.level7Time = longTmp;
                            }

                            longTmp = Long.valueOf(first[29]);
                            if(outbox.level8Time == Long.MAX_VALUE) {
                                outbox.level8Time = longTmp;
                            }

                            longTmp = Long.valueOf(first[30]);
                            if(outbox.level9Time == Long.MAX_VALUE) {
                                outbox.level9Time = longTmp;
                            }

                            longTmp = Long.valueOf(first[31]);
                            if(outbox.level10Time == Long.MAX_VALUE) {
                                outbox.level10Time = longTmp;
                            }

                            longTmp = Long.valueOf(first[32]);
                            if(outbox.level12Time == Long.MAX_VALUE) {
                                outbox.level12Time = longTmp;
                            }

                            longTmp = Long.valueOf(first[33]);
                            if(outbox.level14Time == Long.MAX_VALUE) {
                                outbox.level14Time = longTmp;
                            }

                            longTmp = Long.valueOf(first[34]);
                            if(outbox.level16Time == Long.MAX_VALUE) {
                                outbox.level16Time = longTmp;
                            }

                            // Integer.valueOf throws NumberFormatException for non-numeric text;
                            // fields already assigned before that point keep their merged values,
                            // since nothing is rolled back.
                            int intTmp = Integer.valueOf(first[35]);
                            // Same rule as the times: the file's count fills the field only while
                            // it still holds Integer.MAX_VALUE.
                            if(outbox.move6== Integer.MAX_VALUE) {
                                outbox.move6 = intTmp;
                            }

                            intTmp = Integer.valueOf(first[36]);
                            if(outbox.move7== Integer.MAX_VALUE) {
                                outbox.move7 = intTmp;
                            }

                            intTmp = Integer.valueOf(first[37]);
                            if(outbox.move8== Integer.MAX_VALUE) {
                                outbox.move8 = intTmp;
                            }

                            intTmp = Integer.valueOf(first[38]);
                            if(outbox.move9== Integer.MAX_VALUE) {
                                outbox.move9 = intTmp;
                            }

                            intTmp = Integer.valueOf(first[39]);
                            if(outbox.move10== Integer.MAX_VALUE) {
                                outbox.move10 = intTmp;
                            }

                            intTmp = Integer.valueOf(first[40]);
                            if(outbox.move12== Integer.MAX_VALUE) {
                                outbox.move12 = intTmp;
                            }

                            intTmp = Integer.valueOf(first[41]);
                            if(outbox.move14== Integer.MAX_VALUE) {
                                outbox.move14 = intTmp;
                            }

                            intTmp = Integer.valueOf(first[42]);
                            if(outbox.move16== Integer.MAX_VALUE) {
                                outbox.move16 = intTmp;
                            }

                            // A save with an empty map ends in '_', and split drops that trailing
                            // empty string, so tmp has length 1 and this part is skipped. With
                            // entries, as in "...;42_3=5;7=1;", tmp[1] is "3=5;7=1;", whose
                            // trailing ';' split also drops.
                            if(tmp.length==2) {
                                //load map aspect
                                String[] second = tmp[1].split(SEPARATOR);

                                for(String tuple : second) {
                                    String[] tab = tuple.split(MAP_ASSOCIATION);
                                    // Each tuple must be key=value with integers on both sides;
                                    // anything else throws and ends the load through the catch.
                                    int key = Integer.valueOf(tab[0]);
                                    int val = Integer.valueOf(tab[1]);

                                    // put replaces an in-memory count for the same id instead of
                                    // adding to it.
                                    outbox.mapAchievements.put(key, val);
                                }
                            }
                        }
                        // Reached for every non-null first line, matching code or not, so the file
                        // is deleted once read.
                        fileExpired = true;
                    }
                }
            } catch (Exception e) {
                // Any parse or I/O failure also discards the file, so a malformed line is not
                // tried again on the next load.
                fileExpired = true;
            } finally {
                // Each close has its own try so that a failure on one still lets the other run;
                // close errors are ignored.
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {

                    }
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {

                    }
                }
            }

            // File.delete returns false rather than throwing when the file is absent, so nothing
            // happens when nothing was saved.
            if(fileExpired && globalFile!=null) {
                try {
                    globalFile.delete();
                } catch(Exception e) {

                }
            }
        }
    }

    /**
     * Record the accomplishments into the file FILENAME of the directory DIR, on a single line:
     * the code and the values separated by SEPARATOR, then MAP_SEPARATOR followed by the
     * achievements map entries.
     *
     * @param ctx         just a Context
     * @param outbox the accomplishments
     */
    public static void saveInFile(Context ctx, AccomplishmentsOutbox outbox) {
        // For a fresh outbox with code "c" and an empty map, the line is "c;" then 26 "false;"
        // entries, eight 9223372036854775807 values, eight 2147483647 values, and a final '_'.
        if (ctx != null && outbox != null) {

            File dir = new File(ctx.getFilesDir(), DIR);
            dir.mkdirs();
            File globalFile = new File(dir, FILENAME);
            FileWriter fw = null;
            try {
                // FileWriter truncates an existing file, so each save replaces the previous line
                // instead of appending to it.
                fw = new FileWriter(globalFile);

                // String.valueOf writes the text "null" for a null code.
                fw.write(String.valueOf(outbox.code));
                fw.write(SEPARATOR);

                //writing boolean stuff
                fw.write(String.valueOf(outbox.geekAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.studentAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.happyAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.coolDudeAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.classyAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.engineerAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.tenaciousAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.rockStarAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.mistertAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.mustacheAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.soldierAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.jackSparrowAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.avatarAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.zorroAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.zombieAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.robocopAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.sergentAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.pirateAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.incredibleAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.crazyAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.ironManAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.spockAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.ninjaAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.psychoticAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.goldmanAchvt));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.questionManAchvt));
                fw.write(SEPARATOR);

                //writing other stuff
                fw.write(String.valueOf(outbox.level6Time));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.level7Time));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.level8Time));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.level9Time));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.level10Time));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.level12Time));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.level14Time));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.level16Time));
                fw.write(SEPARATOR);

                fw.write(String.valueOf(outbox.move6));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.move7));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.move8));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.move9));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.move10));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.move12));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.move14));
                fw.write(SEPARATOR);
                fw.write(String.valueOf(outbox.move16));

                // No SEPARATOR precedes this marker, so move16 ends the first part when loading
                // splits on it.
                fw.write(MAP_SEPARATOR);

                // HashMap iteration order is unspecified, so entry order can differ between saves;
                // loading does not depend on it.
                Set<Map.Entry<Integer, Integer>> set = outbox.mapAchievements.entrySet();
                for(Map.Entry<Integer, Integer> entry : set)
                {
                    // Each entry is followed by SEPARATOR, leaving a trailing ';' that split
                    // ignores on load.
                    fw.write(String.valueOf(entry.getKey()) + MAP_ASSOCIATION + String.valueOf(entry.getValue()));
                    fw.write(SEPARATOR);
                }

                // Exceptions while writing are swallowed, so a failed save can leave a partial
                // line in the file.
                fw.flush();

            } catch (Exception e) {

            } finally {
                // Closing also flushes any buffered text; close errors are ignored.
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
    }
}
