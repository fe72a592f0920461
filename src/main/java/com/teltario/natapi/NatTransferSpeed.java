package com.teltario.natapi;

/**
 * Transfer speed of one tunnel, read by NatReadTnlTransferSpeed and set by NatSetTnlTransferSpeedLimit. No Java code reads its fields.
 */
public class NatTransferSpeed
{
}
