/*
 * Base type whose deserialize fills an element from a DOM node; here it does nothing.
 */
package de.quarotor.geile_karre.Service;

import org.w3c.dom.Element;

/**
 * Abstract Class für XML-Parsing
 *
 */
public abstract class AbstractElement
{
	public void deserialize(Element ele) {
		
	}
	
}
