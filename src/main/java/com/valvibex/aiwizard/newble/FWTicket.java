/*
 * Pairs the two ticket strings passed to the constructor in one public holder.
 */
package com.valvibex.aiwizard.newble;

public class FWTicket {
    public String fwRefreshTicket;
    public String fwUserTicket;

    public FWTicket(
            String fwRefreshTicket,
            String fwUserTicket) {

        this.fwRefreshTicket = fwRefreshTicket;
        this.fwUserTicket = fwUserTicket;
    }
}
