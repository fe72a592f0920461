package com.teltario.engine;

/**
 * Runs callGetApList off the calling thread; set engine before start().
 */
class AiWizardGetApListThread extends Thread
{
    AiWizardEngine engine;

    @Override
    public void run() {
        super.run();
        AiWizardEngine.callGetApList(this.engine);
    }
}
