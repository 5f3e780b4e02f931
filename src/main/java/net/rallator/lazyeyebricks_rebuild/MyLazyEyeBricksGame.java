package net.rallator.lazyeyebricks_rebuild;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Arrays;

public class MyLazyEyeBricksGame extends ApplicationAdapter {
	private static SpriteBatch batch; // object used to draw pictures
	private static Texture solidblk; // image of one solid block, for classic and lazyeye modes
	private static Texture solidblk_2; // image of the second solid block, used in the lazyeye mode
	private static Texture voidblk; // image of one transparent block
	private static Texture solidblk_left; // solid block image for the left eye
	private static Texture solidblk_right; // solid block image for the right eye
	private static Texture glassesTexture; // the image of glasses.
	private static TextureRegion solidregion; // image region of solid block
	private static TextureRegion solidregion_2; // image of solid block_2
	private static TextureRegion voidregion; // image region of void block
	private static TextureRegion solidregion_left; // image region for left 3d block
	private static TextureRegion solidregion_right; // image region for right 3d block
	/**
	 * Grids are row + 1 = 16 rows by col + 1 = 10 columns, so loops run to <= row and <= col.
	 */
	public static final int row = 15; // index of the last row of the main board
	public static final int col = 9; // index of the last column of the main board
	private static int blockimg_width = 0; // width of solid block image
	private static int blockimg_height = 0; // height of solid block image
	private static int scaled_block_width = 0; // width of solid block times a dynamic scale
	private static int scaled_block_height = 0; // height of solid block times a dynamic scale
	private static double[][] xcoordinates = new double[row+1][col+1]; // the set of x coordinates of blocks on GUI
	private static double[][] ycoordinates = new double[row+1][col+1]; // the set of y coordinate of blocks on GUI
	private static double scale = 1; // current scale of block image, about (block_screen_size / block_original_img_size)
	private static double original_scale = 1; // the scale at level 0 for the current set up
	private static int glasses = 0; // the type of colour glasses used in the lazyeye and 3d modes
	private static BitmapFont font; // BitmapFont used for content on GUI
	private static FreeTypeFontGenerator generator; // A generator used to generate the font mentioned above
	private static FreeTypeFontGenerator.FreeTypeFontParameter parameter; // A parameter used by the generator
	private static int sb_fontsize; // Fontsize on score board on GUI
	public static int score = 0; // Scores of the player, changed when a row is deleted
	private static int brokeTheRecord = 0; // Rank of the present score among the best three, 0 if none
	private static int local_hi_1 = 0; // 1st Highscore stored locally
	private static int local_hi_2 = 0; // 2nd Highscore stored locally
	private static int local_hi_3 = 0; // 3rd Highscore stored locally
	private static String local_name_hi_1 = "     "; // Name of the player with the 1st highscore
	private static String local_name_hi_2 = "     "; // Name of the player with the 2nd highscore
	private static String local_name_hi_3 = "     "; // Name of the player with the 3rd highscore
	private static String mode = "classic"; // Game mode of GUI, can be changed via a selection box
	private static final int sb_row = 3; // row number of next-block showing board
	private static final int sb_col = 3; // column number of next-block showing board
	private static final int max_glasses = 5; // index of the last available glasses type
	private static SelectBox modelist; // Selection box for all available modes
	private static Label modelabel; // Hint text for the mode list
	private static Label glasseslabel; // Hint text for the available colour glasses
	private static Image glassesimg; // Image of glasses used in the lazyeye mode
	private static ImageButton button_pause; // Button used to pause and resume runnables
	private static TextButton button_newgame; // Button used to start a new game
	private static ImageButton button_big; // A big button, where a player could rotate with one simple click
	private static ImageButton button_mute; // Button used to control sound effect
	private static ImageButton button_left; // Move-left button
	private static ImageButton button_right; // Move-right button
	private static ImageButton button_up; // Rotation button
	private static ImageButton button_down; // Moving-down button
	private static OrthographicCamera camera; // Camera that used to draw pictures on GUI
	private static String scorestr = "SCORE\n"+score+"\nLEVEL\n"+MyLazyEyeBricksGame.level; // score and level in string format, dynamically changed
	private static String gameover_high_score_str = "GAME OVER\n\nHIGH SCORES\n1. "+local_name_hi_1+" "+local_hi_1+"\n2. "+local_name_hi_2+" "+local_hi_2+"\n3. "+local_name_hi_3+" "+local_hi_3; // hint text showing highscores of the player
    private static Stage stage; // Stage on GUI
    private static Window statuswindow; // Window showing the status of the game when it is over
    private static Window pausedwindow; // Window showing the paused info in the centre of the screen
    private static Label pausedlabel; // Hint text for window "pausedwindow"
    private static Label statuslabel; // Hint text for window "statuswindow"
    private static Stage statusstage; // Stage that used to draw the window "statuswindow"
    private static Stage pausedstage; // Stage that used to draw the window "pausedwindow"
    private static ShapeRenderer outlineRenderer; // Object that used to draw the border of the playboard
    /**
     * Order: the four corner x,y pairs clockwise from the top-left, then the line width.
     */
    private static double outlineCoordinates[] = new double[9]; // Coordinates and line width of the border of the playboard
    public static boolean stillAlive = false; // Flag to decide if the game is still playing or game is over
    public static boolean paused = false; // Flag to decide if the game is paused or not
    public static boolean playedOnce = false; // Flag set once the game thread has run
    private static Object lock = new Object(); // Lock used to synchronize threads
    private static final double MIN_SCALE = 0.1; // Minimum of the available scale
    private static final double MAX_LEVEL = 10; // Maximum of available level
    private static Thread thread; // The big thread that controls the movement of blocks as well as the process after a block landed
    private static Runnable runnable; // The runnable that runs the thread
    public static boolean landed = true; // Flag that used to decide if the block landed on the board or not
    public static int[][] newgrid = new int[row+1][col+1]; // Grid that represents the blocks on the playboard
    public static int[][] existedgrid = new int[row+1][col+1]; // Grid that shows where were the blocks in the previous step
    public static int blocktype = 1; // Type of block that is falling down, represented in integer
    public static int rotation = 1; // The rotation code of the falling block
    private static int[][] nextblockgrid; // The grid of the next block
    public static int nextblocktype = 1; // The type of the next block
    public static int nextrotation = 1; // The rotation code of the next block
    public static block currentblock; // The falling block
    public static block nextblock; // The next block
    public static int level = 0; // The current level of the running game, max at 10 (max speed)
    public static int rowcounter = 0; // Counter shows how many rows deleted, not in use
    public static int colcounter = 0; // Counter shows colcounter, not in use
    public static int loop = 0; // Counter shows the loop number of the runnable, mostly used to debug
    private static double gap; // The 3d gap between the two eyes on GUI that makes the 3d effect
    private static double [][] sb_xcoordinates = new double[sb_row+1][sb_col+1]; // The set of x coordinates of the next-block showing board
    private static double [][] sb_ycoordinates = new double[sb_row+1][sb_col+1]; // The set of y coordinates of the next-block showing board
    private static double [][] xcoordinates_3d_left = new double[row+1][col+1]; // The set of x coordinates of lefteye used when mode is 3d
    private static double [][] xcoordinates_3d_right = new double[row+1][col+1]; // The set of x coordinates of righteye used when mode is 3d
    private static double [][] sb_3d_xcoordinates_left = new double[sb_row+1][sb_col+1]; // The set of x coordinates of lefteye used in the next-block showing block when mode is 3d
    private static double [][] sb_3d_xcoordinates_right = new double[sb_row+1][sb_col+1]; // The set of x coordinates of righteye used in the next-block showing block when mode is 3d
    private static final Color r_3d = new Color(1f,0,0,0.5f); // tranparent color red
    private static final Color g_3d = new Color(0,1f,0,0.5f); // tranparent color green
    private static final Color b_3d = new Color(0,0,1f,0.5f); // transparent color blue
    private static final Color m_3d = new Color(1f,0,1f,0.5f); // transparent color magenta
    private static final Color c_3d = new Color(0,1f,1,0.5f); // transparent color cyan
    private static final Color dr_3d = new Color(0.8f,0,0,0.5f); // transparent color dark red
    private static final Color dc_3d = new Color(0.6f,0.8f,1,0.5f); // transparent color dark cyan
    /**
     * Indexed by glasses 0 to 5, in step with rgbColors_right and the glasses texture switches.
     */
    private static ArrayList<Color> rgbColors_left = new ArrayList<Color>(Arrays.asList(r_3d,r_3d,r_3d,dr_3d,g_3d,m_3d)); // Color for left eye so that color scheme works properly
    private static ArrayList<Color> rgbColors_right = new ArrayList<Color>(Arrays.asList(g_3d,b_3d,c_3d,dc_3d,m_3d,c_3d)); // Color for right eye
    private static boolean showvoidblk = true; // Flag that used to decide if to show or not show the void blocks on GUI when mode is lazyeye
    /**
     * Milliseconds taken off the 1100 ms tick per level.
     */
    private static final int level_speed_step = 100;
    private static boolean delrowanimation = false; // Flag that used to check if is deleting row animation is running or not
    ArrayList<Integer> rowsToDel; // A list consists of all rows finally-decided to be deleted
    private static boolean muted = false; // Flag to decide if the sound effects are muted or not
    private static Skin skin_commodore; // The default skin used in the game
    private static double skin_fontsize; // Fontsize of font used when calling the default skin
    private InputMultiplexer inputmultiplexer; // Overall inputmultiplexer on GUI


