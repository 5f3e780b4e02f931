/*
 * Tests the three-rank high-score table kept in the game's static fields. compareHighScores
 * returns the rank a score earns, or 0 for none, and shifts the lower entries down. The name
 * listener then writes the typed name into that rank.
 */
package net.rallator.lazyeyebricks_rebuild;

import com.badlogic.gdx.Input;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class HighScoresTest {

    private final MyLazyEyeBricksGame game = new MyLazyEyeBricksGame();

    @Before
    public void setUp() {
        game.setLocalHiScores(30, 20, 10, "  ANN", "  BOB", "  CAT");
    }

    private static Object field(String name) throws Exception {
        Field field = MyLazyEyeBricksGame.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static String[] names() throws Exception {
        return new String[] {(String) field("local_name_hi_1"), (String) field("local_name_hi_2"), (String) field("local_name_hi_3")};
    }

    @Test
    public void aScoreTakesItsRankAndPushesLowerScoresDown() {
        // A score equal to third place earns nothing, so a tie ranks below the score already
        // stored.
        assertEquals(0, game.compareHighScores(10));
        assertArrayEquals(new int[] {30, 20, 10}, game.getLocalHiScores());
        assertEquals(3, game.compareHighScores(15));
        assertArrayEquals(new int[] {30, 20, 15}, game.getLocalHiScores());
        assertEquals(2, game.compareHighScores(25));
        assertArrayEquals(new int[] {30, 25, 20}, game.getLocalHiScores());
        assertEquals(1, game.compareHighScores(31));
        assertArrayEquals(new int[] {31, 30, 25}, game.getLocalHiScores());
    }

    @Test
    public void namesMoveDownWithTheirScoresAndTheNewNameTakesTheRank() throws Exception {
        game.compareHighScores(40);
        ((Input.TextInputListener) field("textNameInputListener")).input("Zed");
        assertArrayEquals(new String[] {"  Zed", "  ANN", "  BOB"}, names());

        game.compareHighScores(35);
        ((Input.TextInputListener) field("textNameInputListener")).input("Alexander");
        // Longer names are cut to five characters: "Alexander" becomes "Alexa" at rank 2, and BOB
        // drops off the table.
        assertArrayEquals(new String[] {"  Zed", "Alexa", "  ANN"}, names());
    }
}
