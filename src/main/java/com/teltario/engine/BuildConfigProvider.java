/*
 * Lets callers obtain the app mnt and channel strings from one provider.
 */
package com.teltario.engine;

public interface BuildConfigProvider
{
    String getAppMnt();
    
    String getChannel();
}
