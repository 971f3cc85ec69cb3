/*
 * Drawer toggle that, on top of the standard ActionBarDrawerToggle behaviour, slides the main
 * content frame sideways with the drawer and keeps the drawer in front while it moves.
 */
package com.sysalix.trepn.userinterface.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.widget.FrameLayout;

@SuppressLint("NewApi")
class NavigationDrawerToggle extends ActionBarDrawerToggle {
    final MainActivity mainActivity;

    private final FrameLayout contentFrame;
    private final DrawerLayout drawerLayout;

    /**
     * The first DrawerLayout goes to the superclass and the second is kept for re-layout;
     * MainActivity passes the same instance for both.
     */
    NavigationDrawerToggle(MainActivity mainActivity, Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes, FrameLayout contentFrame, DrawerLayout drawerLayout2) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);

        // Keep track of these.
        this.mainActivity = mainActivity;
        this.contentFrame = contentFrame;
        this.drawerLayout = drawerLayout2;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);

        // Only from Honeycomb on should the translation be set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The frame moves by the drawer width times the offset, for example a 300-pixel drawer
            // at offset 0.5 shifts the content 150 pixels; setTranslationX needs API 11, hence the
            // guard under the NewApi suppression.
            contentFrame.setTranslationX(drawerView.getWidth() * slideOffset);
        }

        // Bring the drawer back to the front and update its layout to
        // match the new parameters.
        drawerLayout.bringChildToFront(drawerView);
        drawerLayout.requestLayout();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
    }
}
