package com.teltario.aihome.diag;

import com.teltario.aihome.model.DiagnosticNodeInfo;
import com.teltario.aihome.model.IperfTestResult;

/**
 * iperf via CDIPERF API. No fields beyond those of {@link DiagConfig}.
 */
public class DiagCdIperfConfig extends DiagConfig {

    /**
     * Adds no checks of its own; DiagConfig rejects a null node, protocol or direction.
     */
    public DiagCdIperfConfig(
            DiagnosticNodeInfo srcNode,
            DiagnosticNodeInfo dstNode,
            IperfTestResult.Protocol protocol,
            IperfTestResult.Direction direction,
            int durationSeconds) {
        // Duration is passed on unchecked, so zero or negative values reach the task.
        super(srcNode, dstNode, protocol, direction, durationSeconds);
    }
}
