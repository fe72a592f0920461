// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

/** The key of the chart: a coloured square and the label of each data set. */
public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment {
        TOP, BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT, CENTER
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private float formSize = Utils.convertDpToPixel(8f);
    private float xEntrySpace = Utils.convertDpToPixel(6f);
    private float yEntrySpace = 0f;
    private float formToTextSpace = Utils.convertDpToPixel(5f);

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    /** In dp. */
    public void setFormSize(float size) {
        formSize = Utils.convertDpToPixel(size);
    }

    public float getFormSize() {
        return formSize;
    }

    /** Space between entries side by side, in dp. */
    public void setXEntrySpace(float space) {
        xEntrySpace = Utils.convertDpToPixel(space);
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    /** Space between entries one above the other, in dp. */
    public void setYEntrySpace(float space) {
        yEntrySpace = Utils.convertDpToPixel(space);
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    /** Space between an entry's square and its label, in dp. */
    public void setFormToTextSpace(float space) {
        formToTextSpace = Utils.convertDpToPixel(space);
    }

    public float getFormToTextSpace() {
        return formToTextSpace;
    }
}
