import javax.microedition.lcdui.Image;

final class Group
{
	Image image;
	String name;
	String file;
	Rect[] items;
	
	private Group()
	{
		
	}
	
	Group(Rect[] items, String name, String file)
	{
		this.name = name;
		this.file = file;
		this.items = items;
	}
}
