package com.teltario.engine;

/**
 * Runs callWizard1ConnectToDut off the calling thread; set engine before start().
 */
class AiWizardConnectToDutThread extends Thread
{
    AiWizardEngine engine;

    @Override
    public void run() {
        super.run();
        AiWizardEngine.callWizard1ConnectToDut(this.engine);
    }
}
