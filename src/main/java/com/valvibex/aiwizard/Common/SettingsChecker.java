/*
 * Abstract check that may link to a following checker; subclasses implement doCheck, and the next
 * link can be null.
 */
package com.valvibex.aiwizard.Common;

abstract public class SettingsChecker {

    private SettingsChecker next;

    public SettingsChecker() {
    }

    public SettingsChecker(SettingsChecker next) {
        this.next = next;
    }

    abstract public boolean doCheck();

    public SettingsChecker getNext() {
        return next;
    }

    public void setNext(SettingsChecker next) {
        this.next = next;
    }
}
