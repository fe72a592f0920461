/*
 * A fragment that only holds a tab-visibility flag, true by default, read and written through its
 * getter and setter.
 */
package com.teltario.aihome;

import androidx.fragment.app.Fragment;

public class TabHomeFragment extends Fragment {
    private boolean tabVisible = true;

    public boolean getTabVisible() {
        return tabVisible;
    }

    public void setTabVisible(boolean tabVisible) {
        this.tabVisible = tabVisible;
    }
}
