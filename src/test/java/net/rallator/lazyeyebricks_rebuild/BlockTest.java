/*
 * Tests the falling piece on a 16-row by 10-column grid, where 0 is empty and any positive value
 * is filled. A piece enters from row 0, one row per fallOneRow call. Each call returns the whole
 * grid, settled cells included, and the filled() helper turns that grid into a string the tests
 * compare. Landing and game over are read from the game's static flags.
 */
package net.rallator.lazyeyebricks_rebuild;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BlockTest {

    private final int[][] settled = new int[16][10];

    @Before
    public void setUp() {
        // The flag is static and one test clears it, so each test restores it.
        MyLazyEyeBricksGame.stillAlive = true;
    }

    /** The filled cells of a grid as "row,col" in reading order. */
    private static String filled(int[][] grid) {
        StringBuilder cells = new StringBuilder();
        for (int r = 0; r < 16; r++) {
            for (int c = 0; c < 10; c++) {
                if (grid[r][c] > 0) cells.append(cells.length() > 0 ? " " : "").append(r).append(',').append(c);
            }
        }
        return cells.toString();
    }

    private static int[][] fall(block piece, int rows) {
        int[][] grid = null;
        for (int i = 0; i < rows; i++) grid = piece.fallOneRow();
        return grid;
    }

    @Test
    public void aNewPieceEntersOneRowPerFallCentred() {
        block upright = new block(1, 10, settled);
        // Rotation 10 is the upright line. Its bottom cell shows first, and after five falls it
        // fills rows 1 to 4 of column 5.
        assertEquals("0,5", filled(upright.fallOneRow()));
        assertEquals("0,5 1,5", filled(upright.fallOneRow()));
        assertEquals("1,5 2,5 3,5 4,5", filled(fall(upright, 3)));
        assertEquals("0,3 0,4 0,5 0,6", filled(new block(1, 1, settled).fallOneRow()));
        assertEquals("0,4 0,5 0,6 1,5", filled(fall(new block(6, 100, settled), 2)));
    }

    @Test
    public void aPieceLandsOnTheFloorAndOnASettledCell() {
        block square = new block(4, 1, settled);
        // Sixteen falls bring the square to rows 14 and 15 without landing; the seventeenth cannot
        // move the square, so it sets landed.
        fall(square, 16);
        assertFalse(MyLazyEyeBricksGame.landed);
        assertEquals("14,4 14,5 15,4 15,5", filled(square.fallOneRow()));
        assertTrue(MyLazyEyeBricksGame.landed);

        settled[10][4] = 9;
        square = new block(4, 1, settled);
        fall(square, 10);
        assertFalse(MyLazyEyeBricksGame.landed);
        assertEquals("8,4 8,5 9,4 9,5 10,4", filled(square.fallOneRow()));
        assertTrue(MyLazyEyeBricksGame.landed);
        assertTrue(MyLazyEyeBricksGame.stillAlive);
    }

    @Test
    public void aPieceThatLandsBeforeItHasFullyEnteredEndsTheGame() {
        settled[2][5] = 9;
        // The third fall is blocked by 2,5 while only two of the four cells are on the board, and
        // that counts as game over.
        fall(new block(1, 10, settled), 3);
        assertTrue(MyLazyEyeBricksGame.landed);
        assertFalse(MyLazyEyeBricksGame.stillAlive);
    }

    @Test
    public void movesStopAtTheWallsAndAtSettledCells() {
        block square = new block(4, 1, settled);
        fall(square, 5);
        assertEquals("3,3 3,4 4,3 4,4", filled(square.moveOneLeft()));
        for (int i = 0; i < 3; i++) square.moveOneLeft();
        assertEquals("3,0 3,1 4,0 4,1", filled(square.moveOneLeft()));
        for (int i = 0; i < 9; i++) square.moveOneRight();
        assertEquals("3,8 3,9 4,8 4,9", filled(square.moveOneRight()));

        settled[4][3] = 9;
        settled[3][6] = 9;
        square = new block(4, 1, settled);
        fall(square, 5);
        // The settled cells at 4,3 and 3,6 sit beside the square's two sides, so both moves return
        // the grid unchanged.
        assertEquals("3,4 3,5 3,6 4,3 4,4 4,5", filled(square.moveOneLeft()));
        assertEquals("3,4 3,5 3,6 4,3 4,4 4,5", filled(square.moveOneRight()));

        // A settled cell inside the bounding box, under an empty corner, stops the filled cell
        // that would move onto it.
        int[][] underACorner = new int[16][10];
        underACorner[5][5] = 9;
        block hook = new block(2, 100, underACorner);
        fall(hook, 6);
        // Moving left would carry the cell at 5,6 onto the settled 5,5, so the move is refused.
        // Hook 3 is refused the same way when moving right would carry 5,4 onto 5,5.
        assertEquals("4,4 4,5 4,6 5,5 5,6", filled(hook.moveOneLeft()));
        hook = new block(3, 100, underACorner);
        fall(hook, 6);
        assertEquals("4,4 4,5 4,6 5,4 5,5", filled(hook.moveOneRight()));
    }

    @Test
    public void rotationTurnsShiftsLeftAtTheRightWallAndIsRefusedOnSettledCells() {
        block line = new block(1, 1, settled);
        fall(line, 6);
        // Lying on row 5 across columns 3 to 6, the line turns about its bottom-left cell and
        // stands up in column 3.
        assertEquals("2,3 3,3 4,3 5,3", filled(line.rotateBlock()));
        assertEquals(10, MyLazyEyeBricksGame.currentblock.getRotation());

        for (int i = 0; i < 6; i++) line.moveOneRight();
        // Upright in column 9, a flat line would run past the wall, so it is shifted left to
        // columns 6 to 9.
        assertEquals("5,6 5,7 5,8 5,9", filled(line.rotateBlock()));
        assertEquals(100, MyLazyEyeBricksGame.currentblock.getRotation());

        settled[8][7] = 9;
        line = new block(1, 10, settled);
        fall(line, 9);
        // Lying flat from 8,5, the line would cover 8,7, so the turn is refused and the rotation
        // stays 10.
        assertEquals("5,5 6,5 7,5 8,5 8,7", filled(line.rotateBlock()));
        assertEquals(10, MyLazyEyeBricksGame.currentblock.getRotation());
    }
}
