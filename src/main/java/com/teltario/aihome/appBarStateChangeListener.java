/*
 * Turns app bar scroll offsets into half-way crossing events: onStateChanged receives only
 * COLLAPSING or EXPANDING, once per crossing, based on the offset against half the scroll range
 * and the remembered state.
 */
package com.teltario.aihome;

import com.google.android.material.appbar.AppBarLayout;

public abstract class appBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Stays IDLE until the bar first reaches fully expanded or fully collapsed.
     */
    private State previousState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State actualState = State.IDLE;
        // Range 200 gives half 100: offset -120 after EXPANDED reports COLLAPSING; -200 stores
        // COLLAPSED silently.
        if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() / 2) {
            if (previousState == State.EXPANDED || previousState == State.EXPANDING) {
                actualState = State.COLLAPSING;
                onStateChanged(appBarLayout, actualState);
                previousState = actualState;
            }
            if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                previousState = State.COLLAPSED;
            }
        } else if (Math.abs(verticalOffset) <= appBarLayout.getTotalScrollRange() / 2) {
            if (previousState == State.COLLAPSED || previousState == State.COLLAPSING) {
                actualState = State.EXPANDING;
                onStateChanged(appBarLayout, actualState);
                previousState = actualState;
            }
            if (verticalOffset == 0) {
                previousState = State.EXPANDED;
            }
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    public enum State {
        EXPANDED, COLLAPSED, IDLE, COLLAPSING, EXPANDING
    }
}
