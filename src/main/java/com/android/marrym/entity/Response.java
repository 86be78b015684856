/*
 * Common reply envelope holding a success flag, error code, message, token and a typed data
 * payload.
 */
package com.android.marrym.entity;

import java.io.Serializable;

public class Response<T> implements Serializable {

    public boolean success;
    public T data;
    public int errorcode;
    public String msg;
    public String token;
}
