/*
 * Wraps the User record in usr_info together with token and source strings.
 */
package com.android.marrym.entity;

import java.io.Serializable;

public class UserResponse implements Serializable {
    public User usr_info;
    public String token;
    public String source;
}
