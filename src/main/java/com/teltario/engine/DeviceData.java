/*
 * Outer class holding an empty serializable nested DeviceInfo type.
 */
package com.teltario.engine;

import java.io.Serializable;

public class DeviceData
{
    public static final class DeviceInfo implements Serializable
    {
    }
}
