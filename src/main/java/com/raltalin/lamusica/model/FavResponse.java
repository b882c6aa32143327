/*
 * Generic result holding a success flag and a typed message, plus an inner Id holder.
 */
package com.raltalin.lamusica.model;

public class FavResponse<T> {
    private boolean success;
    private T message;

    public boolean isSuccess() {
        return success;
    }

    public T getMessage() {
        return message;
    }

    public class Id{
        public String id;
    }

}
