/*
 * Base class for streaming requests that adds a done flag. Parsers set the flag when the final
 * chunk arrives, and getDone reports it.
 */
package com.teltario.aihome.aiadvisor.ollama;

public abstract class RequestWithStatus implements RequestModel {
    /**
     * Starts false for each new instance.
     */
    private boolean done = false;

    public boolean getDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
