/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.teltario.aihome.dialogBottomSheet;

public abstract class BottomSheetBase {
}
