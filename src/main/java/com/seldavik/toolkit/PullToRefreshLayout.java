/*
 * onLayout places the header, the content and the footer by the current pull offset.
 * dispatchTouchEvent detects a drag past the slop in a direction the content allows, cancels the
 * child's gesture, and turns finger movement at half rate into pullDownY or pullUpY while the
 * state moves between INIT and the matching release state. On lift, release() either locks the bar
 * at its full height and calls the listener, or collapses it. The finish calls enter DONE, and a
 * main-thread handler resets everything after SHOW_RESULT_TIME.
 */
package com.seldavik.toolkit;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局：上面是头部，中间是唯一的内容视图（实现Pullable），下面是尾部。
 * 内容可以下拉时往下拖过头部的高度再松手，回调onRefresh；内容可以上拉时往上拖过尾部的高度再松手，
 * 回调onLoadMore。结束后调用refreshFinish/loadmoreFinish（0成功，1失败，2没有更多数据），
 * 显示一会儿结果再收起头部或尾部。
 */
public class PullToRefreshLayout extends RelativeLayout {

    // 状态
    private static final int INIT = 0;
    /**
     * States are plain ints; DONE covers the result display after either operation, and no new
     * pull can start while it lasts.
     */
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /**
     * 手指移动距离和布局移动距离之比
     */
    private static final float RADIO = 2;
    /**
     * 结果文字显示的时间
     */
    private static final int SHOW_RESULT_TIME = 1000;

    /**
     * state is shared by touch handling, release and the finish calls; the checks on it keep a
     * refresh and a load from starting together.
     */
    private int state = INIT;
    private OnRefreshListener mListener;

    private LinearLayout headView;
    private TextView headText;
    private ProgressBar headProgress;
    private LinearLayout footView;
    private TextView footText;
    private ProgressBar footProgress;

    /**
     * 下拉的距离（>=0）和上拉的距离（<=0）
     */
    private float pullDownY = 0;
    /**
     * At most one of the two is nonzero, because a move adjusts the header only while pullUpY is
     * 0, and adjusts the footer otherwise.
     */
    private float pullUpY = 0;
    /**
     * 松手刷新、松手加载的距离
     */
    private float refreshDist;
    private float loadmoreDist;

