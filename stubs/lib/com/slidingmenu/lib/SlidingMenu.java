/* Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu (not served): a left menu behind the activity's content that slides the content aside on showMenu/toggle and back on showContent. */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends RelativeLayout {
    public static final int LEFT = 0;
    public static final int SLIDING_WINDOW = 0;
    public static final int TOUCHMODE_NONE = 2;

    private static final long DURATION = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final List<View> ignoredViews = new ArrayList<View>();
    private View menu;
    private int mode = LEFT;
    private int touchModeAbove;
    private int behindOffset;
    private float behindScrollScale = 0.33f;
    private float fadeDegree = 0.33f;
    private boolean menuShowing;
    private OnOpenListener onOpenListener;
    private OnOpenedListener onOpenedListener;
    private OnCloseListener onCloseListener;
    private OnClosedListener onClosedListener;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(View.INVISIBLE);
    }

    /** Puts this menu around the activity: the whole window (SLIDING_WINDOW) or only its content view slides.
     *  The content slides only through showMenu/showContent/toggle: no touch mode opens the menu by a swipe. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        if (content != null) {
            parent.removeView(content);
            above.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int res) {
        setMenu(LayoutInflater.from(getContext()).inflate(res, behind, false));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        menu = view;
        behind.addView(view);
    }

    public View getMenu() {
        return menu;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /** Width of the content that stays visible beside the opened menu. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.rightMargin = offset;
        behind.setLayoutParams(params);
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void addIgnoredView(View view) {
        if (!ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
        int distance = Math.max(0, getWidth() - behindOffset);
        behind.setVisibility(View.VISIBLE);
        behind.setTranslationX(-distance * behindScrollScale);
        behind.setAlpha(1 - fadeDegree);
        behind.animate().translationX(0).alpha(1).setDuration(DURATION);
        above.animate().translationX(distance).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (menuShowing && onOpenedListener != null) {
                    onOpenedListener.onOpened();
                }
            }
        });
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
        int distance = Math.max(0, getWidth() - behindOffset);
        behind.animate().translationX(-distance * behindScrollScale).alpha(1 - fadeDegree).setDuration(DURATION);
        above.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!menuShowing) {
                    behind.setVisibility(View.INVISIBLE);
                    if (onClosedListener != null) {
                        onClosedListener.onClosed();
                    }
                }
            }
        });
    }

    /** While the menu is open, a touch on the content beside it closes the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return menuShowing && event.getX() >= above.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menuShowing && event.getAction() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return menuShowing;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }
}
