package com.teltario.natapi;

/**
 * One instant message for a named remote process, handed to NatSendIMToRemoteProcess. No Java code reads its fields.
 */
public class InstantMessageWithProcName
{
}
