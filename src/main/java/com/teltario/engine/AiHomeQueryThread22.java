/*
 * Once started, calls applyWifiSuggestion on its engine field, which must be set beforehand.
 */
package com.teltario.engine;

class AiHomeQueryThread22 extends Thread {
    
    AiHomeEngine engine;
    
    @Override
    public void run() 
    {
        super.run();
        
        engine.applyWifiSuggestion();
    }
}
