/*
 * Stand-in for AHBottomNavigation (com.aurelhubert.ahbottomnavigation), whose served versions are
 * built on the pre-AndroidX support library: a bar of tappable cells, each with its icon, title and
 * badge text; the current cell takes the accent colour.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    public enum TitleState {
        SHOW_WHEN_ACTIVE,
        ALWAYS_SHOW,
        ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<View> cells = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private OnTabSelectedListener listener;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    /**
     * Starts at -1, so no cell is current until setCurrentItem runs. The library starts at 0 and
     * selects the first item.
     */
    private int currentItem = -1;
    private int accentColor = Color.BLUE;
    private int inactiveColor = Color.GRAY;
    private int notificationBackgroundColor = Color.RED;
    private float activeTextSize;
    private float inactiveTextSize;
    private boolean forceTint = true;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        activeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        inactiveTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
    }

    public void addItem(AHBottomNavigationItem item) {
        int position = items.size();
        items.add(item);
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        FrameLayout iconFrame = new FrameLayout(getContext());
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.drawableRes);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView badge = new TextView(getContext());
        badge.setTextColor(Color.WHITE);
        badge.setVisibility(GONE);
        iconFrame.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        cell.addView(iconFrame);
        TextView title = new TextView(getContext());
        title.setText(item.titleRes);
        cell.addView(title);
        cell.setOnClickListener(v -> setCurrentItem(position, true));
        addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        cells.add(cell);
        badges.add(badge);
        refresh();
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    /** Selects a cell; with useCallback, the tab listener hears of it. */
    public void setCurrentItem(int position, boolean useCallback) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        boolean wasSelected = position == currentItem;
        currentItem = position;
        refresh();
        if (useCallback && listener != null) {
            listener.onTabSelected(position, wasSelected);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    /** Sizes in pixels. */
    public void setTitleTextSize(float activeSize, float inactiveSize) {
        activeTextSize = activeSize;
        inactiveTextSize = inactiveSize;
        refresh();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refresh();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refresh();
    }

    /** Whether icons take the accent and inactive colours too, not only titles. */
    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        refresh();
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setNotificationBackgroundColor(int color) {
        notificationBackgroundColor = color;
        refresh();
    }

    /** The badge text of one cell; an empty or null text hides the badge. */
    public void setNotification(String title, int itemPosition) {
        TextView badge = badges.get(itemPosition);
        badge.setText(title);
        badge.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    private void refresh() {
        for (int i = 0; i < cells.size(); i++) {
            LinearLayout cell = (LinearLayout) cells.get(i);
            ImageView icon = (ImageView) ((FrameLayout) cell.getChildAt(0)).getChildAt(0);
            TextView title = (TextView) cell.getChildAt(1);
            boolean current = i == currentItem;
            int color = current ? accentColor : inactiveColor;
            cell.setSelected(current);
            title.setTextColor(color);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, current ? activeTextSize : inactiveTextSize);
            title.setVisibility(titleState == TitleState.ALWAYS_SHOW
                    || (titleState == TitleState.SHOW_WHEN_ACTIVE && current) ? VISIBLE : GONE);
            icon.setImageTintList(forceTint ? ColorStateList.valueOf(color) : null);
            badges.get(i).setBackgroundColor(notificationBackgroundColor);
        }
    }
}
