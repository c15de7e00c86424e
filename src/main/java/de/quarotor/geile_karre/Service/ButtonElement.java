/*
 * Holds one button described by a server XML element: deserialize copies the attributes bPos,
 * bText, bLink, bColor and bTarget into string fields, and the getters return them unchanged. An
 * absent attribute reads as an empty string, so the fields are null only before deserialize runs.
 * toString reports only the position, labelled Name.
 */
package de.quarotor.geile_karre.Service;

import java.io.Serializable;

import org.w3c.dom.Element;

public class ButtonElement extends AbstractElement implements Serializable {

    private String Pos;
    private String Titel;
    private String Link;
    private String Color;
    private String Target;



    @Override
    public void deserialize(Element ele) {
    	Pos = ele.getAttribute("bPos");
        Titel = ele.getAttribute("bText");
        Link = ele.getAttribute("bLink");
        Color = ele.getAttribute("bColor");
        Target = ele.getAttribute("bTarget");
    }

    public String getPos() {
        return Pos;
    }

    public String getTitel() {
       return Titel;
    }

    public String getLink() {
        return Link;
    }

    public String getColor() {
        return Color;
    }

    public String getTarget() {
        return Target;
    }
    
    @Override
	public String toString() {
		String s = ButtonElement.class.getName() + " [";
		String s1 = "Name = " + "\""+ Pos +"\"";

		return s + s1 + "]";
	}
}
