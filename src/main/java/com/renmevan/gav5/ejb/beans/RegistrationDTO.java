package com.renmevan.gav5.ejb.beans;

/**
 * The push token registered for the user.
 */
public class RegistrationDTO {

    private String gcmRegId;

    public void setGcmRegId(String gcmRegId) {
        this.gcmRegId = gcmRegId;
    }
}
