/*
 * Tests how the outbox of pending achievements is written to and read back from app storage.
 * saved() fills an outbox with flags, best times, a move count and achievement increments, then
 * writes it with saveLocal. Each test calls loadLocal on a fresh outbox and checks what came back.
 * They also check that the file under DIR/FILENAME is gone afterwards.
 */
package com.selravo.kakuro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AccomplishmentsOutboxTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private AccomplishmentsOutbox saved() {
        AccomplishmentsOutbox outbox = new AccomplishmentsOutbox("kakuro");
        outbox.geekAchvt = true;
        outbox.questionManAchvt = true;
        outbox.level8Time = 40000;
        outbox.move16 = 150;
        // Increments to the same id add up, so id 7 holds 2 + 3 = 5 and id 9 holds 1.
        outbox.incAchievement(7, 2);
        outbox.incAchievement(7, 3);
        outbox.incAchievement(9, 1);
        outbox.saveLocal(ctx);
        return outbox;
    }

    private File file() {
        return new File(new File(ctx.getFilesDir(), AccomplishmentsOutbox.DIR), AccomplishmentsOutbox.FILENAME);
    }

    @Test
    public void whatIsSavedLoadsBackOnceAndTheFileIsDeleted() {
        saved();
        AccomplishmentsOutbox loaded = new AccomplishmentsOutbox("kakuro");
        // A new outbox starts empty, so every value checked below came from the file.
        assertTrue(loaded.isEmpty());
        loaded.loadLocal(ctx);

        assertTrue(loaded.geekAchvt && loaded.questionManAchvt);
        assertFalse(loaded.studentAchvt);
        assertEquals(40000, loaded.level8Time);
        // level6Time was never set and stays at Long.MAX_VALUE, which stands for no time recorded.
        assertEquals(Long.MAX_VALUE, loaded.level6Time);
        assertEquals(150, loaded.move16);
        assertEquals(5, loaded.achievementValue(7));
        assertEquals(1, loaded.achievementValue(9));
        // loadLocal deletes the file after reading, so the same queue is never loaded twice.
        assertFalse(file().exists());
    }

    @Test
    public void loadingMergesIntoWhatIsAlreadyQueued() {
        saved();
        AccomplishmentsOutbox queued = new AccomplishmentsOutbox("kakuro");
        queued.studentAchvt = true;
        queued.level8Time = 30000;
        queued.incAchievement(7, 10);
        queued.loadLocal(ctx);

        // Flags combine, so a flag set on either side stays set.
        assertTrue(queued.studentAchvt && queued.geekAchvt);
        // For times, the smaller value is kept: the queued 30000 beats the saved 40000.
        assertEquals(30000, queued.level8Time);
        assertEquals(150, queued.move16);
        assertEquals(5, queued.achievementValue(7));
    }

    @Test
    public void anotherAppsFileIsDiscarded() {
        saved();
        // An outbox for another app name discards the file saved for "kakuro" instead of loading
        // it.
        AccomplishmentsOutbox other = new AccomplishmentsOutbox("other");
        other.loadLocal(ctx);

        assertTrue(other.isEmpty());
        assertFalse(file().exists());
    }
}
