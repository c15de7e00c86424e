/*
 * Holds one event location read from an event element: deserialize takes id as text and parses
 * long, lat and radius as numbers, so lat="48.1" gives 48.1. An absent or non-numeric attribute
 * yields an empty or malformed string and throws NumberFormatException to the caller. toString
 * shows only the id.
 */
package de.quarotor.geile_karre.Service;

import java.io.Serializable;

import org.w3c.dom.Element;

public class EventElement extends AbstractElement implements Serializable {

    private String Id;
    private double longitude;
    private double latitude;
    private float radius;

    @Override
    public void deserialize(Element ele) {
    	Id = ele.getAttribute("id");
        longitude = Double.parseDouble(ele.getAttribute("long"));
        latitude = Double.parseDouble(ele.getAttribute("lat"));
        radius = Float.parseFloat(ele.getAttribute("radius"));
    }

    public String getId() {
        return Id;
    }

    public double getLongitude() {
       return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getRadius() {
        return radius;
    }
    
    @Override
	public String toString() {
		String s = EventElement.class.getName() + " [";
		String s1 = "Name = " + "\""+ Id +"\"";

		return s + s1 + "]";
	}
}
