/*
 * Declares a public class with no fields or methods.
 */
package com.teltario.engine;

public class ASUSDefaultSSIDRule
{
}
