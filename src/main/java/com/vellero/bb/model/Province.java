/*
 * A province with its area id, name, text selected marker and its list of cities.
 */
package com.vellero.bb.model;

import java.util.List;

public class Province {

    public long area_id;
    public String name;
    public String selected;
    public List<City> cities;

}
