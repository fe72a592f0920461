/*
 * Declares an empty abstract base type with no members.
 */
package com.valvibex.aiwizard.wifirouter;

public abstract class RouterSetupBase {}
