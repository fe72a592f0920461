/*
 * Runs the engine's repeaterSetup on a worker thread, then passes null to bindProcessToNetwork so
 * the process leaves any network it was bound to and follows the system default again; engine must
 * be set before start(), and a null context or missing ConnectivityManager skips the unbinding.
 */
package com.teltario.engine;

import android.content.Context;
import android.net.ConnectivityManager;

class AiWizardRepeaterSetupThread extends Thread
{
    AiWizardEngine engine;

    @Override
    public void run() {
        super.run();
        this.engine.repeaterSetup();
        final Context engineContext = this.engine.context;
        if (engineContext != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager)engineContext.getSystemService("connectivity");
            if (connectivityManager != null) {
                connectivityManager.bindProcessToNetwork(null);
                AiWizardLog.debug("AiWizard", "bindProcessToNetwork null");
            }
        }
    }
}
