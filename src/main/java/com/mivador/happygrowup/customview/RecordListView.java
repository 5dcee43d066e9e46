/*
 * ListView that moves one item at a time instead of scrolling freely. dispatchTouchEvent records
 * the Y at down, swallows moves, and on up or cancel picks the next item, the previous item or the
 * tapped item, then smooth-scrolls so that item sits at the top. changeScrollFlag blocks all
 * touches for 500 ms and then reports the new index to OnRecordListScrollListener on the handler's
 * thread. A screen-high footer lets the last real item reach the top, and while recording the list
 * ignores drags.
 */
package com.mivador.happygrowup.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mivador.happygrowup.utils.DisplayUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息列表的ListView
 * 新增自动上下滚动处理
 */
public class RecordListView extends ListView {
    /**
     * Duration passed to smoothScrollToPositionFromTop for every item change; the 500 ms touch
     * block in changeScrollFlag outlasts it.
     */
    public static final int SCROLL_TIME = 400;
    /**
     * 手势滑动最小范围
     */
    private static final int FLING_MIN_DISTANCE = 150;
    /**
     * 当前项索引
     */
    private int mIndexPosition = 0;
    /**
     * 按下时的触碰点
     */
    private float mPosY;
    /**
     * 移动时的最后触碰点
     */
    private float mCurPosY;
    private OnRecordListScrollListener onRecordListScrollListener;
    //是否屏蔽Touch 实现手动处理item 自动上下移动功能
    private boolean scrollFlag = false;
    //判断是否正在录音
    private boolean isRecording = false;
    private boolean isMove = false;
    private Timer timer = new Timer();
    /**
     * Bound to the looper of the thread that builds the view, so the timer's callback is moved
     * back to that thread before it touches scrollFlag and the listener.
     */
    private Handler handler = new Handler(Looper.myLooper());

    public RecordListView(Context context) {
        super(context);
        init();
    }

