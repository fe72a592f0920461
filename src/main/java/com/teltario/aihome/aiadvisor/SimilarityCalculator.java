/*
 * Declares an empty class with no fields and no methods.
 */
package com.teltario.aihome.aiadvisor;

public class SimilarityCalculator {
}
