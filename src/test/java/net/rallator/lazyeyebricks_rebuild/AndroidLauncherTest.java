/*
 * Robolectric tests of the Android launcher's life cycle. Starting must put the game view in the
 * content frame, show the swipe hint and load the saved high scores. Stopping must save the scores
 * and pause the game. Tests that end or recreate the activity first set the game's static thread,
 * because the lifecycle code expects it to be set and nothing else sets it in these tests.
 */
package net.rallator.lazyeyebricks_rebuild;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.ShadowAndroidGraphics.class)
public class AndroidLauncherTest {

    /** Stands in for the device's GL: Robolectric has no native EGL to report OpenGL ES 2.0. */
    @Implements(AndroidGraphics.class)
    public static class ShadowAndroidGraphics {
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Keeps the backend from loading libGDX's native libraries during these JVM tests.
        GdxNativesLoader.disableNativesLoading = true;
        // Mode 0 is private mode. These are the preferences the launcher reads on start and writes
        // on stop, as the tests below check.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myLazyEyeBricksLocalHiScoresPrefsKey", 0);
    }

    private void seedScores() {
        // Three scores in falling order and a name for the top rank only; commit() writes
        // synchronously, so the launcher sees them.
        prefs.edit()
                .putInt("myLazyEyeBricksLocalHiScoreshi1", 30)
                .putInt("myLazyEyeBricksLocalHiScoreshi2", 20)
                .putInt("myLazyEyeBricksLocalHiScoreshi3", 10)
                .putString("myLazyEyeBricksLocalHiScoresNamehi1", "  ANN")
                .commit();
    }

    /** The GL thread never runs here, so create() never builds the game thread: stand in for it. */
    private static void standInForCreate() throws Exception {
        Field thread = MyLazyEyeBricksGame.class.getDeclaredField("thread");
        thread.setAccessible(true);
        thread.set(null, new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }));
    }

    @Test
    public void startShowsTheGameAndLoadsTheSavedScores() throws Exception {
        seedScores();
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidLauncher activity = controller.get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof AndroidLauncher.GameFragment);
        ViewGroup content = activity.findViewById(android.R.id.content);
        AndroidGraphics graphics = (AndroidGraphics) ((AndroidFragmentApplication) fragment).getGraphics();
        // The game view's parent is the content frame itself, so nothing is layered between them.
        assertEquals(content, graphics.getView().getParent());
        assertEquals("Swipe to control", ShadowToast.getTextOfLatestToast());
        // A fresh game instance sees the loaded scores, so they are kept in static state rather
        // than per instance.
        assertArrayEquals(new int[] {30, 20, 10}, new MyLazyEyeBricksGame().getLocalHiScores());

        // A recreated activity, as after a configuration change, shows one game view, not two.
        standInForCreate();
        controller.recreate();
        // A count of 2 would mean the old and the new game views both stayed attached.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void firstStartHoldsEmptyScores() {
        // Scores set before launch are overwritten: with no saved keys, the launcher loads zero
        // for every rank.
        new MyLazyEyeBricksGame().setLocalHiScores(5, 4, 3, "A", "B", "C");
        Robolectric.buildActivity(AndroidLauncher.class).setup();
        assertArrayEquals(new int[] {0, 0, 0}, new MyLazyEyeBricksGame().getLocalHiScores());
    }

    @Test
    public void stopWritesTheScoresAndPausesTheGame() throws Exception {
        seedScores();
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        standInForCreate();
        // Cleared first, so the assertion at the end shows that stopping is what sets it.
        MyLazyEyeBricksGame.paused = false;
        // Rank 1 for 50 shifts the in-memory table to 50, 30, 20 before the stop saves it.
        assertEquals(1, new MyLazyEyeBricksGame().compareHighScores(50));

        controller.pause().stop();

        assertEquals(50, prefs.getInt("myLazyEyeBricksLocalHiScoreshi1", -1));
        assertEquals(30, prefs.getInt("myLazyEyeBricksLocalHiScoreshi2", -1));
        assertEquals(20, prefs.getInt("myLazyEyeBricksLocalHiScoreshi3", -1));
        assertEquals("  ANN", prefs.getString("myLazyEyeBricksLocalHiScoresNamehi1", null));
        // No name was typed for the new top score, so rank 1 keeps the old name while a copy of it
        // moved down to rank 2.
        assertEquals("  ANN", prefs.getString("myLazyEyeBricksLocalHiScoresNamehi2", null));
        assertTrue(MyLazyEyeBricksGame.paused);
    }
}
