/*
 * Starts the game on the desktop through libGDX's LWJGL backend, which takes over the render loop
 * once it is handed the game and this window setup.
 */
package net.rallator.lazyeyebricks_rebuild;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

/**
 * Desktop start: runs the game in a portrait, phone-shaped window, the shape its layout is made for.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = "Lazy Eye Bricks";
        // 480 by 854 is close to a 9:16 ratio.
        config.width = 480;
        config.height = 854;
        new LwjglApplication(new MyLazyEyeBricksGame(), config);
    }
}
