package com.renmevan.gav5.network.dto;

/**
 * Every response: a ResultCode value and the payload, left untyped until the caller reads it.
 */
public class GenericRespDTO {

    private String statusCode;
    private Object obj;

    public String getStatusCode() {
        return statusCode;
    }

    public Object getObj() {
        return obj;
    }
}
