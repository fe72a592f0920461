package com.teltario.engine;

/**
 * Runs connectToDeviceWizard1 off the calling thread; set engine before start().
 */
class AiWizardEngine$10 extends Thread
{
    AiWizardEngine engine;

    @Override
    public void run() {
        super.run();
        AiWizardEngine.connectToDeviceWizard1(this.engine);
    }
}
