package com.renmevan.gav5.network.dto;

/**
 * Every request: the feature (an ApiEndpoint action name), its payload, and the os field.
 */
public class GenericDTO {

    private String feature;
    private Object obj;
    private String os;

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void setOs(String os) {
        this.os = os;
    }
}