    @Override
	public void create () {
        batch = new SpriteBatch();
        inputmultiplexer = new InputMultiplexer();

        prepareSound();
        prepareToRender();

        // a runnable that simply show a blinking arrow when player paused or game is over, to tell player simply to press this button
        animationrunnable = new Runnable() {
            @Override
            public void run() {
                // animationlock keeps two arrow threads from cycling blinkingArrowInt at the same
                // time.
                synchronized (animationlock) {
                    while (!stillAlive || paused) {
                        // Rendering is not continuous, so each arrow step has to ask for a frame.
                        Gdx.graphics.requestRendering();
                        blinkingArrowInt++;
                        // Cycles 1, 2, 3, matching the three arrow stages drawn in render().
                        if (blinkingArrowInt > 3) blinkingArrowInt = 1;
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            animationthread.interrupt();
                        }
                    }
                }
            }
        };
        animationthread = new Thread(animationrunnable);
        animationthread.start();

        // The brain of the whole game
        // To control everything, synchronized to make sure all grids are not messed up
        runnable = new Runnable() {
            @Override
            public void run() {
                // Cuts the arrow thread's sleep short so the join inside the loop returns without
                // a full 300 ms wait.
                animationthread.interrupt(); // Set blinking arrow stop blinking
                // Holding lock lets only one game thread run this loop at a time, even if a new
                // Thread starts before the old one has fully returned.
                synchronized (lock) {
                    // Both flags are read once per tick, so pause() or restartTheGame() end the
                    // loop only after the current sleep returns.
                    while (stillAlive && !paused) {
                        playedOnce = true;
                        if (landed) {
                            // A fresh grid, so cells cleared from newgrid do not linger from the
                            // previous landing.
                            existedgrid = new int[row+1][col+1];
                            // convert newgrid to finished stack grid
                            for (int rr = 0; rr <= row; rr++) {
                                for (int cc = 0; cc <= col; cc++) {
                                    if (newgrid[rr][cc] > 0) {
                                        // Every occupied cell becomes 9, which
                                        // populateGuiFromMatrix draws in lazyeye mode with the
                                        // first solid texture. Any other non-zero value gets the
                                        // second texture, so landed cells and the falling block
                                        // look different.
                                        existedgrid[rr][cc] = 9;
                                    }
                                }
                            }
                            // Rows are checked top to bottom, so rowsToDel is always ascending,
                            // which the compaction below relies on.
                            rowsToDel = new ArrayList<Integer>();
                            for (int chkr = 0; chkr <= row; chkr++) {
                                boolean complete = true;
                                for (int chkc = 0; chkc <= col; chkc++) {
                                    if (existedgrid[chkr][chkc] == 0) {
                                        complete = false;
                                        break;
                                    }
                                }
                                if (complete) {
                                    rowsToDel.add(chkr);
                                }
                            }
                            if (rowsToDel.size() > 0) {
                                newgrid = new int[row+1][col+1];
                                // idel counts the deleted rows already reached in this top-down
                                // copy.
                                int idel = 0;
                                // copy old one in all row that isn't deleted, idel++ when row un-deleted
                                for (int rr = 0; rr <= row; rr++) {
                                    // if the row is deleted, it will be on both idel and rr
                                    if (idel > 0 && rr == rowsToDel.get(idel - 1)) continue;
                                    try {
                                        // Keeps the target index within 0..row; a row whose
                                        // shifted index would pass the last row is not copied.
                                        if (rowsToDel.size() - idel + rr <= row) {
                                            // Rows are numbered from the top, so a kept row moves
                                            // down by the count of deleted rows not yet passed:
                                            // rowsToDel.size() - idel. With rowsToDel = [14], rows
                                            // 0 to 13 land on 1 to 14, row 14 is skipped, row 15
                                            // stays on 15, and new row 0 is left empty.
                                            newgrid[rowsToDel.size() - idel + rr] = Arrays.copyOf(existedgrid[rr], existedgrid[rr].length);
                                        }
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                        System.out.printf("old %d -> ", rr);
                                        System.out.printf("new %d \n", rowsToDel.size() - idel + rr);
                                        System.out.printf("idel = %d  rowstodel = ", idel);
                                        for (int xx = 0; xx < rowsToDel.size(); xx++) {
                                            System.out.printf("%d ", rowsToDel.get(xx));
                                        }
                                    }
                                    // Bumped on the row just above the next deleted row, so every
                                    // row after it shifts down by one less.
                                    if (idel < rowsToDel.size() && rr >= rowsToDel.get(idel) - 1) idel++;
                                }
                                for (int rr = 0; rr <= row; rr++) {
                                    existedgrid[rr] = Arrays.copyOf(newgrid[rr], newgrid[rr].length);
                                }
                                // One point per deleted row. Every 100 points raise the level,
                                // capped at MAX_LEVEL: going from 199 to 201 points moves level 1
                                // to 2.
                                score += rowsToDel.size();
                                if (score / 100 > level) {
                                    level = Math.min((int) MAX_LEVEL, score / 100);
                                    if (mode.equals("lazyeye")) {
                                        // Only lazyeye shrinks the blocks, by 5% per level-up and
                                        // never below MIN_SCALE. It then recomputes the board
                                        // coordinates for the new size.
                                        scale = Math.max(scale * 0.95, MIN_SCALE);
                                        populateCoordinates(blockimg_width, blockimg_height, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), scale);
                                    }
                                }
                                scorestr = "SCORE\n" + score + "\nLEVEL\n" + level;
                                Gdx.graphics.requestRendering();
                            }

                            loop++;
                            // blocktype is 1 to 7. rotation is 1, 10 or 100, since the exponent is
                            // 0, 1 or 2.
                            blocktype = (int) (Math.random() * 7.0) + 1;
                            rotation = (int) Math.pow(10, (int) (Math.random() * 3.0));
                            landed = false;
                            // After the first block, the falling block is built from the stored
                            // next type and rotation. The freshly drawn random pair becomes the
                            // next block shown on the side board.
                            if (nextblock != null) {
                                nextblock = new block(blocktype, rotation, existedgrid);
                                // The preview is a row-by-row Arrays.copyOf, so it shares no row
                                // arrays with the block's own grid.
                                nextblockgrid = new int[nextblock.getBlockGrid().length][nextblock.getBlockGrid()[0].length];
                                for (int i = 0; i < nextblock.getBlockGrid().length; i++) {
                                    nextblockgrid[i] = Arrays.copyOf(nextblock.getBlockGrid()[i], nextblock.getBlockGrid()[i].length);
                                }
                                Gdx.graphics.requestRendering();
                                currentblock = new block(nextblocktype, nextrotation, existedgrid);
                                nextblocktype = blocktype;
                                nextrotation = rotation;
                            } else {
                                // first block of the game: create the next block as well
                                nextblocktype = (int) (Math.random() * 7.0) + 1;
                                nextrotation = (int) Math.pow(10, (int) (Math.random() * 3.0));
                                nextblock = new block(nextblocktype, nextrotation, existedgrid);
                                nextblockgrid = new int[nextblock.getBlockGrid().length][nextblock.getBlockGrid()[0].length];
                                for (int i = 0; i < nextblock.getBlockGrid().length; i++) {
                                    nextblockgrid[i] = Arrays.copyOf(nextblock.getBlockGrid()[i], nextblock.getBlockGrid()[i].length);
                                }
                                Gdx.graphics.requestRendering();
                                currentblock = new block(blocktype, rotation, existedgrid);
                            }
                        }
                        // Runs on every tick, both right after spawning and while the block is
                        // falling.
                        newgrid = currentblock.fallOneRow();
                        Gdx.graphics.requestRendering();

                        try {
                            // Classic and 3d ticks last 1100 - level * 100 ms, which is 1100 ms at
                            // level 0 and 100 ms at level 10. Lazyeye always waits 1000 ms, and
                            // any other mode name skips the wait.
                            if (!mode.equals("classic") && !mode.equals("3d")) {
                                if (mode.equals("lazyeye")) {
                                    Thread.sleep(1000);
                                }
                            } else {
                                Thread.sleep(1100 - level * level_speed_step);
                            }
                        } catch (InterruptedException e) {
                            thread.interrupt();
                        }
                        // interrupt when user press button/restart/resume after paused, new blinking thread for needed
                        try {
                            // Waits for the blinking-arrow thread to leave its loop. It does so
                            // once the game is running and not paused, after the interrupt at the
                            // top of run() cut its sleep short. The wait is bounded by one arrow
                            // step: a thread started just before the game ended or paused blinks
                            // on, and an unbounded join would then hang this thread and the
                            // render thread that joins it.
                            animationthread.join(300);
                        } catch (InterruptedException e) {
                            animationthread.interrupt();
                        }

                        // A new arrow thread is started every tick. While the game runs, its loop
                        // ends at once, so the join on the next tick returns quickly.
                        animationthread.interrupt();
                        animationthread = new Thread(animationrunnable);
                        animationthread.start();
                    }
                    // A pause leaves the loop too: only a game that is over is ranked, so a
                    // paused score is neither asked a name for nor ranked twice.
                    brokeTheRecord = stillAlive ? 0 : compareHighScores(score);
                    // compareHighScores has already stored the score and built
                    // textNameInputListener for the rank reached; the dialog only supplies the
                    // name.
                    if (brokeTheRecord > 0) {
                        Gdx.input.getTextInput(textNameInputListener, "New High Score", "YourName (< 5 Characters)", "Name");
                    }
                    return;
                }
            }
        };
        thread = new Thread(runnable);

        // Index 1 puts the swipe detector behind the stage at index 0, so widget touches are
        // handled first. prepareToRender has already inserted the stage, and an insert at index 1
        // needs that entry to exist.
        inputmultiplexer.addProcessor(1, new SimpleDirectionGestureDetector(new SimpleDirectionGestureDetector.DirectionListener() {
            @Override
            public void onLeft() {
                if (stillAlive&&!paused) {
                    newgrid = currentblock.moveOneLeft();
                    if (!muted) sound_button.play(1f);
                }
            }

            @Override
            public void onRight() {
                if (stillAlive&&!paused) {
                    newgrid = currentblock.moveOneRight();
                    if (!muted) sound_button.play(1f);
                }
            }

            @Override
            public void onUp() {
                if (stillAlive&&!paused) {
                    newgrid = currentblock.rotateBlock();
                    if (!muted) sound_button.play(1f);
                }
            }

            @Override
            public void onDown() {
                if (stillAlive&&!paused) {
                    newgrid = currentblock.fallOneRow();
                    if (!muted) sound_button.play(1f);
                }
            }
        }));
        Gdx.input.setInputProcessor(inputmultiplexer);
	}

	public void restartTheGame() {
        // Cleared first so a running game loop exits at its next check. The join below then blocks
        // the caller until that happens, up to one tick.
        stillAlive = false;
        rowcounter = 0;
        colcounter = 0;
        loop = 0;
        landed = true;
        score = 0;
        level = 0;
        playedOnce = false;
        newgrid = new int[row+1][col+1];
        existedgrid = new int[row+1][col+1];
        scorestr = "SCORE\n"+score+"\nLEVEL\n"+level;
        Gdx.graphics.requestRendering();
        // A Thread can be started only once. A never-started thread is started directly, and a
        // finished one is replaced by a new Thread around the same runnable.
        if (thread.getState() == Thread.State.NEW) {
            stillAlive = true;
            paused = false;
            landed = true;
            thread.start();
        } else {
            try {
                thread.join();
            } catch (InterruptedException e) {
                thread.interrupt();
            }
            thread.interrupt();
            stillAlive = true;
            paused = false;
            landed = true;
            thread = new Thread(runnable);
            thread.start();
        }
    }
    @Override
    public void pause() {
	    // Set before the join so the game loop leaves its while; the join then blocks the caller
	    // for up to one tick.
	    paused = true;
        try {
            thread.join();
        } catch (InterruptedException e) {
            thread.interrupt();
        }
        thread.interrupt();
        super.pause();
    }
    @Override
    public void resume() {
	    if (paused) {
	        pause();
        } else {
	        unpause();
        }
        super.resume();
    }
    /**
     * Starts a new Thread because a finished one cannot be restarted. The join makes sure the old
     * thread has left the loop first.
     */
    public void unpause() {
        if (thread.getState() == Thread.State.NEW) {
            paused = false;
            thread.start();
        } else {
            try {
                thread.join();
            } catch (InterruptedException e) {
                thread.interrupt();
            }
            thread.interrupt();
            paused = false;
            thread = new Thread(runnable);
            thread.start();
        }
    }

    //In case app is paused, the blinking arrow should also be stopped
    private static int blinkingArrowInt = 1;
    private static Thread animationthread;
    private static Runnable animationrunnable;
    private static Object animationlock = new Object();

    private static Image blinkingArrowImg1;
    private static Image blinkingArrowImg2;
    private static Image blinkingArrowImg3;

    private static Stage animationstage1;
    private static Stage animationstage2;
    private static Stage animationstage3;

	private void prepareSound() {
        sound_button = Gdx.audio.newSound(Gdx.files.internal("sounds_button.wav"));
        sound_pause = Gdx.audio.newSound(Gdx.files.internal("sounds_pause.wav"));
        sound_mode = Gdx.audio.newSound(Gdx.files.internal("sounds_mode.wav"));
    }
	/**
	 * Rebuilds textures, scale, coordinates, fonts, skin and all stages for the current mode and
	 * glasses. It runs on resize, mode change, glasses change and new game, so it must cope with
	 * being called repeatedly.
	 */
	private void prepareToRender() {
        // A repeated call first releases what this game's previous call made, and takes that
        // stage out of the input multiplexer so its widgets no longer react.
        if (inputmultiplexer.getProcessors().contains(stage, true)) {
            inputmultiplexer.removeProcessor(stage);
            if (solidblk != null) solidblk.dispose();
            if (voidblk != null) voidblk.dispose();
            if (solidblk_2 != null) solidblk_2.dispose();
            if (solidblk_left != null) solidblk_left.dispose();
            if (solidblk_right != null) solidblk_right.dispose();
            glassesTexture.dispose();
            ((TextureRegionDrawable) blinkingArrowImg1.getDrawable()).getRegion().getTexture().dispose();
            ((TextureRegionDrawable) blinkingArrowImg2.getDrawable()).getRegion().getTexture().dispose();
            ((TextureRegionDrawable) blinkingArrowImg3.getDrawable()).getRegion().getTexture().dispose();
            disposeFontsAndStages();
        }
	    if (mode.equals("classic")) {
            solidblk = new Texture("solid.png");
            voidblk = new Texture("void.png");
            solidregion = new TextureRegion(solidblk);
            voidregion = new TextureRegion(voidblk);
            // Classic and lazyeye size the board from the void block image, 3d from the left-eye
            // block. Drawing passes these dimensions for every texture of the mode.
            blockimg_width = voidblk.getWidth();
            blockimg_height = voidblk.getHeight();
        } else if (mode.equals("lazyeye")) {
	        switch (glasses) {
                case 0:
                    solidblk = new Texture("solid_red.png");
                    solidblk_2 = new Texture("solid_green.png");
                    voidblk = new Texture("void_color.png");
                    solidregion_2 = new TextureRegion(solidblk_2);
                    break;
                case 1:
                    solidblk = new Texture("solid_red.png");
                    solidblk_2 = new Texture("solid_blue.png");
                    voidblk = new Texture("void_color.png");
                    solidregion_2 = new TextureRegion(solidblk_2);
                    break;
                case 2:
                    solidblk = new Texture("solid_red.png");
                    solidblk_2 = new Texture("solid_cyan.png");
                    voidblk = new Texture("void_color.png");
                    solidregion_2 = new TextureRegion(solidblk_2);
                    break;
                case 3:
                    solidblk = new Texture("solid_darkred.png");
                    solidblk_2 = new Texture("solid_cyan.png");
                    voidblk = new Texture("void_color.png");
                    solidregion_2 = new TextureRegion(solidblk_2);
                    break;
                case 4:
                    solidblk = new Texture("solid_green.png");
                    solidblk_2 = new Texture("solid_magenta.png");
                    voidblk = new Texture("void_color.png");
                    solidregion_2 = new TextureRegion(solidblk_2);
                    break;
                case 5:
                    solidblk = new Texture("solid_magenta.png");
                    solidblk_2 = new Texture("solid_cyan.png");
                    voidblk = new Texture("void_color.png");
                    solidregion_2 = new TextureRegion(solidblk_2);
                    break;
                default:
                    solidblk = new Texture("solid_red.png");
                    solidblk_2 = new Texture("solid_green.png");
                    voidblk = new Texture("void_color.png");
                    solidregion_2 = new TextureRegion(solidblk_2);
                    break;
            }
            solidregion = new TextureRegion(solidblk);
            voidregion = new TextureRegion(voidblk);
            blockimg_width = voidblk.getWidth();
            blockimg_height = voidblk.getHeight();
        } else if (mode.equals("3d")) {
	        switch (glasses) {
                case 0:
                    solidblk_left = new Texture("solid_3d_red.png");
                    solidblk_right = new Texture("solid_3d_green.png");
                    break;
                case 1:
                    solidblk_left = new Texture("solid_3d_red.png");
                    solidblk_right = new Texture("solid_3d_blue.png");
                    break;
                case 2:
                    solidblk_left = new Texture("solid_3d_red.png");
                    solidblk_right = new Texture("solid_3d_cyan.png");
                    break;
                case 3:
                    solidblk_left = new Texture("solid_3d_darkred.png");
                    solidblk_right = new Texture("solid_3d_cyan.png");
                    break;
                case 4:
                    solidblk_left = new Texture("solid_3d_green.png");
                    solidblk_right = new Texture("solid_3d_magenta.png");
                    break;
                case 5:
                    solidblk_left = new Texture("solid_3d_magenta.png");
                    solidblk_right = new Texture("solid_3d_cyan.png");
                    break;
                default:
                    solidblk_left = new Texture("solid_3d_red.png");
                    solidblk_right = new Texture("solid_3d_green.png");
                    break;
            }
            solidregion_left = new TextureRegion(solidblk_left);
            solidregion_right = new TextureRegion(solidblk_right);
            blockimg_width = solidblk_left.getWidth();
            blockimg_height = solidblk_left.getHeight();
        }

        // fit the scale to the screen size
        scale = Math.min((Gdx.graphics.getWidth()/(blockimg_width*15*1.1)),(Gdx.graphics.getHeight()/(blockimg_height*15*1.1)));

        outlineRenderer = new ShapeRenderer();
        outlineRenderer.setColor(Color.BLACK);

        // Must be set before populateCoordinates below, which uses it to place the score text and
        // the next-block board.
        sb_fontsize = blockimg_height;

        // original_scale is captured only at level 0. At higher levels, such as a resize mid-game,
        // scale is rebuilt as original_scale * 0.95^level; level 3 gives about 0.857 of it.
        if (level==0) {
            original_scale = scale;
        } else {
            scale = Math.max( original_scale * Math.pow(0.95, level), MIN_SCALE);
        }

        // Only lazyeye lays the board out with the shrinking scale; classic and 3d keep the
        // level-0 size.
        if (mode.equals("lazyeye")) {
            populateCoordinates(blockimg_width, blockimg_height, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), scale);
        } else {
            populateCoordinates(blockimg_width, blockimg_height, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), original_scale);
        }
        camera = new OrthographicCamera();
        camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        generator = new FreeTypeFontGenerator(Gdx.files.internal("joystix.ttf"));
        parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // The score font follows the block height times scale. populateCoordinates reserves four
        // lines of this size for scorestr.
        parameter.size = (int) (sb_fontsize*scale);
        font = generator.generateFont(parameter);

        skin_commodore = new Skin(Gdx.files.internal("skin/uiskin.json")); // load a default skin
        skin_fontsize = sb_fontsize * original_scale * 0.8;
        skin_commodore.getFont("commodore-64").getData().setScale((float)(skin_fontsize/20.0));

        modelist = new SelectBox(skin_commodore);
        // The list order must match the index switch in the listener and the setSelectedIndex
        // calls: 0 classic, 1 lazyeye (shown as TRAINING), 2 3d.
        modelist.setItems("CLASSIC", "TRAINING", "3D");
        // Selected before the listener is added, so restoring the current mode neither plays the
        // sound nor calls prepareToRender again.
        if (mode.equals("classic")) modelist.setSelectedIndex(0);
        else if (mode.equals("lazyeye")) modelist.setSelectedIndex(1);
        else if (mode.equals("3d")) modelist.setSelectedIndex(2);

        modelist.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!muted) sound_mode.play(1f);
                switch(modelist.getSelectedIndex()) {
                    case 0:
                        mode = "classic";
                        break;
                    case 1:
                        mode = "lazyeye";
                        break;
                    case 2:
                        mode = "3d";
                        break;
                    default:
                        mode = "classic";
                        break;
                }
                prepareToRender();
            }
        });
        modelist.setPosition((float)(xcoordinates[0][0]+skin_fontsize*4),(float)(ycoordinates[0][0]+skin_fontsize*4));
        modelist.setSize((float)(7*skin_fontsize),(float)(skin_fontsize));

        // 3 different animationimage for the arrow blinking
        blinkingArrowImg1 = new Image(new Texture("animation_1.png"));
        blinkingArrowImg2 = new Image(new Texture("animation_2.png"));
        blinkingArrowImg3 = new Image(new Texture("animation_3.png"));
        int arrow_row_offset = ( (mode.equals("classic"))?4:2 ); // simply for gui adjustment
        blinkingArrowImg1.setPosition((float)(xcoordinates[0][0]+skin_fontsize*12),(float)(ycoordinates[0][0]+skin_fontsize*arrow_row_offset));
        blinkingArrowImg1.setSize((float)(skin_fontsize*3), (float)(skin_fontsize));
        blinkingArrowImg2.setPosition((float)(xcoordinates[0][0]+skin_fontsize*12),(float)(ycoordinates[0][0]+skin_fontsize*arrow_row_offset));
        blinkingArrowImg2.setSize((float)(skin_fontsize*3), (float)(skin_fontsize));
        blinkingArrowImg3.setPosition((float)(xcoordinates[0][0]+skin_fontsize*12),(float)(ycoordinates[0][0]+arrow_row_offset*skin_fontsize));
        blinkingArrowImg3.setSize((float)(skin_fontsize*3), (float)(skin_fontsize));

        modelabel = new Label("MODE:",skin_commodore);
        modelabel.setPosition((float) xcoordinates[0][0],(float)(ycoordinates[0][0]+skin_fontsize*4));
        modelabel.setSize((float) (4*skin_fontsize), (float) skin_fontsize);
        glasseslabel = new Label("GLASSES:",skin_commodore);
        glasseslabel.setPosition((float) xcoordinates[0][0],(float) (ycoordinates[0][0]+skin_fontsize*2));
        glasseslabel.setSize((float) (6*skin_fontsize), (float) skin_fontsize);

        switch (glasses) {
            case 0:
                glassesTexture = new Texture("glasses_red_green.png");
                break;
            case 1:
                glassesTexture = new Texture("glasses_red_blue.png");
                break;
            case 2:
                glassesTexture = new Texture("glasses_red_cyan.png");
                break;
            case 3:
                glassesTexture = new Texture("glasses_darkred_cyan.png");
                break;
            case 4:
                glassesTexture = new Texture("glasses_green_magenta.png");
                break;
            case 5:
                glassesTexture = new Texture("glasses_magenta_cyan.png");
                break;
            default:
                glassesTexture = new Texture("glasses_red_green.png");
                break;
        }
        glassesimg = new Image(glassesTexture);
        glassesimg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!muted) sound_mode.play(1f);
                glasses++;
                // Cycles 0 to max_glasses. The texture switches and both rgbColors
                // lists are indexed by this value.
                if (glasses > max_glasses) glasses = 0;
                prepareToRender();
            }
        });
        glassesimg.setSize((float)(3.86*skin_fontsize), (float)(skin_fontsize));
        glassesimg.setPosition((float)(xcoordinates[0][0]+7*skin_fontsize),(float) (ycoordinates[0][0]+skin_fontsize*2));

        statuswindow = new Window("",skin_commodore);
        statuslabel = new Label(gameover_high_score_str,skin_commodore,"optional");
        statuslabel.setAlignment(Align.center);
        statuswindow.setSize((float)(12*skin_fontsize), (float)skin_fontsize*8);
        statuswindow.setPosition(Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2, Align.center);
        statuswindow.add(statuslabel);

        pausedwindow = new Window("",skin_commodore);
        pausedlabel = new Label("PAUSED",skin_commodore,"optional");
        pausedwindow.setSize((float)(10*skin_fontsize), (float)skin_fontsize*3);
        pausedwindow.setPosition(Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2, Align.center);
        pausedwindow.add(pausedlabel);

        button_pause = new ImageButton(skin_commodore, "pause");
        button_pause.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!paused) {
                    // pause() blocks until the game loop has left; the arrow thread is then
                    // restarted so the arrow blinks while paused.
                    pause();
                    animationthread.interrupt();
                    animationthread = new Thread(animationrunnable);
                    animationthread.start();
                    if (!muted) sound_pause.play(1f);
                } else {
                    unpause();
                    if (!muted) sound_pause.play(1f);
                }
            }
        });
        button_pause.setSize((float)(skin_fontsize*1.5), (float)(skin_fontsize*1.5));
        button_pause.setPosition((float)(Gdx.graphics.getWidth()-skin_fontsize*1.7),(float)(Gdx.graphics.getHeight()-skin_fontsize*2));

        button_newgame = new TextButton("New\nGame",skin_commodore);
        button_newgame.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // restartTheGame() runs first so prepareToRender sees level 0 and captures
                // original_scale again.
                restartTheGame();
                prepareToRender();
            }
        });
        button_newgame.setSize((float) (skin_fontsize*4), (float) skin_fontsize);
        button_newgame.setPosition((float)(Gdx.graphics.getWidth()/3 - skin_fontsize), (float)(Gdx.graphics.getHeight()-skin_fontsize*1.7));

        button_mute = new ImageButton(skin_commodore, "sound-effect");
        button_mute.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!muted) {
                    muted = true;
                } else {
                    muted = false;
                }
            }
        });
        button_mute.setSize((float)(skin_fontsize*1.5), (float)(skin_fontsize*1.5));
        button_mute.setPosition((float)(Gdx.graphics.getWidth()*2/3 - 0.75*skin_fontsize),(float)(Gdx.graphics.getHeight()-skin_fontsize*2));
        if (muted) {
            // toggling fires the change listener, so the muted flag is set again afterwards
            button_mute.toggle();
            muted = true;
        }

        button_left = new ImageButton(skin_commodore, "arcade");
        button_left.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (stillAlive&&!paused) {
                    newgrid = currentblock.moveOneLeft();
                    if (!muted) sound_button.play(1f);
                }
            }
        });

        button_left.setSize((float)(skin_fontsize*2), (float)(skin_fontsize*2));
        button_left.setPosition((float)xcoordinates[row][0],(float)(ycoordinates[row][0]-2*skin_fontsize*2));

        button_right = new ImageButton(skin_commodore, "arcade");
        button_right.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (stillAlive&&!paused) {
                    newgrid = currentblock.moveOneRight();
                    if (!muted) sound_button.play(1f);
                }
            }
        });
        button_right.setSize((float)(skin_fontsize*2), (float)(skin_fontsize*2));
        button_right.setPosition((float)(xcoordinates[row][0]+2*skin_fontsize*2),(float)(ycoordinates[row][0]-2*skin_fontsize*2));

        button_down = new ImageButton(skin_commodore, "arcade");
        button_down.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (stillAlive&&!paused) {
                    newgrid = currentblock.fallOneRow();
                    if (!muted) sound_button.play(1f);
                }
            }
        });
        button_down.setSize((float)(skin_fontsize*2), (float)(skin_fontsize*2));
        button_down.setPosition((float)(xcoordinates[row][0]+skin_fontsize*2),(float)(ycoordinates[row][0]-2*skin_fontsize*2.8));

        button_up = new ImageButton(skin_commodore, "arcade");
        button_up.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (stillAlive&&!paused) {
                    newgrid = currentblock.rotateBlock();
                    if (!muted) sound_button.play(1f);
                }
            }
        });
        button_up.setSize((float)(skin_fontsize*2), (float)(skin_fontsize*2));
        button_up.setPosition((float)(xcoordinates[row][0]+skin_fontsize*2),(float)(ycoordinates[row][0]-2*skin_fontsize*1.2));

        button_big = new ImageButton(skin_commodore, "arcade");
        button_big.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (stillAlive&&!paused) {
                    newgrid = currentblock.rotateBlock();
                    if (!muted) sound_button.play(1f);
                }
            }
        });
        button_big.setSize((float)(skin_fontsize*2*2), (float)(skin_fontsize*2*2));
        button_big.setPosition((float)xcoordinates[row][col],(float)(ycoordinates[row][col]-2*skin_fontsize*2.5));

        stage = new Stage();
        stage.addActor(modelist);
        stage.addActor(modelabel);
        // The glasses controls are only put on the stage outside classic mode.
        if (!mode.equals("classic")) {
            stage.addActor(glasseslabel);
            stage.addActor(glassesimg);
        }
        stage.addActor(button_pause);
        stage.addActor(button_newgame);
        stage.addActor(button_mute);
        stage.addActor(button_left);
        stage.addActor(button_right);
        stage.addActor(button_up);
        stage.addActor(button_down);
        stage.addActor(button_big);

        inputmultiplexer.addProcessor(0, stage);
        statusstage = new Stage();
        statusstage.addActor(statuswindow);
        pausedstage = new Stage();
        pausedstage.addActor(pausedwindow);

        animationstage1 = new Stage();
        animationstage1.addActor(blinkingArrowImg1);
        animationstage2 = new Stage();
        animationstage2.addActor(blinkingArrowImg2);
        animationstage3 = new Stage();
        animationstage3.addActor(blinkingArrowImg3);

        // From here on, frames are drawn only on requestRendering() or input, which is why the
        // game and arrow threads request a frame after each change.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
    }
	@Override
    public void resize(int width, int height) {
        super.resize(width, height);
        prepareToRender();
        Gdx.graphics.requestRendering();
    }
	@Override
	public void render () {
        if (mode.equals("classic")) {
            Gdx.gl.glClearColor(0.61176471f, 0.70196078f, 0.66274510f, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        } else if (mode.equals("lazyeye") || mode.equals("3d")) {
            Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }
        camera.update();
        // The camera is rebuilt for the window size on every resize; the batch draws through it.
        batch.setProjectionMatrix(camera.combined);
        // The four sides run top-left, top-right, bottom-right, bottom-left and back to the start,
        // using outlineCoordinates[8] as the line width.
        outlineRenderer.begin(ShapeRenderer.ShapeType.Filled);
        outlineRenderer.rectLine((float) outlineCoordinates[0],(float) outlineCoordinates[1],(float)outlineCoordinates[2],(float)outlineCoordinates[3], (float)(outlineCoordinates[8]));
        outlineRenderer.rectLine((float)outlineCoordinates[2],(float)outlineCoordinates[3],(float)outlineCoordinates[4],(float)outlineCoordinates[5], (float)(outlineCoordinates[8]));
        outlineRenderer.rectLine((float)outlineCoordinates[4],(float)outlineCoordinates[5],(float)outlineCoordinates[6],(float)outlineCoordinates[7], (float)(outlineCoordinates[8]));
        outlineRenderer.rectLine((float)outlineCoordinates[6],(float)outlineCoordinates[7],(float)outlineCoordinates[0],(float)outlineCoordinates[1], (float)(outlineCoordinates[8]));
        outlineRenderer.end();
        stage.act();
        stage.draw();
        batch.begin();
        populateGuiFromMatrix(batch, newgrid);
        if (nextblockgrid != null) {
            populateGuiNextBlock(batch, nextblockgrid, font);
        }
        batch.end();
        // Joins the game thread so it has finished compareHighScores before the high scores are
        // shown.
        if (!stillAlive && playedOnce) {
            // game over: show the high scores
            try {
                thread.join();
            } catch (InterruptedException e) {
                thread.interrupt();
            }
            gameover_high_score_str = "GAME OVER\n\nHIGH SCORES\n1. "+local_name_hi_1+" "+local_hi_1+"\n2. "+local_name_hi_2+" "+local_hi_2+"\n3. "+local_name_hi_3+" "+local_hi_3;
            statuslabel.setText(gameover_high_score_str);
            statusstage.act();
            statusstage.draw();
        } else if (stillAlive && playedOnce && paused) {
            pausedstage.act();
            pausedstage.draw();
        }
        // The arrow shows whenever the game is over or paused, using the frame chosen by the arrow
        // thread.
        if (!stillAlive || paused) {
            switch (blinkingArrowInt) {
                case 1:
                    animationstage1.act();
                    animationstage1.draw();
                    break;
                case 2:
                    animationstage2.act();
                    animationstage2.draw();
                    break;
                case 3:
                    animationstage3.act();
                    animationstage3.draw();
                    break;
                default:
                    animationstage1.act();
                    animationstage1.draw();
                    break;
            }
        }
}
	
	@Override
	public void dispose () {
        batch.dispose();
        solidblk.dispose();
        voidblk.dispose();
        // solidblk_2 is only loaded in lazyeye mode.
        if (solidblk_2 != null) solidblk_2.dispose();
        disposeFontsAndStages();
	}

	/**
	 * Releases the fonts, outline renderer, skin and stages that prepareToRender makes.
	 */
	private void disposeFontsAndStages() {
        font.dispose();
        generator.dispose();
        outlineRenderer.dispose();
        skin_commodore.dispose();
        stage.dispose();
        statusstage.dispose();
        pausedstage.dispose();
        animationstage1.dispose();
        animationstage2.dispose();
        animationstage3.dispose();
	}

	/**
	 * Lays out the 16 x 10 board with row 0 at the top, left of the screen centre. The score text
	 * and the 4 x 4 next-block board go to its right.
	 */
	private void populateCoordinates(int blockimg_width, int blockimg_height, int screen_width, int screen_height, double scale ) {
        double x_start, x_interval;
        double y_start, y_interval;
        x_interval = blockimg_width*scale;
        y_interval = blockimg_height*scale;
        // Columns span from centre - 7.5 cells to centre + 2.5 cells. With width 1000 and 50 px
        // cells, x runs from 125 to 625 and the score board starts at 675; screen_width / 2 is
        // integer division.
        x_start = screen_width/2 - 7.5*x_interval;
        // The y values are bottom-left corners. Row 0 starts 6.5 cells above the centre, and row
        // 15 ends 8.5 cells below it.
        y_start = screen_height/2 + 6.5*y_interval;
        for (int r1=0;r1<=row;r1++) {
            for (int c1 = 0; c1 <= col; c1++) {
                xcoordinates[r1][c1] = c1*x_interval+x_start;
                ycoordinates[r1][c1] = y_start-r1*y_interval;
            }
        }
        // Corners sit 1/8 cell outside the board. The top corners add a whole cell because row 0
        // is drawn upward from its y value.
        outlineCoordinates[0] = xcoordinates[0][0]-x_interval*0.125;
        outlineCoordinates[1] = ycoordinates[0][0]+y_interval*1.125;
        outlineCoordinates[2] = xcoordinates[0][col]+x_interval*1.125;
        outlineCoordinates[3] = ycoordinates[0][col]+y_interval*1.125;
        outlineCoordinates[4] = xcoordinates[row][col]+x_interval*1.125;
        outlineCoordinates[5] = ycoordinates[row][col]-y_interval*0.125;
        outlineCoordinates[6] = xcoordinates[row][0]-x_interval*0.125;
        outlineCoordinates[7] = ycoordinates[row][0]-y_interval*0.125;
        // The line width is 1/8 cell but at least 1 pixel.
        outlineCoordinates[8] = Math.max(x_interval/8,1);
        // the score board starts right of the screen centre
        x_start = (float)(screen_width/2 + 3.5*x_interval);
        sb_score_xy[0] = x_start;
        // The score text starts one font line below the board top. The next-block board starts
        // below four font lines (the lines of scorestr) plus six cells.
        sb_score_xy[1] = y_start-sb_fontsize*scale;
        for (int il=0;il<=sb_row;il++) {
            for (int ic=0;ic<=sb_col;ic++) {
                sb_xcoordinates[il][ic] = ic*x_interval + x_start;
                sb_ycoordinates[il][ic] = y_start-4*sb_fontsize*scale-(il+3+3)*y_interval;
            }
        }

        // The per-eye arrays are only refreshed in 3d mode.
        if (mode.equals("3d")) {
            // Each eye's copy moves by 1/6 cell, left-eye images to the right and right-eye images
            // to the left. With 60 px cells that is 10 px each way.
            gap = x_interval/6;
            for (int ir = 0; ir <= row; ir++) {
                for (int ic = 0; ic <= col; ic++) {
                    xcoordinates_3d_left[ir][ic] = xcoordinates[ir][ic] + gap;
                    xcoordinates_3d_right[ir][ic] = xcoordinates[ir][ic] - gap;
                }
            }
            for (int ir = 0; ir <= sb_row; ir++) {
                for (int ic = 0; ic <= sb_col; ic++) {
                    sb_3d_xcoordinates_left[ir][ic] = sb_xcoordinates[ir][ic] + gap;
                    sb_3d_xcoordinates_right[ir][ic] = sb_xcoordinates[ir][ic] - gap;
                }
            }
        }
    }

    /**
     * Classic and 3d draw with original_scale, lazyeye with the level scale. Only 3d skips empty
     * cells.
     */
    private void populateGuiFromMatrix(SpriteBatch batch, int[][] matrix) {
	    for (int r=0;r<=row;r++) {
	        for (int c=0;c<=col;c++){
	            if (mode.equals("classic")) {
                    if (matrix[r][c] == 0) batch.draw(voidregion,(float)xcoordinates[r][c],(float)ycoordinates[r][c],0,0,voidblk.getWidth(),voidblk.getHeight(),(float)original_scale,(float)original_scale,0);
                    else batch.draw(solidregion,(float)xcoordinates[r][c],(float)ycoordinates[r][c],0,0,voidblk.getWidth(),voidblk.getHeight(),(float)original_scale,(float)original_scale,0);
                } else if (mode.equals("lazyeye")) {
                    switch (matrix[r][c]) {
                        case 0:
                            // showvoidblk can hide the empty cells, in lazyeye mode only.
                            if (showvoidblk) {
                                batch.draw(voidregion,(float)xcoordinates[r][c],(float)ycoordinates[r][c],0,0,voidblk.getWidth(),voidblk.getHeight(),(float)scale,(float)scale,0);
                            }
                            break;
                        case 9:
                            batch.draw(solidregion,(float)xcoordinates[r][c],(float)ycoordinates[r][c],0,0,voidblk.getWidth(),voidblk.getHeight(),(float)scale,(float)scale,0);
                            break;
                        default:
                            batch.draw(solidregion_2,(float)xcoordinates[r][c],(float)ycoordinates[r][c],0,0,voidblk.getWidth(),voidblk.getHeight(),(float)scale,(float)scale,0);
                            break;
                    }
                } else if (mode.equals("3d")) {
	                // Each occupied cell is drawn once per eye at the shifted x positions.
	                if (matrix[r][c] != 0) {
                        batch.draw(solidregion_left,(float)xcoordinates_3d_left[r][c],(float)ycoordinates[r][c],0,0,solidblk_left.getWidth(),solidblk_left.getHeight(),(float)original_scale,(float)original_scale,0);
                        batch.draw(solidregion_right,(float)xcoordinates_3d_right[r][c],(float)ycoordinates[r][c],0,0,solidblk_right.getWidth(),solidblk_right.getHeight(),(float)original_scale,(float)original_scale,0);
                    }
                }
            }
        }
    }

    /**
     * nextblockgrid must fit the sb coordinate arrays, sb_row + 1 by sb_col + 1. Its width is
     * taken from row 0, so rows must be of equal length.
     */
    private void populateGuiNextBlock(SpriteBatch batch, int[][] nextblockgrid, BitmapFont font) {
	    if (mode.equals("3d")) {
	        // In 3d the score is drawn twice in the two eye colours, offset by 1.2 gaps each way;
	        // glasses indexes both colour lists.
	        font.setColor(rgbColors_left.get(glasses));
	        font.draw(batch, scorestr,(float)(sb_score_xy[0]-gap*1.2), (float)(sb_score_xy[1]));
            font.setColor(rgbColors_right.get(glasses));
            font.draw(batch, scorestr,(float)(sb_score_xy[0]+gap*1.2), (float)(sb_score_xy[1]));
        } else {
	        font.setColor(Color.BLACK);
	        font.draw(batch, scorestr, (float)(sb_score_xy[0]), (float)(sb_score_xy[1]));
        }
        for (int r=0;r<nextblockgrid.length;r++) {
            for (int c=0;c<nextblockgrid[0].length;c++) {
                if (nextblockgrid[r][c] != 0) {
                    if (mode.equals("3d")) {
                        batch.draw(solidregion_left,(float)sb_3d_xcoordinates_left[r][c],(float)sb_ycoordinates[r][c],0,0,solidblk_left.getWidth(),solidblk_left.getHeight(),(float)original_scale,(float)original_scale,0);
                        batch.draw(solidregion_right,(float)sb_3d_xcoordinates_right[r][c],(float)sb_ycoordinates[r][c],0,0,solidblk_right.getWidth(),solidblk_right.getHeight(),(float)original_scale,(float)original_scale,0);
                    } else if (mode.equals("lazyeye")) {
                        batch.draw(solidregion, (float) sb_xcoordinates[r][c], (float) sb_ycoordinates[r][c], 0, 0, solidblk.getWidth(), solidblk.getHeight(), (float) scale, (float) scale, 0);
                    } else if (mode.equals("classic")) {
                        batch.draw(solidregion, (float) sb_xcoordinates[r][c], (float) sb_ycoordinates[r][c], 0, 0, solidblk.getWidth(), solidblk.getHeight(), (float) original_scale, (float) original_scale, 0);
                    }
                }
            }
        }
    }

    /**
     * Also rebuilds the game-over text from the new values.
     */
    public void setLocalHiScores(int hi1, int hi2, int hi3, String name_hi1, String name_hi2, String name_hi3) {
	    local_hi_1 = hi1; local_hi_2 = hi2; local_hi_3 = hi3;
	    local_name_hi_1 = name_hi1; local_name_hi_2 = name_hi2; local_name_hi_3 = name_hi3;
        gameover_high_score_str = "GAME OVER\n\nHIGH SCORES\n1. "+
                local_name_hi_1+" "+local_hi_1+"\n2. "+
                local_name_hi_2+" "+local_hi_2+"\n3. "+
                local_name_hi_3+" "+local_hi_3;
    }

    /**
     * Built by compareHighScores only when a record is broken, then handed to the name dialog.
     */
    private static Input.TextInputListener textNameInputListener;

    /**
     * Puts score into the top three, pushing lower scores down with their names, and returns the
     * rank 1 to 3, or 0 if none. A score equal to an entry does not beat it.
     */
    public int compareHighScores(int score) {
	    int broketherecord = 0;
        if (score > local_hi_1) {
            local_hi_3 = local_hi_2; local_hi_2 = local_hi_1; local_hi_1 = score;
            local_name_hi_3 = local_name_hi_2; local_name_hi_2 = local_name_hi_1;
            broketherecord = 1;
        } else if (score > local_hi_2) {
            local_hi_3 = local_hi_2; local_hi_2 = score;
            local_name_hi_3 = local_name_hi_2;
            broketherecord = 2;
        } else if (score > local_hi_3) {
            local_hi_3 = score;
            broketherecord = 3;
        }
        if (broketherecord > 0) {
            final int nameToChange = broketherecord;
            // The listener is only replaced when a record is broken, and it keeps that rank for
            // the name.
            textNameInputListener = new Input.TextInputListener() {
                @Override
                public void input(String name) {
                    switch (nameToChange) {
                        case 1:
                            // Keeps at most 5 characters, right-aligned in 5 columns: "Al" becomes
                            // "   Al".
                            local_name_hi_1 = String.format("%5s",name.substring(0,Math.min(5,name.length())));
                            break;
                        case 2:
                            local_name_hi_2 = String.format("%5s",name.substring(0,Math.min(5,name.length())));
                            break;
                        case 3:
                            local_name_hi_3 = String.format("%5s",name.substring(0,Math.min(5,name.length())));
                            break;
                    }
                }
                @Override
                public void canceled() {
                }
            };
        }
	    return broketherecord;
    }
    /**
     * Returns a new array on each call.
     */
    public int[] getLocalHiScores () {
	    return new int[] {local_hi_1, local_hi_2, local_hi_3};
    }
    /**
     * Returns a new array on each call.
     */
    public String[] getLocalHiScoreNames () {
	    return new String[] {local_name_hi_1, local_name_hi_2, local_name_hi_3};
    }

    private static Sound sound_button; // sound that used when user moving/rotating blocks
    private static Sound sound_pause; // sound of pause/resume button
    private static Sound sound_mode; // sound when changing mode

    /**
     * x and y of the score text, set in populateCoordinates.
     */
    private static double [] sb_score_xy = new double[2];

}
