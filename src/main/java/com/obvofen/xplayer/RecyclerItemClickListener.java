/*
 * Feeds touches over a row to a GestureDetector and reports a completed tap through onItemClick,
 * or a long press through onItemLongClick, with the row's adapter position. On a tap, the row's
 * optionsButton is passed instead of the row when the touch falls inside that button. Listeners
 * tell the two apart by the view they receive.
 */
package com.obvofen.xplayer;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Turns taps and long presses on the rows of a RecyclerView into item clicks. A tap on the row's
 * optionsButton hands on that button, any other tap the row itself; a long press hands on the row.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        // Returning true here makes the detector's onTouchEvent return true only for the lift of a
        // tap, which is when the click fires; drags and flings return false and stay with the
        // RecyclerView.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mGestureDetector.onTouchEvent(e)) {
            View target = child;
            View optionsButton = child.findViewById(R.id.optionsButton);
            if (optionsButton != null) {
                Rect bounds = new Rect();
                optionsButton.getDrawingRect(bounds);
                ((ViewGroup) child).offsetDescendantRectToMyCoords(optionsButton, bounds);
                // The touch arrives in RecyclerView coordinates and is shifted into the row's: a
                // touch at y 230 on a row whose top is 200 is tested at y 30.
                if (bounds.contains((int) e.getX() - child.getLeft(), (int) e.getY() - child.getTop())) {
                    target = optionsButton;
                }
            }
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row being
            // removed, and that value reaches the listener unchanged.
            mListener.onItemClick(target, view.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
