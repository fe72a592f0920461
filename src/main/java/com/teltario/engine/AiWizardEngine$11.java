package com.teltario.engine;

/**
 * Runs loadApListWizard off the calling thread; set engine before start().
 */
class AiWizardEngine$11 extends Thread
{
    AiWizardEngine engine;

    @Override
    public void run() {
        super.run();
        AiWizardEngine.loadApListWizard(this.engine);
    }
}
