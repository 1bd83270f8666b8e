// Stand-in for FlowingDrawer (com.mxn.soul.flowingdrawer_core): a support DrawerLayout whose menu
// comes from the start edge. toggleMenu/closeMenu move it at once, without animation (an animated
// DrawerLayout settles only while it is drawn, which a headless run never does).
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class FlowingDrawer extends DrawerLayout {

    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0: the menu cannot be opened or closed by gestures; any other mode: it can (edge swipe). */
    public void setTouchMode(int mode) {
        setDrawerLockMode(mode == 0 ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED, GravityCompat.START);
    }

    /** Opens the menu, or closes it when it shows. */
    public void toggleMenu() {
        if (isMenuVisible()) {
            closeMenu();
        } else {
            openDrawer(GravityCompat.START, false);
        }
    }

    /** Whether any part of the menu is on screen (also while it opens or closes). */
    public boolean isMenuVisible() {
        return isDrawerVisible(GravityCompat.START);
    }

    public void closeMenu() {
        closeDrawer(GravityCompat.START, false);
    }
}
