/*
 * Unchecked exception used across the relay code. It extends Spring's NestedRuntimeException, so a
 * wrapped cause stays attached, and the cause-only constructor uses a fixed generic message.
 */
package com.lordatec.relayserver;

import org.springframework.core.NestedRuntimeException;

public class RelayServerException extends NestedRuntimeException {
    private static final long serialVersionUID = 4568619194529781865L;

    public RelayServerException(String msg) {
        super(msg);
    }

    public RelayServerException(String msg, Throwable ex) {
        super(msg, ex);
    }

    public RelayServerException(Throwable ex) {
        super("Service Exception", ex);
    }

}
