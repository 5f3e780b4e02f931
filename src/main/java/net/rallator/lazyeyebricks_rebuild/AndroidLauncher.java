/*
 * Runs the libGDX game inside a fragment that fills the activity's content area, and keeps the
 * game's top three local high scores and their names in private shared preferences. onCreate
 * builds the game, attaches the fragment, goes full screen, then loads the stored scores and names
 * into the game. onStop reads them back out of the game, writes them and pauses the game. The game
 * object sits in a static field so the static nested fragment can hand it to libGDX.
 */
package net.rallator.lazyeyebricks_rebuild;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

public class AndroidLauncher extends FragmentActivity implements AndroidFragmentApplication.Callbacks {
    /**
     * Static because GameFragment is a static nested class with no outer instance to reach; each
     * onCreate replaces it with a new game.
     */
    private static MyLazyEyeBricksGame myLazyEyeBricksGame;
    private static final String prefKey = "myLazyEyeBricksLocalHiScoresPrefsKey";
    private static final String keyhi1 = "myLazyEyeBricksLocalHiScoreshi1";
    private static final String keyhi2 = "myLazyEyeBricksLocalHiScoreshi2";
    private static final String keyhi3 = "myLazyEyeBricksLocalHiScoreshi3";
    private static final String keyhi1name = "myLazyEyeBricksLocalHiScoresNamehi1";
    private static final String keyhi2name = "myLazyEyeBricksLocalHiScoresNamehi2";
    private static final String keyhi3name = "myLazyEyeBricksLocalHiScoresNamehi3";
    /**
     * Score slots 0 to 2, taken from the game after loading and again at stop, and written in that
     * order.
     */
    private static int[] highscorestosave = new int[3];

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myLazyEyeBricksGame = new MyLazyEyeBricksGame();
        setTheme(android.support.v7.appcompat.R.style.Base_Theme_AppCompat_Light);
        GameFragment myGameFragment = new GameFragment();
        FragmentTransaction myfragmenttransaction = getSupportFragmentManager().beginTransaction();
        myfragmenttransaction.replace(android.R.id.content, myGameFragment);
        myfragmenttransaction.commit();
        setFullScreen();
        Toast.makeText(this, "Swipe to control", Toast.LENGTH_LONG).show();
        // Missing keys, as on a first run, give 0 for each score and a five-space string for each
        // name.
        SharedPreferences myLazyEyeBricksGame_sp = getSharedPreferences(prefKey, MODE_PRIVATE);
        myLazyEyeBricksGame.setLocalHiScores( myLazyEyeBricksGame_sp.getInt(keyhi1, 0),
                myLazyEyeBricksGame_sp.getInt(keyhi2, 0),
                myLazyEyeBricksGame_sp.getInt(keyhi3, 0),
                myLazyEyeBricksGame_sp.getString(keyhi1name, "     "),
                myLazyEyeBricksGame_sp.getString(keyhi2name, "     "),
                myLazyEyeBricksGame_sp.getString(keyhi3name, "     ")
        );
        highscorestosave = myLazyEyeBricksGame.getLocalHiScores();
    }

    private void setFullScreen() {
        // Sticky immersive full screen: the layout extends under the system bars, and the bars
        // hide again after a swipe shows them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static class GameFragment extends AndroidFragmentApplication {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Returned, not added to the container, so the fragment owns the view and takes it
            // away when it is replaced, as on a recreated activity.
            return initializeForView(myLazyEyeBricksGame);
        }
    }

    @Override
    protected void onStop(){
        // Read back from the game at stop so scores and names reached during play are the ones
        // written. Entries 0, 1 and 2 go to keyhi1, keyhi2 and keyhi3 and to their name keys.
        // clear() is applied before the puts at commit, so only these six keys are kept.
        highscorestosave = myLazyEyeBricksGame.getLocalHiScores();
        String[] namestosave = myLazyEyeBricksGame.getLocalHiScoreNames();
        SharedPreferences myLazyEyeBricksGame_sp = getSharedPreferences(prefKey, MODE_PRIVATE);
        SharedPreferences.Editor spEditor = myLazyEyeBricksGame_sp.edit();
        spEditor.putInt(keyhi1,highscorestosave[0]);
        spEditor.putInt(keyhi2,highscorestosave[1]);
        spEditor.putInt(keyhi3,highscorestosave[2]);
        spEditor.putString(keyhi1name,namestosave[0]);
        spEditor.putString(keyhi2name,namestosave[1]);
        spEditor.putString(keyhi3name,namestosave[2]);
        spEditor.clear();
        spEditor.commit();
        // The game is paused only after its scores and names have been read and written.
        myLazyEyeBricksGame.pause();
        super.onStop();
    }

    @Override
    protected void onResume(){
        // Sets the immersive flags again each time the activity comes back to the foreground, not
        // only at creation.
        setFullScreen();
        super.onResume();
    }

    @Override
    public void exit() {
    }
}
