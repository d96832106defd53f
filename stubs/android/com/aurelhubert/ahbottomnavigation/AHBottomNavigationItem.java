/*
 * Stand-in for AHBottomNavigation's AHBottomNavigationItem (com.aurelhubert.ahbottomnavigation),
 * whose served versions are built on the pre-AndroidX support library: a tab's title, icon and
 * colour resources.
 */
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {
    final int titleRes;
    final int drawableRes;
    /**
     * Never read here, unlike the library's coloured mode.
     */
    final int colorRes;

    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }
}
