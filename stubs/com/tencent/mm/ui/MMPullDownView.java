// Stand-in for the WeChat UI library's com.tencent.mm.ui.MMPullDownView: a working pull-down container
// (vertical LinearLayout) around a list; only the members the app calls.
package com.tencent.mm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表在顶部时向下拖动，顶部出现提示条；拖够高度（或允许收起时刷新）松开后回调 refreshData，然后收起
 */
public class MMPullDownView extends LinearLayout
{
    private final TextView topView;
    private final int maxTop;
    private final int touchSlop;
    private OnRefreshAdapterDataListener refreshListener;
    private OnListViewTopListener topListener;
    private OnListViewBottomListener bottomListener;
    private boolean closeTopAllowRefresh = true;
    private boolean bottomViewWithoutScroll = true;
    private float downY;
    private boolean pulling;

    public MMPullDownView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        maxTop = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        topView = new TextView(context);
        topView.setGravity(Gravity.CENTER);
        topView.setTextColor(0xFF666666);
        topView.setText("下拉加载更早的消息");
        addView(topView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private void setTopHeight(int h)
    {
        topView.getLayoutParams().height = h;
        topView.requestLayout();
    }

    /** 顶部提示条当前高度 */
    public int getTopViewHeight()
    {
        return topView.getLayoutParams().height;
    }

    /** true：顶部提示条初始收起 */
    public void setTopViewInitialize(boolean initialize)
    {
        setTopHeight(initialize ? 0 : maxTop);
    }

    /** false：只有拖满高度才刷新；true：拖开一点松手也刷新 */
    public void setIsCloseTopAllowRefersh(boolean allow)
    {
        closeTopAllowRefresh = allow;
    }

    /** false：列表不能滚动（同时在顶部和底部）时也不显示底部，只允许下拉 */
    public void setHasbottomViewWithoutscroll(boolean has)
    {
        bottomViewWithoutScroll = has;
    }

    public void setOnRefreshAdapterDataListener(OnRefreshAdapterDataListener listener)
    {
        refreshListener = listener;
    }

    public void setOnListViewTopListener(OnListViewTopListener listener)
    {
        topListener = listener;
    }

    public void setOnListViewBottomListener(OnListViewBottomListener listener)
    {
        bottomListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!pulling && dy > touchSlop && topListener != null && topListener.getIsListViewToTop())
                {
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                else if (!pulling && dy < -touchSlop && !bottomViewWithoutScroll && bottomListener != null
                        && bottomListener.getIsListViewToBottom() && topListener != null && topListener.getIsListViewToTop())
                {
                    return true; // 列表不能滚动：上拉无底部可显示
                }
                if (pulling)
                {
                    topView.setText(dy / 2 >= maxTop ? "松开加载更早的消息" : "下拉加载更早的消息");
                    setTopHeight((int) Math.max(0, Math.min(dy / 2, maxTop)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling)
                {
                    pulling = false;
                    int h = getTopViewHeight();
                    boolean refresh = ev.getAction() == MotionEvent.ACTION_UP && (h >= maxTop || (closeTopAllowRefresh && h > 0));
                    if (refresh && refreshListener != null)
                    {
                        topView.setText("正在加载…");
                        refreshListener.refreshData();
                    }
                    setTopHeight(0);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
