/*
 * Models the one falling piece of a grid game and draws it into a copy of the settled grid each
 * time it falls, moves sideways or turns. All state is static, so every instance shares one piece:
 * making a new one, as rotateBlock does, replaces the shape, size, position and both grids for all
 * of them. existedGrid holds the settled cells, and updatedGrid is that grid with the piece's
 * color values added; each move returns updatedGrid. checkLanded reports through
 * MyLazyEyeBricksGame.landed, and fallOneRow ends the game through MyLazyEyeBricksGame.stillAlive.
 */
package net.rallator.lazyeyebricks_rebuild;

import java.util.Arrays;

public class block {

    private static int type;
    private static int rotation;
    /**
     * Number of rows in blockgrid, the piece's height; width is its number of columns.
     */
    public static int length;
    public static int width;
    /**
     * Grid row of the piece's bottom row, starting at -1 above the grid, while startcol is the
     * grid column of its left edge.
     */
    public static int startrow;
    public static int startcol;
    private static int newrotation;

    private static int[][] updatedGrid; //existing grid with the moving block added onto it
    private static int[][] blockgrid; //shape of the current block, filled cells hold its color value
    private static int[][] existedGrid; //copy of the 16x10 grid of settled cells
    /**
     * Sets the shared state for a piece of blocktype at rotationint, copies settledGrid into both
     * grids and places the piece centered above row 0.
     */
    public block(int blocktype, int rotationint, int[][] settledGrid){
    //the grid passed in is the settled grid, never the updated grid

        type = blocktype;
        rotation = rotationint;
        updatedGrid = new int[MyLazyEyeBricksGame.row+1][MyLazyEyeBricksGame.col+1];
        existedGrid = new int[MyLazyEyeBricksGame.row+1][MyLazyEyeBricksGame.col+1];
        for (int irow=0; irow<=MyLazyEyeBricksGame.row; irow++){
            // The rows are copied, so moves never write into the caller's grid. settledGrid needs at
            // least 16 rows.
            updatedGrid[irow] = Arrays.copyOf(settledGrid[irow], settledGrid[irow].length);
            existedGrid[irow] = Arrays.copyOf(settledGrid[irow], settledGrid[irow].length);
        }
        //type times rotation (1, 10, 100, 1000) selects the shape
        switch ((type*rotation)) {
            // Types 1 to 7 times a power of ten give distinct products, so each case is one type
            // at one rotation: type 6 at rotation 100 is case 600. Each filled cell holds the type
            // number as its color value. Rotations 1 and 100 share a shape, as do 10 and 1000,
            // except for types 2, 3 and 6; type 4 is the same at all four. A product no case
            // matches leaves width, length and blockgrid as the last piece set them.
            case 1: {
                width = 4;
                length = 1;
                int colorbase = 1;
                blockgrid = new int[][]{{colorbase, colorbase, colorbase, colorbase}};
                break;
            }
            case 10: {
                width = 1;
                length = 4;
                int colorbase = 1;
                blockgrid = new int[][]{{colorbase},{colorbase},{colorbase},{colorbase}};
                break;
            }
            case 100: {
                width = 4;
                length = 1;
                int colorbase = 1;
                blockgrid = new int[][]{{colorbase, colorbase, colorbase, colorbase}};
                break;
            }
            case 1000: {
                width = 1;
                length = 4;
                int colorbase = 1;
                blockgrid = new int[][]{{colorbase},{colorbase},{colorbase},{colorbase}};
                break;
            }
            case 2: {
                width = 3;
                length = 2;
                int colorbase = 2;
                blockgrid = new int[][]{{colorbase,0,0},{colorbase,colorbase,colorbase}};
                break;
            }
            case 20: {
                width = 2;
                length = 3;
                int colorbase = 2;
                blockgrid = new int[][]{{colorbase, colorbase}, {colorbase, 0}, {colorbase, 0}};
                break;
            }
            case 200: {
                width = 3;
                length = 2;
                int colorbase = 2;
                blockgrid = new int[][]{{colorbase, colorbase, colorbase}, {0, 0, colorbase}};
                break;
            }
            case 2000: {
                width = 2;
                length = 3;
                int colorbase = 2;
                blockgrid = new int[][]{{0, colorbase}, {0, colorbase}, {colorbase, colorbase}};
                break;
            }
            case 3: {
                width = 3;
                length = 2;
                int colorbase = 3;
                blockgrid = new int[][]{{0,0,colorbase},{colorbase,colorbase,colorbase}};
                break;
            }
            case 30: {
                width = 2;
                length = 3;
                int colorbase = 3;
                blockgrid = new int[][]{{colorbase, 0}, {colorbase, 0}, {colorbase, colorbase}};
                break;
            }
            case 300: {
                width = 3;
                length = 2;
                int colorbase = 3;
                blockgrid = new int[][]{{colorbase, colorbase, colorbase}, {colorbase, 0, 0}};
                break;
            }
            case 3000: {
                width = 2;
                length = 3;
                int colorbase = 3;
                blockgrid = new int[][]{{colorbase, colorbase}, {0, colorbase}, {0, colorbase}};
                break;
            }
            case 4: {
                width = 2;
                length = 2;
                int colorbase = 4;
                blockgrid = new int[][]{{colorbase, colorbase}, {colorbase, colorbase}};
                break;
            }
            case 40: {
                width = 2;
                length = 2;
                int colorbase = 4;
                blockgrid = new int[][]{{colorbase, colorbase}, {colorbase, colorbase}};
                break;
            }
            case 400: {
                width = 2;
                length = 2;
                int colorbase = 4;
                blockgrid = new int[][]{{colorbase, colorbase}, {colorbase, colorbase}};
                break;
            }
            case 4000: {
                width = 2;
                length = 2;
                int colorbase = 4;
                blockgrid = new int[][]{{colorbase, colorbase}, {colorbase, colorbase}};
                break;
            }
            case 5: {
                width = 3;
                length = 2;
                int colorbase = 5;
                blockgrid = new int[][]{{0, colorbase, colorbase}, {colorbase, colorbase, 0}};
                break;
            }
            case 50: {
                width = 2;
                length = 3;
                int colorbase = 5;
                blockgrid = new int[][]{{colorbase, 0}, {colorbase, colorbase}, {0, colorbase}};
                break;
            }
            case 500: {
                width = 3;
                length = 2;
                int colorbase = 5;
                blockgrid = new int[][]{{0, colorbase, colorbase}, {colorbase, colorbase, 0}};
                break;
            }
            case 5000: {
                width = 2;
                length = 3;
                int colorbase = 5;
                blockgrid = new int[][]{{colorbase, 0}, {colorbase, colorbase}, {0, colorbase}};
                break;
            }
            case 6: {
                width = 3;
                length = 2;
                int colorbase = 6;
                blockgrid = new int[][]{{0, colorbase, 0}, {colorbase, colorbase, colorbase}};
                break;
            }
            case 60: {
                width = 2;
                length = 3;
                int colorbase = 6;
                blockgrid = new int[][]{{colorbase, 0}, {colorbase, colorbase}, {colorbase, 0}};
                break;
            }
            case 600: {
                width = 3;
                length = 2;
                int colorbase = 6;
                blockgrid = new int[][]{{colorbase, colorbase, colorbase}, {0, colorbase, 0}};
                break;
            }
            case 6000: {
                width = 2;
                length = 3;
                int colorbase = 6;
                blockgrid = new int[][]{{0, colorbase}, {colorbase, colorbase}, {0, colorbase}};
                break;
            }
            case 7: {
                width = 3;
                length = 2;
                int colorbase = 7;
                blockgrid = new int[][]{{colorbase, colorbase, 0}, {0, colorbase, colorbase}};
                break;
            }
            case 70: {
                width = 2;
                length = 3;
                int colorbase = 7;
                blockgrid = new int[][]{{0, colorbase}, {colorbase, colorbase}, {colorbase, 0}};
                break;
            }
            case 700: {
                width = 3;
                length = 2;
                int colorbase = 7;
                blockgrid = new int[][]{{colorbase, colorbase, 0}, {0, colorbase, colorbase}};
                break;
            }
            case 7000: {
                width = 2;
                length = 3;
                int colorbase = 7;
                blockgrid = new int[][]{{0, colorbase}, {colorbase, colorbase}, {colorbase, 0}};
                break;
            }
        }
        // -1 puts the whole piece above the grid, so the first fallOneRow brings its bottom row to
        // row 0.
        startrow = -1;
        // Integer halving centers the piece: width 4 gives column 3, widths 3 and 2 give column 4,
        // and width 1 gives column 5.
        startcol = 5-width/2;
    }

