/*
 * Plain mutable holder of the local device's ID, version and password.
 */
package com.teltario.natapi;

public class LocalInfo
{
    public String device_id;
    public String version;
    public String device_pwd;
}
