/*
 * Declares an empty abstract class with no members and no behavior.
 */
package com.teltario.aihome.aiadvisor;

public abstract class AiAdvisorBase {
}
