/*
 * Declares a singleton object with no members or behaviour.
 */
package com.raltalin.lamusica.util20

object ImageUtils
