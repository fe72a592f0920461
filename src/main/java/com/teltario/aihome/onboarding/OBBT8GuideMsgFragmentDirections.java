/*
 * Declares an empty class that has no members.
 */
package com.teltario.aihome.onboarding;

public class OBBT8GuideMsgFragmentDirections {
}
