/*
 * A login fragment subclass whose factory stores the section number under "section_number" in its
 * arguments. It overrides initToolbar and goNext with empty bodies, so both hooks do nothing in
 * this subclass.
 */
package com.valvibex.aiwizard;

import android.os.Bundle;
import android.view.View;

import com.teltario.aihome.commonui.ASUSVIPAccountLoginFragment;
import com.teltario.engine.ASAccount;

public class QISASUSAccountLoginFragment extends ASUSVIPAccountLoginFragment {

    public static QISASUSAccountLoginFragment newInstance(int sectionNumber) {
        QISASUSAccountLoginFragment fragmentObj = new QISASUSAccountLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", sectionNumber);
        fragmentObj.setArguments(bundle);
        return fragmentObj;
    }

    @Override
    public void initToolbar(View rootView) {
    }

    @Override
    public void goNext(ASAccount asAccount) {

    }
}
