/*
 * Groups the share records for bachata, salsa, cumbia and merengue.
 */
package com.raltalin.lamusica.model.miradio;

public class Composition {
    public Bachata bachata;
    public Salsa salsa;
    public Cumbia cumbia;
    public Merengue merengue;
}
