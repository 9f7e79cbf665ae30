/**
 * Axis-aligned rectangle in integer coordinates with point containment and overlap tests.
 */
final class Rect
{
	int x;
	int y;
	int width;
	int height;

	final int getBottom()
	{
		return this.y + this.height;
	}
	
	Rect()
	{
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}
	
	Rect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void set(int x, int y, int width, int height)
    {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
    }
	
	public final boolean contains(int pointX, int pointY)
	{
		// Bounds are half-open: the right and bottom edges lie outside, so Rect(0, 0, 10, 10)
		// contains (9, 9) but not (10, 10).
		return pointX >= this.x && pointX < this.x + this.width && pointY >= this.y && pointY < this.y + this.height;
	}
	
	final boolean intersects(Rect rect) 
	{
		// Check X intersection
		int xStart = this.x;
		// Clips the two spans on each axis and requires both results to be non-empty, so
		// rectangles that only share an edge, such as x 0..10 and x 10..15, do not intersect.
		if(xStart < rect.x)
		{
			xStart = rect.x;
		}
		
		int xEnd = this.x + this.width;
		if(xEnd > rect.x + rect.width)
		{
			xEnd = rect.x + rect.width;
		}
		
		// Check Y intersection
		int yStart = this.y;
		if(yStart < rect.y)
		{
			yStart = rect.y;
		}
		int yEnd = this.y + this.height;
		if(yEnd > rect.y + rect.height)
		{
			yEnd = rect.y + rect.height;
		}
		return xStart < xEnd && yStart < yEnd;
	}
}
