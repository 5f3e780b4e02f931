/*
 * Tests how the swipe detector turns fling and pan events into direction calls, each recorded as
 * one letter. The inner gesture listener is pulled from the detector by reflection, so its methods
 * can be called with chosen values and no touch input.
 */
package net.rallator.lazyeyebricks_rebuild;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.input.GestureDetector;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;

public class SimpleDirectionGestureDetectorTest {

    private final StringBuilder directions = new StringBuilder();
    private GestureDetector.GestureListener gestures;

    @Before
    public void setUp() throws Exception {
        // The detector's long-press timer task asks for a running application; nothing is called on it.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });
        SimpleDirectionGestureDetector detector = new SimpleDirectionGestureDetector(new SimpleDirectionGestureDetector.DirectionListener() {
            public void onLeft() { directions.append('L'); }
            public void onRight() { directions.append('R'); }
            public void onUp() { directions.append('U'); }
            public void onDown() { directions.append('D'); }
        });
        Field listener = GestureDetector.class.getDeclaredField("listener");
        listener.setAccessible(true);
        gestures = (GestureDetector.GestureListener) listener.get(detector);
    }

    @Test
    public void flingGoesToTheLargerAxis() {
        // A velocity of 500 against 100 on either axis picks that axis. Positive y points down the
        // screen, so a fling of 100, 500 gives D.
        gestures.fling(500, 100, 0);
        gestures.fling(-500, 100, 0);
        gestures.fling(100, 500, 0);
        gestures.fling(100, -500, 0);
        assertEquals("RLDU", directions.toString());
    }

    @Test
    public void panFiresPastFortyButNeverUp() {
        // A delta of 39 on both axes fires nothing, while 40 already fires, so the threshold
        // includes 40.
        gestures.pan(0, 0, 39, -39);
        gestures.pan(0, 0, 40, 10);
        gestures.pan(0, 0, -45, 10);
        gestures.pan(0, 0, 10, 45);
        // An upward pan of 45 is ignored; upward motion only counts as a fling.
        gestures.pan(0, 0, 10, -45);
        assertEquals("RLD", directions.toString());
    }
}
