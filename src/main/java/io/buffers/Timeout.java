package io.buffers;

/** How long a Sink or Source may wait; the library's callers give it meaning. */
public class Timeout {
}
