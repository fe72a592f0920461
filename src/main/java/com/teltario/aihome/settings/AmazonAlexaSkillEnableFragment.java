/*
 * Supplies VoiceAssistantEnableFragment's title and the argument key it reads this assistant's
 * authorization address from.
 */
package com.teltario.aihome.settings;

import com.teltario.aihome.R;

/** Links the Alexa skill to the router (see VoiceAssistantEnableFragment). */
public class AmazonAlexaSkillEnableFragment extends VoiceAssistantEnableFragment {
    public static AmazonAlexaSkillEnableFragment newInstance() {
        return new AmazonAlexaSkillEnableFragment();
    }

    @Override
    protected int getTitleResId() {
        return R.string.configure_amazon_alexa;
    }

    @Override
    protected String getAuthorizationUrlKey() {
        // Without an argument under this key, the button on a bound router does nothing.
        return "EnableAlexaSkillByAuthorizationUrl";
    }
}
