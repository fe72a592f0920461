/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package com.teltario.natnl.rst;

public abstract class ReverseTunnelBase {
}
