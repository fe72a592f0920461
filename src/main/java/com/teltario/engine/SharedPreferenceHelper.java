/*
 * Declares an empty class that has no fields or methods.
 */
package com.teltario.engine;

public class SharedPreferenceHelper {
}
