/*
 * Open state lives in two sparse arrays keyed by adapter position, and programmatic calls, touch
 * handling and layout all read and write them. onInterceptTouchEvent records where a gesture
 * starts and claims it once the finger moves sideways far enough. onTouchEvent then drags the
 * front view, clamped by the swipe mode, and on release opens the row, closes it or snaps it back.
 * Each open or close records the new state before the slide starts, so onStartOpen or onStartClose
 * comes first and onOpened or onClosed follows when the slide ends. A data change reported through
 * onChanged drops every open state.
 */
package com.milario.prilelix.pam.listswipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.milario.dryjanuary.R;

/**
 * A list whose rows slide sideways to show the actions under them. Each row layout holds its
 * actions under a view with the id "front"; swiping (or tapping, or a long press when enabled)
 * slides that front view aside until only the offset of its width is left in view.
 * Swipe modes: 0 or 1 both ways, 2 to the right only, 3 to the left only.
 */
public class SwipeListView extends ListView {

    private int swipeMode = 0;
    /**
     * Neither action is read here except to pass it as the action argument of onStartOpen, chosen
     * by the direction of the opening.
     */
    private int swipeActionLeft = 0;
    private int swipeActionRight = 0;
    /**
     * openTranslation subtracts these from the list width, so an offset of 0 slides the front view
     * fully out of sight.
     */
    private float offsetLeft = 0;
    private float offsetRight = 0;
    /**
     * Duration in milliseconds of every slide, whether opening, closing or snapping back.
     */
    private long animationTime = 200;
    /**
     * When true, a long press on a closed row opens it and consumes the long click.
     */
    private boolean swipeOpenOnLongPress = true;
    private BaseSwipeListViewListener swipeListViewListener;

    /** Open rows by position, and whether each opened to the right. */
    private final SparseBooleanArray opened = new SparseBooleanArray();
    /**
     * Read only where opened holds true for the same position.
     */
    private final SparseBooleanArray openedRight = new SparseBooleanArray();

