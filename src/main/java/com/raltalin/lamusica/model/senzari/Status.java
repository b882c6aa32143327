package com.raltalin.lamusica.model.senzari;

public class Status {
    private static final int SUCCESS_CODE = 0;

    public int code;
    public String message;
    public String api;

    /**
     * Only code 0 counts as success; any other code is a failure.
     */
    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }
}
