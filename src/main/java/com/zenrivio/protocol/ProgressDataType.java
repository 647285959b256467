/*
 * Two constants; a field of this type left unset is null, which is neither value.
 */
package com.zenrivio.protocol;

/**
 * Direction of a transfer as seen from this phone.
 */
public enum ProgressDataType {
    send, receive
}
