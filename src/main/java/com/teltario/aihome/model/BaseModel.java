/*
 * Empty abstract type with no fields or methods, so subclasses inherit nothing from it.
 */
package com.teltario.aihome.model;

public abstract class BaseModel {
}
