/*
 * Holds the settings for one diagnostic run between two nodes: source, destination, protocol,
 * direction and duration. The constructor rejects a null node, protocol or direction with
 * IllegalArgumentException, and subclasses get the same checks through super. All fields are final
 * except activeDirection, which starts equal to direction and can be reassigned later.
 */
package com.teltario.aihome.diag;

import com.teltario.aihome.model.DiagnosticNodeInfo;
import com.teltario.aihome.model.IperfTestResult;

/**
 * Base diagnostic configuration.
 */
public class DiagConfig {
    public final DiagnosticNodeInfo srcNode;
    public final DiagnosticNodeInfo dstNode;
    public final IperfTestResult.Protocol protocol;
    public final IperfTestResult.Direction direction;
    public IperfTestResult.Direction activeDirection; // defaults to direction
    /**
     * No range check is applied, so zero or a negative duration is stored as given.
     */
    public final int durationSeconds;

    /**
     * Requires source node, destination node, protocol and direction to be set.
     */
    public DiagConfig(DiagnosticNodeInfo srcNode,
                      DiagnosticNodeInfo dstNode,
                      IperfTestResult.Protocol protocol,
                      IperfTestResult.Direction direction,
                      int durationSeconds) {
        // All four checks run before any field is assigned.
        if (srcNode == null)   throw new IllegalArgumentException("srcNode required");
        if (dstNode == null)   throw new IllegalArgumentException("dstNode required");
        if (protocol == null)  throw new IllegalArgumentException("protocol required");
        if (direction == null) throw new IllegalArgumentException("direction required");

        this.srcNode          = srcNode;
        this.dstNode          = dstNode;
        this.protocol         = protocol;
        this.direction        = direction;
        this.activeDirection  = direction;
        this.durationSeconds  = durationSeconds;
    }
}
