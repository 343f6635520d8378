/*
 * One city as an area id and a name, with a selected marker kept as text.
 */
package com.vellero.bb.model;

public class City {

    public long area_id;
    public String name;
    public String selected;

}
