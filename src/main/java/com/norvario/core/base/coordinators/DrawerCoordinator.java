package com.norvario.core.base.coordinators;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norvario.core.R;
import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.widget.DrawerView;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

/**
 * This class is used to control the menu that slides in from the start side of an
 * application.
 */
public class DrawerCoordinator extends Coordinator {

    /**
     * Used to keep track of whether or not this menu is currently open or not.
     */
    private boolean showing;

    /** The DrawerLayout to be controlled. */
    private DrawerLayout drawerLayout;
    /** The container holding our drawer content. */
    private FrameLayout drawerContainer;
    /** The drawer UI to open and close. */
    private DrawerView drawer;

    /**
     * Creates a new instance of this class.
     *
     * @param activity The activity that is creating this coordinator.
     */
    public DrawerCoordinator(@NonNull CoordinatorActivity activity) {
        super(activity);

        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_root);
        drawerContainer = (FrameLayout) activity.findViewById(R.id.drawer_holder);
        // Starts locked closed so the drawer cannot be swiped open while no DrawerView is
        // attached; addDrawer unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Adds a DrawerView to this drawer. This is a simple DrawerView that extends
     * FrameLayout.
     *
     * @param drawer The new DrawerView to add to this DrawerCoordinator if the drawer is not yet in use.
     * @return true if the drawer was attached, false otherwise.
     */
    public boolean addDrawer(@NonNull final DrawerView drawer) {
        // Only the first DrawerView is accepted; later calls leave the attached one in place and
        // return false.
        if(this.drawer == null) {
            this.drawer = drawer;
            drawerContainer.addView(drawer);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // The toolbar navigation icon becomes a menu icon, black when useDarkTheme() is true
            // and white otherwise.
            mAct.setToolbar(null, MaterialDrawableBuilder.with(mAct)
                    .setIcon(MaterialDrawableBuilder.IconValue.MENU)
                    .setColor(mAct.useDarkTheme() ? Color.BLACK : Color.WHITE).build());

            mAct.enableDrawer();

            return true;
        }

        return false;
    }

    /**
     * Opens the drawer if it is closed and closes it if it is open.
     *
     * @return True if the drawer will be left open after this is called and false if the drawer will be left
     * closed.
     */
    public boolean toggleDrawer() {
        // With no DrawerView attached nothing is opened or closed, and the current state of the
        // layout is returned.
        if(drawer != null) {
            boolean open = !drawerLayout.isDrawerOpen(Gravity.START);
            if (!open)
                drawerLayout.closeDrawer(Gravity.START);
            else
                drawerLayout.openDrawer(Gravity.START);
            return open;
        }

        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Checks to see if the drawer is currently visible.
     *
     * @return True if the drawer is visible and false otherwise.
     */
    public boolean isShowing() {
        // Reports false whenever no DrawerView has been added, whatever state the layout itself is
        // in.
        return drawer != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Adds a DrawerListener that looks for onDrawerClose.
     *
     * @param delegate The delegate to execute.
     */
    public void addDrawerClosedListener(final Delegate delegate) {
        // This listener is one-shot: it removes itself after the first close, so each call runs
        // its delegate at most once.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                delegate.execute();
                drawerLayout.removeDrawerListener(this);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }
}
