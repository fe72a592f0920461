package com.teltario.natapi;

/**
 * One instant message handed to NatSendIM. No Java code reads its fields.
 */
public class InstantMessage
{
}
