package com.norvalia.enums;

/**
 * Who wrote a stored chat message.
 */
public enum ChatSender {
    /**
     * SELF is the only sender this enum can name.
     */
    SELF
}
