/*
 * Supplies VoiceAssistantEnableFragment's title and the argument key it reads this assistant's
 * authorization address from.
 */
package com.teltario.aihome.settings;

import com.teltario.aihome.R;

/** Links Google Assistant to the router (see VoiceAssistantEnableFragment). */
public class GoogleAssistantEnableFragment extends VoiceAssistantEnableFragment {
    public static GoogleAssistantEnableFragment newInstance() {
        return new GoogleAssistantEnableFragment();
    }

    @Override
    protected int getTitleResId() {
        return R.string.configure_google_assistant;
    }

    @Override
    protected String getAuthorizationUrlKey() {
        // The base page also copies the address under this key into the binding page's arguments,
        // so it is carried there.
        return "EnableGoogleAssistantByAuthorizationUrl";
    }
}
