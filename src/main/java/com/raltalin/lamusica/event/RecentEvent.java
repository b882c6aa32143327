/*
 * Holds one object passed at construction and returns it through getObject.
 */
package com.raltalin.lamusica.event;

public class RecentEvent {

  public  RecentEvent(Object object) {
        mObject = object;
    }

    private Object mObject;

    public Object getObject() {
        return mObject;
    }

}
