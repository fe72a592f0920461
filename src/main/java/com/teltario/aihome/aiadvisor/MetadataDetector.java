package com.teltario.aihome.aiadvisor;

/**
 * MetadataDetector is a utility class that detects a specific metadata token
 * in incremental text chunks and strips it from the output.
 *
 * It looks for the token "[metadata]" in arbitrarily split text fragments
 * (e.g. streamed responses from an API). Once the complete token is identified,
 * the token and any further content are discarded.
 *
 * Usage:
 *      - Call stripMetadata(String) for each incoming chunk.
 *      - Returns the text without metadata tag
 *      - Once the token is fully matched, stops outputting any further content.
 *      - Can reset() to reuse for a new stream.
 *
 * <pre>
 * MetadataDetector detector = new MetadataDetector();
 *
 * for (String chunk : stream) {
 *      String filtered = detector.stripMetadata(chunk);
 *      // Only show filtered text to user
 * }
 *
 * detector.reset(); // Reuse for next response
 * </pre>
 */

public class MetadataDetector {

    /**
     * The token is matched character by character across chunk boundaries, so "[meta" at the end
     * of one chunk and "data]" in the next are both withheld.
     */
    private static final String TOKEN = "[metadata]";

    private enum State {
        NORMAL,         // Reading and forwarding content
        MAYBE_METADATA, // Possibly matching the beginning of "[metadata]"
        METADATA        // Fully matched "[metadata]", discard all further input
    }

    private State state = State.NORMAL;
    private int matchIndex = 0;
    private final StringBuilder buffer = new StringBuilder();

    /**
     * Processes a chunk of streamed text and strips out "[metadata]" and everything after it.
     *
     * @param input A chunk of text from the incoming stream.
     * @return The filtered text (with metadata token removed).
     */
    public String stripMetadata(String input) {
        // After a full match, every later chunk yields "" until reset() is called.
        if (state == State.METADATA) {
            // Already matched token fully — ignore everything from here
            return "";
        }

        StringBuilder output = new StringBuilder();
        // input must not be null; its length is read directly.
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            switch (state) {
                case NORMAL:
                    if (c == TOKEN.charAt(0)) {
                        // First character of token matched — buffer it
                        state = State.MAYBE_METADATA;
                        matchIndex = 1;
                        buffer.setLength(0);
                        buffer.append(c);
                    } else {
                        // Normal character — forward to output
                        output.append(c);
                    }
                    break;

                case MAYBE_METADATA:
                    buffer.append(c); // Add character to potential token buffer
                    if (c == TOKEN.charAt(matchIndex)) {
                        matchIndex++;
                        if (matchIndex == TOKEN.length()) {
                            // Full token matched — mark as complete
                            state = State.METADATA;
                            buffer.setLength(0);

                            // The remainder of this chunk after the token is dropped.
                            return output.toString();
                        }
                    } else {
                        // Mismatch — flush buffer and continue
                        output.append(buffer);
                        buffer.setLength(0);
                        state = State.NORMAL;
                    }
                    break;

                case METADATA:
                    // Ignore remaining input after metadata token
                    return output.toString();

            }
        }

        // A partial match still pending at the end of the stream stays buffered and is never
        // emitted.
        return output.toString();
    }

    /**
     * Resets the internal state so that the detector can be reused for a new stream.
     */
    public void reset() {
        state = State.NORMAL;
        matchIndex = 0;
        // Clearing the buffer keeps a pending partial match from leaking into the next stream.
        buffer.setLength(0);
    }
}
