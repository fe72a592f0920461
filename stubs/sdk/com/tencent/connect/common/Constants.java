// Stand-in for the Tencent QQ Open SDK (com.tencent.connect), which no package registry serves.
package com.tencent.connect.common;

public final class Constants {
    /** Login parameter: the permissions asked for, "all" for every one. */
    public static final String KEY_SCOPE = "scope";

    private Constants() {
    }
}
