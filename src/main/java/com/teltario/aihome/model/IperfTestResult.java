package com.teltario.aihome.model;

/**
 * Represents the result of an iPerf throughput test between server and client.
 * Use {@link Builder} to construct instances.
 */
public class IperfTestResult {

    /** Average throughput. */
    public final double avgSpeed;

    /** Protocol used for the test (TCP/UDP). */
    public final Protocol protocol;

    /** Number of retry attempts. */
    public final int retryCount;

    /** Jitter value in milliseconds. */
    public final double jitterMs;

    /** Packet loss percentage. */
    public final double lossPercent;

    /** Test direction - download or upload. */
    public final Direction direction;

    /** MAC address of the server node. */
    public final String serverMac;

    /** MAC address of the client node. */
    public final String clientMac;

    /**
     * Creates an IperfTestResult with specified parameters.
     *
     * @param avgSpeed Average throughput
     * @param protocol TCP or UDP protocol
     * @param retryCount Number of retry attempts
     * @param jitterMs Jitter in milliseconds
     * @param lossPercent Packet loss percentage
     * @param direction Download or upload direction
     * @param serverMac Server node MAC address
     * @param clientMac Client node MAC address
     */
    public IperfTestResult(
            double avgSpeed,
            Protocol protocol,
            int retryCount,
            double jitterMs,
            double lossPercent,
            Direction direction,
            String serverMac,
            String clientMac
    ) {
        // No argument is checked. Null enums, negative counts or NaN values are stored as given.
        // The fields are final, so an instance never changes after this.
        this.avgSpeed = avgSpeed;
        this.protocol = protocol;
        this.retryCount = retryCount;
        this.jitterMs = jitterMs;
        this.lossPercent = lossPercent;
        this.direction = direction;
        this.serverMac = serverMac;
        this.clientMac = clientMac;
    }

    /**
     * Creates an IperfTestResult with only average speed and node addresses.
     *
     * @param avgSpeed Average throughput
     * @param serverMac Server node MAC address
     * @param clientMac Client node MAC address
     */
    public IperfTestResult(
            double avgSpeed,
            String serverMac,
            String clientMac
    ) {
        // Protocol and direction stay null, and retry count, jitter and loss become 0. By those
        // fields alone, a result from this constructor cannot be told apart from a measured zero.
        this(avgSpeed, null, 0, 0.0, 0.0, null, serverMac, clientMac);
    }

    /**
     * Test protocol enumeration.
     */
    public enum Protocol {
        TCP, UDP
    }

    /**
     * Test direction enumeration.
     */
    public enum Direction {
        DOWNLOAD, UPLOAD
    }

    /**
     * Builder class for creating IperfTestResult instances with fluent API.
     */
    public static class Builder {
        /**
         * Unset fields keep Java defaults: 0 for the numbers and null for protocol, direction and
         * both MAC addresses.
         */
        private double avgSpeed;
        private Protocol protocol;
        private int retryCount;
        private double jitterMs;
        private double lossPercent;
        private Direction direction;
        private String serverMac;
        private String clientMac;

        /**
         * Sets the average speed.
         */
        public Builder avgSpeed(double avgSpeed) {
            // Each setter returns this so calls can be chained. Calling the same setter again
            // overwrites the earlier value.
            this.avgSpeed = avgSpeed;
            return this;
        }

        /**
         * Sets the protocol (TCP/UDP).
         */
        public Builder protocol(Protocol protocol) {
            this.protocol = protocol;
            return this;
        }

        /**
         * Sets the retry count.
         */
        public Builder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * Sets the jitter in milliseconds.
         */
        public Builder jitterMs(double jitterMs) {
            this.jitterMs = jitterMs;
            return this;
        }

        /**
         * Sets the packet loss percentage.
         */
        public Builder lossPercent(double lossPercent) {
            this.lossPercent = lossPercent;
            return this;
        }

        /**
         * Sets the test direction.
         */
        public Builder direction(Direction direction) {
            this.direction = direction;
            return this;
        }

        /**
         * Sets the server MAC address.
         */
        public Builder serverMac(String serverMac) {
            this.serverMac = serverMac;
            return this;
        }

        /**
         * Sets the client MAC address.
         */
        public Builder clientMac(String clientMac) {
            this.clientMac = clientMac;
            return this;
        }

        /**
         * Builds the IperfTestResult instance.
         *
         * @return a new IperfTestResult with the configured values
         */
        public IperfTestResult build() {
            // Each call creates a new result from the current builder values. One builder can
            // produce several results, and later setter calls leave results already built
            // unchanged.
            return new IperfTestResult(avgSpeed, protocol, retryCount, jitterMs, lossPercent, direction, serverMac, clientMac);
        }
    }
}