    public RecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View view = new View(getContext());
        // Footer as tall as the screen, so even the last real item can be scrolled to the top; it
        // also means getCount() - 1 is the blank footer and getCount() - 2 the last real item.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenHeight(getContext()));
        view.setLayoutParams(layoutParams);
        view.setBackground(getBackground());
        addFooterView(view);
    }

    public void setOnRecordListScrollListener(OnRecordListScrollListener onRecordListScrollListener) {
        this.onRecordListScrollListener = onRecordListScrollListener;
    }

    /**
     * 设置是否在录音
     */
    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While recording, the short-circuit skips ListView's handling and consumes the event, so
        // the list cannot be dragged.
        Log.e("TAG","onTouchEvent:"+ev.getAction());
        //拦截onTouchListener
        return isRecording || super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * RecordListView 会处理触屏事件，单击或滑动后，将自动移动到对应的项
     * <p>
     * 如果设置 setOnRecordListScrollListener 则回调当前项索引 mIndexPosition
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.e("TAG","dispatchTouchEvent:"+event.getAction());

        // Set for 500 ms after each item change, so taps during the 400 ms smooth scroll cannot
        // start another one.
        if (scrollFlag) {
            //拦截Touch无效事件
            return true;
        } else if (!isRecording) {
            // Only the down event reaches ListView; moves are swallowed, so the list never follows
            // the finger and moves only through smoothScrollToPositionFromTop.
            switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Start point for the swipe test on up: down at 800 and last move at 600 gives
                    // -200, an upward swipe of 200 px, more than the 150 threshold, so the next
                    // item is chosen.
                    mPosY = event.getY();
                    isMove = false;
                    return super.dispatchTouchEvent(event);
                case MotionEvent.ACTION_MOVE:
                    mCurPosY = event.getY();
                    isMove = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 找到点击的第几项
                    int positionByPoint = pointToPosition((int) event.getX(),
                            (int) event.getY());
                    // Includes the screen-high footer, so count - 1 is the blank footer and count
                    // - 2 the last real item.
                    final int count = getCount();
                    // 向上滑动
                    if (isMove && mCurPosY - mPosY < 0
                            && (Math.abs(mCurPosY - mPosY) > FLING_MIN_DISTANCE)) {
                        // 手指向上滑动 显示下面一项
                        if (mIndexPosition >= count - 2) {
                            // Already at the last real item: with 5 items plus the footer, count
                            // is 6, so index 4 is the limit and the swipe is consumed without
                            // moving.
                            return true;
                        }
                        if (mIndexPosition < (count - 2)) {
                            // 上移
                            mIndexPosition++;

                            // Without a listener the index still changes, but no scroll happens.
                            if (onRecordListScrollListener != null) {
                                // Passing true makes the delayed callback call onScrollDown, the
                                // direction used when the index grows.
                                changeScrollFlag(true, mIndexPosition);
                                smoothScrollToPositionFromTop(mIndexPosition, 1,
                                        SCROLL_TIME);
                            }

                        }

                    }
                    // 向下滑动
                    else if (isMove && mCurPosY - mPosY > 0
                            && (Math.abs(mCurPosY - mPosY) > FLING_MIN_DISTANCE)) {
                        // 手指向下滑动 显示上面一项
                        if (mIndexPosition > 0) {
                            mIndexPosition--;
                            // 下移
                            if (onRecordListScrollListener != null) {
                                changeScrollFlag(false, mIndexPosition);
                                smoothScrollToPositionFromTop(mIndexPosition, 1,
                                        SCROLL_TIME);
                            }
                        }

                    } else {
                        // 用户单击时
                        // 当手指点击的位置 不在当前选择项内时
                        if (positionByPoint != mIndexPosition) {
                            // 手机触屏时
                            if (!isMove) {
                                // 排除最后一项视图（其实就是空白）
                                if (positionByPoint < (count - 1)) {
                                    if (onRecordListScrollListener != null) {
                                        // 将当前点击的项置为选中状态
                                        mIndexPosition = positionByPoint;
                                        changeScrollFlag(false, mIndexPosition);
                                        smoothScrollToPositionFromTop(mIndexPosition,
                                                1, SCROLL_TIME);
                                    }
                                }
                                return true;
                            } else {
                                // 滑动距离不足时
                                // 排除最后一项视图（其实就是空白）
                                if (positionByPoint < (count - 1)) {
                                    if (onRecordListScrollListener != null) {
                                        // 将当前点击的项置为选中状态
                                        mIndexPosition = positionByPoint;
                                        changeScrollFlag(false, mIndexPosition);
                                        smoothScrollToPositionFromTop(mIndexPosition,
                                                1, SCROLL_TIME);
                                        return true;
                                    }
                                }
                            }
                        }
                        // Reached for taps on the current item and for short drags not handled
                        // above; the up or cancel goes to ListView, which saw the down, so its
                        // normal click handling runs.
                        super.dispatchTouchEvent(event);
                    }

                    isMove = false;
                    // Clears any pressed state left by the down that ListView saw, since the
                    // matching moves never reached it.
                    setPressed(false);
                    return true;
            }
        }
        // Reached while recording and for actions outside the switch, such as extra pointers,
        // which go to ListView unchanged.
        return super.dispatchTouchEvent(event);
    }

    /**
     * The position is captured at call time rather than read from mIndexPosition later. The
     * listener is not null-checked inside, so callers only reach here after their own non-null
     * check.
     */
    private void changeScrollFlag(final boolean isScrollDown, final int position) {
        //开启计时器，屏蔽事件0.5秒
        scrollFlag = true;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollFlag = false;
                        if (isScrollDown) {
                            onRecordListScrollListener.onScrollDown(position);
                        } else {
                            onRecordListScrollListener.onScrollUp(position);
                        }

                    }
                });

            }
        },500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the timer discards the pending task, so no listener callback is posted after
        // the view leaves the window.
        timer.cancel();
    }

    /**
     * Height of the first visible child row, or 0 when getCount() is 0.
     */
    public int getChildHeight() {
        int childHeight = 0;
        if (getCount() > 0) {
            View firstChild = getChildAt(0);
            childHeight = firstChild.getHeight();
        }

        return childHeight;
    }

    public interface OnRecordListScrollListener {
        void onScrollDown(int firstIndex);

        void onScrollUp(int firstIndex);
    }

}
