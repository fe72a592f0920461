/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.teltario.engine;

public abstract class AbstractEngineSession {
}