    public int[][] getBlockGrid(){
        return blockgrid;
    }
    public int getType(){
        return type;
    }
    public int getRotation() {
        return rotation;
    }

    /**
     * Checks for landing first, so a piece resting on something is not moved; otherwise it lowers
     * startrow by one and redraws the piece from the settled grid.
     */
    public int[][] fallOneRow(){
        checkLanded();
        if (!MyLazyEyeBricksGame.landed) {
            startrow = startrow + 1;
            // While startrow < length, only the bottom startrow+1 shape rows are inside the grid.
            // For length 2, startrow 0 draws shape row 1 in grid row 0, and startrow 1 draws shape
            // rows 0 and 1 in grid rows 0 and 1.
            if (startrow < length) {
                //block still partly above the top of the grid
                for (int ir = 0; ir <= startrow; ir++) { //should go from 0 to and including startrow
                    for (int ic = 0; ic < width; ic++) {
                        // Values are added, not copied, so empty shape cells leave whatever
                        // settled value is under them.
                        updatedGrid[ir][startcol + ic] = existedGrid[ir][startcol + ic] + blockgrid[length - (startrow + 1) + ir][ic];
                    }
                }
            } else {
                // Once the piece is fully inside, the row just above it is reset to its settled
                // contents, which clears the piece's old top row. The piece then spans rows
                // startrow-length+1 to startrow: with length 2 and startrow 2, row 0 is reset and
                // rows 1 and 2 are drawn.
                updatedGrid[startrow-length] = existedGrid[startrow-length];
                for (int ir = 0; ir < length; ir++) {
                    for (int ic = 0; ic < width; ic++) {
                        updatedGrid[startrow - length + 1 + ir][startcol + ic] = existedGrid[startrow - length + 1 + ir][startcol + ic] + blockgrid[ir][ic];
                    }
                }
            }
        } else {
            // startrow <= length-1 means the top row is at grid row 0 or above, so a length-3
            // piece landing with startrow 2 also ends the game.
            if (startrow <= length-1) { // landed before fully entering the grid, so the game is over
                MyLazyEyeBricksGame.stillAlive = false;
            }
        }

        return updatedGrid;
    }
    /**
     * Sets MyLazyEyeBricksGame.landed from the current position without moving the piece; each
     * sideways move and rotation calls it after redrawing.
     */
    public void checkLanded(){
        MyLazyEyeBricksGame.landed = false;
        // A block whose bottom has reached the last grid row has landed.
        if (startrow >= MyLazyEyeBricksGame.row) {
            MyLazyEyeBricksGame.landed = true;
        } else if (startrow > -1){
            landed:{
                for (int br = 0; br < length; br++) { //loop through block vertical length
                    for (int bc = 0; bc < width; bc++) { //loop through block horizontal width
                        if (block.blockgrid[br][bc] != 0) { //if this cell of the block is filled
                            // Only filled cells that are on the shape's bottom row, or that have
                            // an empty shape cell under them, are checked. In {{2,0,0},{2,2,2}} at
                            // startrow 5, the three bottom cells are tested against grid row 6,
                            // and the top cell is skipped.
                            if ( (! (br<length-1)) || ((blockgrid[br+1][bc] <= 0)) ) { //if no filled cell of the block lies directly below
                                //skip cells whose row below is still above the grid
                                    if(!(startrow - length + 1 + br + 1 <= -1)){
                                        // The tested cell is one row below the shape cell, at grid
                                        // row startrow-length+2+br.
                                        if(existedGrid[startrow - length + 1 + br + 1][startcol+bc] > 0) { // gridposition is 0 if this grid position has no color and > 0 if it has a color
                                            MyLazyEyeBricksGame.landed = true;
                                        }
                                    }
                            }
                        }
                        // The labeled break leaves both loops at the first contact, so landed
                        // stays true.
                        if (MyLazyEyeBricksGame.landed) {
                            break landed;
                        }
                    }
                    if (MyLazyEyeBricksGame.landed) {
                        break landed;
                    }
                }
            }
        } else {
            // A piece still wholly above the grid, at startrow -1, cannot land.
            MyLazyEyeBricksGame.landed = false;
        }

    }
    /**
     * Shifts the piece one column right when there is room and no filled cell would overlap a
     * settled cell. Otherwise the grid is returned unchanged, but landed is still recomputed.
     */
    public int[][] moveOneRight(){
        // startcol+width-1 is the piece's rightmost column, so the move is allowed only while that
        // column is below col.
        if (startcol+width <= MyLazyEyeBricksGame.col){
            boolean canMove = true;
            // Checks each filled cell of the block one column to the right, in the same
            // min(length, startrow+1) rows that are drawn. A filled cell that would meet a nonzero
            // settled cell stops the move.
            for (int rowtest=0; rowtest < Math.min(length,startrow+1); rowtest++){
                for (int celltest=0; celltest < width; celltest++){
                    if (block.existedGrid[startrow-rowtest][startcol+1+celltest] != 0 && blockgrid[length-1-rowtest][celltest] != 0){
                        canMove = false;
                        break;
                    }
                }
            }
            if (canMove){ // if the cells to the right are free
                // Rebuilding every row from existedGrid erases the piece at its old column before
                // it is drawn at the new one.
                for (int irow=0; irow<=MyLazyEyeBricksGame.row; irow++){
                    updatedGrid[irow] = Arrays.copyOf(block.existedGrid[irow], block.existedGrid[irow].length);
                }
                startcol++;
                // With startrow -1 no rows are tested or drawn, so the column changes while the
                // piece is still above the grid.
                for (int rowchoice = 0; rowchoice < Math.min(length,startrow+1); rowchoice++){
                    for (int cellchoice=0; cellchoice < width; cellchoice++){
                        block.updatedGrid[startrow-rowchoice][startcol+cellchoice] = block.existedGrid[startrow-rowchoice][startcol+cellchoice] + blockgrid[length-1-rowchoice][cellchoice];
                    }
                }
            }
        }
        checkLanded();
        return block.updatedGrid;
    }
    /**
     * Mirror of moveOneRight: allowed while startcol is above 0, then tested, rebuilt and drawn
     * the same way.
     */
    public int[][] moveOneLeft(){
        if (startcol > 0){
            boolean canMove = true;
            // Same check as moving right, one column to the left.
            for (int rowtest=0; rowtest < Math.min(length,startrow+1); rowtest++){
                for (int celltest=0; celltest < width; celltest++){
                    if (block.existedGrid[startrow-rowtest][startcol-1+celltest] != 0 && blockgrid[length-1-rowtest][celltest] != 0){
                        canMove = false;
                        break;
                    }
                }
            }
            if (canMove){
                for (int irow=0; irow<=MyLazyEyeBricksGame.row; irow++){
                    updatedGrid[irow] = Arrays.copyOf(block.existedGrid[irow], block.existedGrid[irow].length);
                }
                startcol--;
                for (int rowchoice = 0; rowchoice < Math.min(length,startrow+1); rowchoice++){
                    for (int cellchoice=0; cellchoice < width; cellchoice++){
                        block.updatedGrid[startrow-rowchoice][startcol+cellchoice] = block.existedGrid[startrow-rowchoice][startcol+cellchoice] + blockgrid[length-1-rowchoice][cellchoice];
                    }
                }
            }
        }
        checkLanded();
        return block.updatedGrid;
    }

