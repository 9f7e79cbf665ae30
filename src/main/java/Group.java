/*
 * Holds a named group of rectangles together with their file and image.
 */
import javax.microedition.lcdui.Image;

final class Group
{
	Image image;
	String file;
	String name;
	Rect[] items;
	
	private Group()
	{
		
	}
	
	Group(Rect[] items, String file, String name)
	{
		this.file = file;
		this.name = name;
		this.items = items;
	}
}
