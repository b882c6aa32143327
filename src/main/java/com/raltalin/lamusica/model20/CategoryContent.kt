/*
 * Adds nothing to ContentBase; it only gives category entries their own type.
 */
package com.raltalin.lamusica.model20

class CategoryContent : ContentBase()
