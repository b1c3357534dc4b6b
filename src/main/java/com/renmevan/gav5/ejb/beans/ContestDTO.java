/*
 * Carries only the contest winner's name, read through getName.
 */
package com.renmevan.gav5.ejb.beans;

/**
 * The contest winner.
 */
public class ContestDTO {

    private String name;

    public String getName() {
        return name;
    }
}
