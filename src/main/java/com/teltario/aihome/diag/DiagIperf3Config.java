/*
 * Adds a port and an optional extraArgs string to the base settings. The base constructor's null
 * checks run first, so a missing node, protocol or direction fails before either extra field is
 * set.
 */
package com.teltario.aihome.diag;

import com.teltario.aihome.model.DiagnosticNodeInfo;
import com.teltario.aihome.model.IperfTestResult;

/**
 * iperf3 configuration. Carries port and extraArgs.
 */
public class DiagIperf3Config extends DiagConfig {

    public final int    port;
    public final String extraArgs;    // may be null

    public DiagIperf3Config(
            DiagnosticNodeInfo srcNode,
            DiagnosticNodeInfo dstNode,
            IperfTestResult.Protocol protocol,
            IperfTestResult.Direction direction,
            int durationSeconds,
            int port,
            String extraArgs) {
        super(srcNode, dstNode, protocol, direction, durationSeconds);
        // Stored without a range check.
        this.port      = port;
        this.extraArgs = extraArgs;
    }
}
