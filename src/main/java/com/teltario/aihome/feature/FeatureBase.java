/*
 * Empty abstract base type; it declares no members or behaviour of its own.
 */
package com.teltario.aihome.feature;

public abstract class FeatureBase {
}
