package com.teltario.natapi;

/**
 * An instant-message port of a tunnel, handed to NatInstantMsgPort. No Java code reads its fields.
 */
public class NatImPort
{
}
