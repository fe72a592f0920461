/*
 * Declares an empty abstract base type that has no fields, constructors or methods.
 */
package com.teltario.aihome.homepage;

public abstract class HomepageBase {

}
