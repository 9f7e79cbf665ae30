/*
 * Abstract Displayable subtype that adds no members of its own.
 */
package javax.microedition.lcdui;

public abstract class Component extends Displayable{

}
