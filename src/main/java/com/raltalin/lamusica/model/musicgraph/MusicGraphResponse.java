/*
 * Generic response wrapper holding a payload of type T and a status.
 */
package com.raltalin.lamusica.model.musicgraph;

public class MusicGraphResponse<T>  {

    private T data;
    private Status status;

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public class Status {
        private String api;
        private int code;
        private String message;

        public boolean isSuccess() {
            return code == 0;
        }

        /**
         * Only code 7 reports a missing user; every other code, error codes included, counts as an
         * existing user.
         */
        public boolean userExist() {
            return code != 7;
        }
    }

}
