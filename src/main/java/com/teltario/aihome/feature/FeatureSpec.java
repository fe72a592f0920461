/*
 * Empty abstract class in the feature package; it declares no members.
 */
package com.teltario.aihome.feature;

public abstract class FeatureSpec {
}
