/*
 * Three content kinds, JSON, text and input stream, with no behaviour of their own.
 */
package com.zenrivio.serverlib.model;

public enum typeEnum {
    JSON, TEXT, INPUTSTREAM
}
