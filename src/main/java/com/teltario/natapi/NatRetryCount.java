package com.teltario.natapi;

/**
 * Retry counters that the native side fills into NatTnlInfo.retry_count. No Java code reads its fields.
 */
public class NatRetryCount
{
}
