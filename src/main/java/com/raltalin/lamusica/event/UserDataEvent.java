/*
 * Declares a class with no fields, constructors or methods beyond the default ones.
 */
package com.raltalin.lamusica.event;

public class UserDataEvent {

}
