/*
 * Carries only msg_id, a string; no code value is stored here.
 */
package com.android.marrym.entity;

public class SMSCode {
    public String msg_id;
}
