/*
 * Statuses carried by RequestData and ResponseData; StartHttpService maps each one to an HTTP
 * status, and treats null as 200.
 */
package com.zenrivio.serverlib.model;

public enum CustomHttpCode {
    FORBIDDEN, NOT_FOUND, CONFLICT, INTERNAL_ERROR, PARTIAL_CONTENT
}
