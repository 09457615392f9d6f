/*
 * Plain holder for two string values, dalbedex_id and expiration_date, each with a getter and
 * setter.
 */
package com.dalbedex.service;

public class Tag {
    private String dalbedex_id;

    public String getDalbedex_id() {
        return dalbedex_id;
    }

    public void setDalbedex_id(String dalbedex_id) {
        this.dalbedex_id = dalbedex_id;
    }

    /**
     * The expiration date stays a raw string, and no date parsing or validation happens here.
     */
    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    private String expiration_date;
}
