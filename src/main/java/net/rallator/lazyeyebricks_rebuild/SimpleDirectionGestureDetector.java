/*
 * Turns libGDX gesture events into four direction callbacks on a DirectionListener. A fling
 * reports the axis with the larger speed. A pan reports left, right or down once either offset
 * reaches 40. Every override still returns the base adapter's result.
 */
package net.rallator.lazyeyebricks_rebuild;

import com.badlogic.gdx.input.GestureDetector;

public class SimpleDirectionGestureDetector extends GestureDetector {

    public interface DirectionListener {
        void onLeft();
        void onRight();
        void onUp();
        void onDown();
    }

    public SimpleDirectionGestureDetector(DirectionListener directionListener) {
        super(new DirectionGestureListener(directionListener));
    }

    private static class DirectionGestureListener extends GestureDetector.GestureAdapter {
        DirectionListener directionListener;

        public DirectionGestureListener(DirectionListener directionListener) {
            this.directionListener = directionListener;
        }


        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            // The larger absolute speed picks the axis, and equal speeds fall to the vertical
            // branch. A positive y means downward, so velocityY 300 with velocityX -100 calls
            // onDown.
            if (Math.abs(velocityX)>Math.abs(velocityY)) {
                if (velocityX>0) {
                    directionListener.onRight();
                } else {
                    directionListener.onLeft();
                }
            } else {
                if (velocityY>0) {
                    directionListener.onDown();
                } else {
                    directionListener.onUp();
                }
            }
            return super.fling(velocityX, velocityY, button);
        }

        @Override
        public boolean panStop (float x, float y, int pointer, int button){
            return super.panStop(x, y, pointer, button);
        }

        @Override
        public boolean pan (float x, float y, float deltaX, float deltaY){
            // Each pan event is judged on its own delta. A delta of (30, 45) passes the 40 check
            // and, being mostly vertical and positive, calls onDown, while (30, -45) calls
            // nothing.
            if (Math.abs(deltaX) < 40f && Math.abs(deltaY) < 40f){
            //do nothing, these movements are too slight to count as a direction
            } else {
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (deltaX > 0) {
                        directionListener.onRight();
                    } else {
                        directionListener.onLeft();
                    }
                } else { //don't call a listener for panning up
                    if (deltaY > 0) {
                        directionListener.onDown();
                    }
                }
            }
            return super.pan(x, y, deltaX, deltaY);
        }
    }
}
