/*
 * A result type with no fields or methods of its own.
 */
package com.teltario.network;

public class DiagnosisResult
{
}
