/*
 * Holds no navigation actions; the class body is empty.
 */
package com.teltario.aihome.onboarding;

public class OBFinalFragmentDirections {
}
