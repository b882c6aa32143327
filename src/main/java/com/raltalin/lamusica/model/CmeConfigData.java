/*
 * Empty model type: declares no fields, constructors or methods.
 */
package com.raltalin.lamusica.model;

public class CmeConfigData {
}