    private float downY, lastY;
    private boolean isPulling;
    private int touchSlop;
    /**
     * Handler on the main looper that runs the delayed reset.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public PullToRefreshLayout(Context context) {
        super(context);
        initView(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Bar height is 60dp; at density 2.0 that is 120px, so a pull must reach 120px of offset,
        // which is 240px of finger travel at RADIO 2.
        int height = (int) (60 * getResources().getDisplayMetrics().density);
        refreshDist = height;
        loadmoreDist = height;
        headView = new LinearLayout(context);
        headProgress = new ProgressBar(context);
        headText = new TextView(context);
        buildBar(headView, headProgress, headText, height);
        footView = new LinearLayout(context);
        footProgress = new ProgressBar(context);
        footText = new TextView(context);
        buildBar(footView, footProgress, footText, height);
        // The bars are added in the constructor, so a content view inflated from XML comes after
        // them; getContentView skips both wherever they sit.
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        changeState(INIT);
    }

    private void buildBar(LinearLayout bar, ProgressBar progress, TextView text, int height) {
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        // The spinner is half the bar height and the text gap a third of that; a 120px bar gives a
        // 60px spinner and a 20px gap.
        int size = height / 2;
        bar.addView(progress, new LinearLayout.LayoutParams(size, size));
        text.setTextColor(Color.DKGRAY);
        // 14 is in sp, the default unit of setTextSize.
        text.setTextSize(14);
        text.setPadding(size / 3, 0, 0, 0);
        bar.addView(text);
        progress.setVisibility(View.GONE);
        bar.setVisibility(View.INVISIBLE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 内容视图：除头部和尾部以外的那个子视图
     */
    private View getContentView() {
        // Returns the first child that is neither bar, or null when there is none.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != footView) {
                return child;
            }
        }
        return null;
    }

    private boolean canPullDown() {
        View content = getContentView();
        // A content view that does not implement Pullable can never be pulled in either direction.
        return content instanceof Pullable && ((Pullable) content).canPullDown();
    }

    private boolean canPullUp() {
        View content = getContentView();
        return content instanceof Pullable && ((Pullable) content).canPullUp();
    }

    private void changeState(int to) {
        state = to;
        // States not listed keep their texts; REFRESHING and LOADING also show the spinner, and
        // only INIT hides it again.
        switch (state) {
            case INIT:
                headText.setText("下拉刷新");
                headProgress.setVisibility(View.GONE);
                footText.setText("上拉加载更多");
                footProgress.setVisibility(View.GONE);
                break;
            case RELEASE_TO_REFRESH:
                headText.setText("释放立即刷新");
                break;
            case REFRESHING:
                headText.setText("正在刷新...");
                headProgress.setVisibility(View.VISIBLE);
                break;
            case RELEASE_TO_LOAD:
                footText.setText("释放立即加载");
                break;
            case LOADING:
                footText.setText("正在加载...");
                footProgress.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 刷新结束
     *
     * @param refreshResult 0成功，1失败
     */
    public void refreshFinish(int refreshResult) {
        // Ignored unless a refresh is running, so a late or repeated call does nothing.
        if (state != REFRESHING) {
            return;
        }
        headProgress.setVisibility(View.GONE);
        headText.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
        showResultThenHide();
    }

    /**
     * 加载结束
     *
     * @param loadResult 0成功，1失败，2没有更多数据
     */
    public void loadmoreFinish(int loadResult) {
        if (state != LOADING) {
            return;
        }
        footProgress.setVisibility(View.GONE);
        // Any value other than 0 or 2 shows as a failure.
        if (loadResult == 0) {
            footText.setText("加载成功");
        } else if (loadResult == 2) {
            footText.setText("没有更多数据了");
        } else {
            footText.setText("加载失败");
        }
        showResultThenHide();
    }

    private void showResultThenHide() {
        // Entering DONE stops new pulls, because the move handler checks for DONE, while the
        // result text shows.
        state = DONE;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == DONE) {
                    // After SHOW_RESULT_TIME, both distances clear, the texts return to their INIT
                    // wording and the bars collapse.
                    pullDownY = 0;
                    pullUpY = 0;
                    changeState(INIT);
                    updateOffset();
                }
            }
        }, SHOW_RESULT_TIME);
    }

    /**
     * 按当前的拉动距离摆放头部、内容和尾部
     */
    private void updateOffset() {
        // Visibility follows the sign of each pull; requestLayout makes onLayout reapply the
        // offsets.
        headView.setVisibility(pullDownY > 0 ? View.VISIBLE : View.INVISIBLE);
        footView.setVisibility(pullUpY < 0 ? View.VISIBLE : View.INVISIBLE);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                isPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                lastY = y;
                if (!isPulling) {
                    // Nothing happens until the finger has moved past the slop from the down
                    // point, and nothing starts during DONE.
                    if (Math.abs(y - downY) <= touchSlop || state == DONE) {
                        break;
                    }
                    // A down pull either continues an open header or starts on a downward move
                    // when no load is running and the content reports canPullDown; the up case
                    // mirrors it, so a refresh and a load never start together.
                    boolean down = pullDownY > 0 || (dy > 0 && state != LOADING && canPullDown());
                    boolean up = pullUpY < 0 || (dy < 0 && state != REFRESHING && canPullUp());
                    if (!down && !up) {
                        break;
                    }
                    // 开始拉动：取消子视图收到的这次触摸（不再算点击或滚动）
                    isPulling = true;
                    // The cancel makes the child drop this gesture, so it is counted neither as a
                    // tap nor as a scroll.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // Only one distance changes per move: the header when the footer is closed and
                // either the header is open or the finger moves down, the footer otherwise; each
                // is clamped so it never crosses zero.
                if (pullUpY == 0 && (pullDownY > 0 || dy > 0)) {
                    // RADIO halves finger movement; 100px down adds 50px of pull.
                    pullDownY = Math.max(0, pullDownY + dy / RADIO);
                    if (state == INIT || state == RELEASE_TO_REFRESH) {
                        // Thresholds only switch between INIT and the release state, so during
                        // REFRESHING the bar still moves but the state stays; with refreshDist
                        // 120, a pull of 130 gives RELEASE_TO_REFRESH and 110 gives INIT.
                        changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
                    }
                } else {
                    pullUpY = Math.min(0, pullUpY + dy / RADIO);
                    if (state == INIT || state == RELEASE_TO_LOAD) {
                        changeState(-pullUpY >= loadmoreDist ? RELEASE_TO_LOAD : INIT);
                    }
                }
                updateOffset();
                // While pulling, moves are consumed and never reach the content.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel without a pull goes to the child as usual, so taps still work.
                if (!isPulling) {
                    break;
                }
                isPulling = false;
                release();
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 松手：拉过了距离就刷新或加载，否则收回
     */
    private void release() {
        if (state == RELEASE_TO_REFRESH) {
            // The header locks at exactly its own height while refreshing, whatever distance was
            // pulled.
            pullDownY = refreshDist;
            changeState(REFRESHING);
            updateOffset();
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (state == RELEASE_TO_LOAD) {
            pullUpY = -loadmoreDist;
            changeState(LOADING);
            updateOffset();
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else {
            // 正在刷新或加载时头部或尾部停在原处，其它情况收回
            pullDownY = state == REFRESHING && pullDownY > 0 ? refreshDist : 0;
            pullUpY = state == LOADING && pullUpY < 0 ? -loadmoreDist : 0;
            updateOffset();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // At most one pull is nonzero, so offset is the signed pull: positive pushes the content
        // down, negative pushes it up.
        int offset = (int) (pullDownY + pullUpY);
        int width = r - l;
        View content = getContentView();
        // Without a content view, the bars are placed around the layout's own height.
        int contentHeight = b - t;
        if (content != null) {
            // The content keeps its measured height; only its top moves with the offset.
            contentHeight = content.getMeasuredHeight();
            content.layout(0, offset, content.getMeasuredWidth(), offset + contentHeight);
        }
        // The header sits directly above the content's top and the footer directly below its
        // bottom, so at offset 0 both lie outside the visible area.
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        footView.layout(0, offset + contentHeight, width,
                offset + contentHeight + footView.getMeasuredHeight());
    }

    /**
     * 刷新加载回调接口
     */
    public interface OnRefreshListener {
        /**
         * 刷新操作
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /**
         * 加载操作
         */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
