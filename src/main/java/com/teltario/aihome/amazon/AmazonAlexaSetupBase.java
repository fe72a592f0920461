/*
 * Declares an empty abstract base type, which cannot be instantiated directly.
 */
package com.teltario.aihome.amazon;

public abstract class AmazonAlexaSetupBase {}