    /**
     * Turns the piece by making a new block at the next rotation. The new piece is kept only if
     * its cells inside the grid miss every settled cell; otherwise the old piece is made again.
     */
    public int[][] rotateBlock(){
        //rotations cycle 1, 10, 100, 1000
        if (rotation >= 1000){
            newrotation = 1;
        } else {
            // Example: rotation 100 becomes 1000, and 1000 wraps to 1.
            newrotation = rotation * 10;
        }
        // The backups are needed because the constructor resets startrow to -1 and startcol to the
        // center, and replaces every shared field.
        int backuprotation = rotation;
        int backupstartrow = startrow;
        int backupstartcol = startcol;
        //re-instantiate with new rotation
         MyLazyEyeBricksGame.currentblock = new block(type, newrotation, existedGrid);
        startrow = backupstartrow;
        startcol = backupstartcol;
        //shift left if the rotated block would stick out on the right
        startcol = startcol - (Math.max(0,(startcol+width-1)-MyLazyEyeBricksGame.col));
        boolean rotationClear = true;
        rotateclearcollidetest:
        for (int rotchkrow=0; rotchkrow<(length); rotchkrow++){
            for (int rotchkcol=0; rotchkcol<width; rotchkcol++){
                if (blockgrid[rotchkrow][rotchkcol] != 0){
                    // Only cells whose grid row startrow-length+1+rotchkrow is 0 or greater are
                    // tested.
                    if ((!(startrow+rotchkrow < length-1))){
                        if (existedGrid[startrow-length+1+rotchkrow][startcol+rotchkcol] != 0){
                            rotationClear = false;
                        }
                    } else {
                        rotationClear = true; //was default anyway
                    }
                }
                if (!rotationClear){
                    break rotateclearcollidetest;
                }
            }
        }
        // On a collision the old shape is rebuilt at the saved position, which also drops any
        // leftward shift.
        if (!rotationClear){
            //revert to the old rotation and start point
            MyLazyEyeBricksGame.currentblock = new block(type, backuprotation, existedGrid);
            startcol = backupstartcol;
            startrow = backupstartrow;
        }
        //draw the block at its position in the updated grid
        for (int rowchoice = 0; rowchoice < Math.min(length,startrow+1); rowchoice++){
            for (int cellchoice=0; cellchoice < width; cellchoice++){
                updatedGrid[startrow-rowchoice][startcol+cellchoice] = existedGrid[startrow-rowchoice][startcol+cellchoice] + blockgrid[length-1-rowchoice][cellchoice];
            }
        }
        // Recomputing landed here covers a turned shape whose new lower cells now rest on settled
        // cells.
        checkLanded();
        return updatedGrid;
    }

}
