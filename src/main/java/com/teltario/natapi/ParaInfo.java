package com.teltario.natapi;

/**
 * Tunnel parameters that NatMakeCall and NatReadTnlInfo fill into NatTnlInfo.para. No Java code reads its fields.
 */
public class ParaInfo
{
}
