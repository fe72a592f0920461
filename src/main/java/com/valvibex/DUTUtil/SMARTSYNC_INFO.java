package com.valvibex.DUTUtil;

/**
 * The structure that RT_getSmartSync fills; no caller reads a field of it.
 */
public class SMARTSYNC_INFO {
}
