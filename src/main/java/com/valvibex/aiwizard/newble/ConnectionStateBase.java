/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.valvibex.aiwizard.newble;

public abstract class ConnectionStateBase {
}