    /**
     * Sideways distance in pixels, scaled for the screen, that a finger must pass before a drag
     * counts as a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Gesture state set on each ACTION_DOWN and used until the finger lifts; downPosition is
     * INVALID_POSITION when the touch is not on a row.
     */
    private int downPosition = INVALID_POSITION;
    /**
     * Null when the touched row has no front view or is not on screen, and onTouchEvent then
     * leaves the gesture to the plain list.
     */
    private View downFront;
    /**
     * True once this list has taken the gesture as a swipe; reset on each down and on release.
     */
    private boolean swiping;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // After a change the same position may hold another item, so all open state is
            // dropped; the front views return to rest on the next layout.
            opened.clear();
            openedRight.clear();
            if (swipeListViewListener != null) {
                swipeListViewListener.onListChanged();
            }
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read once here, so a later change of configuration does not update it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A tap on a closed row is a tap on its front view; on an open row it lands on the actions.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (swipeListViewListener == null) {
                    return;
                }
                if (opened.get(position)) {
                    swipeListViewListener.onClickBackView(position);
                } else {
                    swipeListViewListener.onClickFrontView(position);
                }
            }
        });
        // Returning false leaves the long press unconsumed, for rows that are already open or when
        // opening on long press is off.
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (swipeOpenOnLongPress && !opened.get(position)) {
                    openAnimate(position);
                    return true;
                }
                return false;
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        // May be null; every callback site checks it first.
        this.swipeListViewListener = listener;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }

    /** The part of the row, in pixels, left in view when it is open to the left. */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /** The part of the row, in pixels, left in view when it is open to the right. */
    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the previous adapter stops its changes from clearing this list's
        // state.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(dataSetObserver);
        }
        // Open state belongs to the old adapter's positions, so it is cleared before the new
        // adapter is set.
        opened.clear();
        openedRight.clear();
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    /** Opens the row at this position, to the left unless the list only swipes to the right. */
    public void openAnimate(int position) {
        // Mode 2 opens to the right; modes 0, 1, 3 and any other value open to the left.
        open(position, swipeMode == 2);
    }

    /** Closes the row at this position if it is open. */
    public void closeAnimate(final int position) {
        if (!opened.get(position)) {
            return;
        }
        final boolean right = openedRight.get(position);
        // State is removed before the slide, so a second call during the animation returns at
        // once.
        opened.delete(position);
        openedRight.delete(position);
        if (swipeListViewListener != null) {
            swipeListViewListener.onStartClose(position, right);
        }
        slide(frontViewAt(position), 0, new Runnable() {
            public void run() {
                if (swipeListViewListener != null) {
                    swipeListViewListener.onClosed(position, right);
                }
            }
        });
    }

    public void closeOpenedItems() {
        // Runs backwards because each closeAnimate deletes its key, which would shift later
        // indices and skip rows in a forward loop.
        for (int i = opened.size() - 1; i >= 0; i--) {
            closeAnimate(opened.keyAt(i));
        }
    }

    private void open(final int position, final boolean right) {
        // Out-of-range positions and rows already open are ignored, and no callback is sent for
        // them.
        if (position < 0 || position >= getCount() || opened.get(position)) {
            return;
        }
        opened.put(position, true);
        openedRight.put(position, right);
        if (swipeListViewListener != null) {
            swipeListViewListener.onStartOpen(position, right ? swipeActionRight : swipeActionLeft, right);
        }
        slide(frontViewAt(position), openTranslation(right), new Runnable() {
            public void run() {
                if (swipeListViewListener != null) {
                    swipeListViewListener.onOpened(position, right);
                }
            }
        });
    }

    private float openTranslation(boolean right) {
        // For a width of 1080 and offsets of 200, a right opening gives 880 and a left opening
        // gives -880.
        return right ? getWidth() - offsetRight : -(getWidth() - offsetLeft);
    }

    private void slide(View front, float to, final Runnable end) {
        // A row off screen has no view to move, so the end callback runs at once and
        // layoutChildren sets its translation when it comes back into view.
        if (front == null) {
            end.run();
            return;
        }
        // Stops any slide still running on this view so the new one starts from where the view is
        // now.
        front.animate().cancel();
        front.animate().translationX(to).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                end.run();
            }
        });
    }

    private View frontViewAt(int position) {
        // Rows off screen give a child index out of range and so a null row; INVALID_POSITION
        // gives null as well.
        View row = getChildAt(position - getFirstVisiblePosition());
        return (row == null || position == INVALID_POSITION) ? null : row.findViewById(R.id.front);
    }

    /**
     * Rows are reused for other positions, so each front view is put back where its position's
     * state says.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View front = getChildAt(i).findViewById(R.id.front);
            if (front != null) {
                int position = getFirstVisiblePosition() + i;
                // Stops a slide started for the position this row showed before, so it cannot move
                // the row after its new translation is set.
                front.animate().cancel();
                front.setTranslationX(opened.get(position) ? openTranslation(openedRight.get(position)) : 0);
            }
        }
    }

    private boolean startsSwipe(MotionEvent ev) {
        // The gesture qualifies only with a front view under the finger, a sideways move past
        // touch slop, and more sideways than vertical movement; for example dx -30, dy 10 and slop
        // 24 start a left swipe in modes 0, 1 and 3.
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (downFront == null || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // An open row can be dragged either way, whatever the mode.
        if (opened.get(downPosition)) {
            return true;
        }
        return (dx < 0) ? swipeMode != 2 : swipeMode != 3;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives INVALID_POSITION when the touch misses every row, and
                // frontViewAt then yields null.
                downPosition = pointToPosition((int) downX, (int) downY);
                downFront = frontViewAt(downPosition);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && startsSwipe(ev)) {
                    swiping = true;
                    // Keeps parent views from taking the gesture; returning true sends later
                    // events to onTouchEvent and a cancel to the touched child.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (downFront == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Checked here too: when no child takes the down event, later moves reach
                // onTouchEvent without passing through onInterceptTouchEvent.
                if (!swiping && startsSwipe(ev)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // the list stops treating the gesture as a tap or a scroll
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // The drag is added to where the front view rests, so an open row is dragged
                    // from its open position.
                    float start = opened.get(downPosition) ? openTranslation(openedRight.get(downPosition)) : 0;
                    float x = start + ev.getX() - downX;
                    // Mode 3 keeps x between the left open position and 0, mode 2 between 0 and
                    // the right open position, and other modes leave x free; with width 1080 in
                    // mode 3, a closed row dragged 50 pixels right stays at 0.
                    if (swipeMode == 3) {
                        x = Math.min(0, Math.max(x, openTranslation(false)));
                    } else if (swipeMode == 2) {
                        x = Math.max(0, Math.min(x, openTranslation(true)));
                    }
                    downFront.setTranslationX(x);
                    if (swipeListViewListener != null) {
                        swipeListViewListener.onMove(downPosition, x);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The threshold below is width / 4: for a width of 1080, 270 pixels.
                    float x = downFront.getTranslationX();
                    Runnable none = new Runnable() {
                        public void run() {
                        }
                    };
                    // a slide of more than a quarter of the row changes its state, a shorter one
                    // puts it back
                    if (opened.get(downPosition)) {
                        float openAt = openTranslation(openedRight.get(downPosition));
                        // For example, a row open at -880 and dragged to -500 has moved 380
                        // pixels, which is more than 270, so it closes.
                        if (Math.abs(x - openAt) > getWidth() / 4f) {
                            closeAnimate(downPosition);
                        } else {
                            slide(downFront, openAt, none);
                        }
                    } else if (Math.abs(x) > getWidth() / 4f) {
                        // The sign of the final offset picks the direction: a closed row let go at
                        // x = 300 opens to the right.
                        open(downPosition, x > 0);
                    } else {
                        slide(downFront, 0, none);
                    }
                    // The release is consumed so the list does not also take it as a tap.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
