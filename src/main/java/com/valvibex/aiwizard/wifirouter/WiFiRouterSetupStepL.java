/*
 * Empty abstract class with no fields or methods, never instantiable directly.
 */
package com.valvibex.aiwizard.wifirouter;

public abstract class WiFiRouterSetupStepL {}
