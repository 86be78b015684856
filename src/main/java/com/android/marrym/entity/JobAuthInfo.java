/*
 * Job verification record of six strings: picture, company, job, profession, way and pass time.
 */
package com.android.marrym.entity;

import java.io.Serializable;

public class JobAuthInfo implements Serializable{
    public String pic;
    public String company;
    public String job;
    public String profession;
    public String way;
    public String pass_time;
}
