/*
 * Three task states; the lowercase constant names are also what name() and toString() return.
 */
package com.zenrivio.protocol.taskenum;

public enum TaskEnum {
    running, succeed, failed
}
