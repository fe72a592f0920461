/*
 * Mutable holder of current and new username and password, plus a flag.
 */
package com.valvibex.aiwizard.newble;

public class AccountConfig {
    public String currentUsername;
    public String newUsername;
    public String currentPWD;
    public String newPWD;
    public boolean defPWDEnabled;
}
