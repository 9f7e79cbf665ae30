import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The tile map of a level or a movie (a "*.dmp2" file), drawn in layers at a scroll position.
 * <p>
 * File format (integers little-endian, strings as Obj_s.readString):
 * <pre>
 * string tileImage                       tiles of tileWidth x tileHeight, row by row in the image
 * int    tileWidth, tileHeight, columns, rows
 * int    groundLevel                     y of the ground in map pixels
 * int    frames, frameTime               every tile has frames cells in a row, shown frameTime ms each
 * int    layerCount                      drawn first to last; the last is the foreground
 * layerCount x columns*rows bytes        row by row: 0 = empty, n = tile n, cells (n-1)*frames on
 * </pre>
 */
final class MapLayer
{
	static boolean[] layerVisible;
	private static byte[][] layers;
	private static Image tiles;
	private static String tileImage;
	private static int tileWidth, tileHeight, columns, rows, ground, frames, frameTime;
	private static int scrollX, scrollY, viewWidth = 360, viewHeight = 640;
	private static long startTime;
	private static boolean enabled;

	static void load(String name) throws IOException
	{
		DataInputStream dis = Obj_s.openStream(name);
		if (dis == null)
		{
			throw new IOException(name);
		}
		try
		{
			tileImage = Obj_s.readString(dis);
			tileWidth = Obj_s.readInt(dis);
			tileHeight = Obj_s.readInt(dis);
			columns = Obj_s.readInt(dis);
			rows = Obj_s.readInt(dis);
			ground = Obj_s.readInt(dis);
			frames = Obj_s.readInt(dis);
			frameTime = Obj_s.readInt(dis);
			layers = new byte[Obj_s.readInt(dis)][columns * rows];
			layerVisible = new boolean[layers.length];
			for (int i = 0; i < layers.length; i++)
			{
				dis.readFully(layers[i]);
				layerVisible[i] = true;
			}
		}
		finally
		{
			dis.close();
		}
		tiles = Obj_s.loadImage(tileImage);
		scrollX = 0;
		scrollY = 0;
	}

	static void unload()
	{
		if (tiles != null)
		{
			Obj_s.releaseImage(tileImage);
		}
		tiles = null;
		layers = null;
	}

	/** Sets the time the tile animation starts from; -1 starts it at the next draw. */
	static void setTime(long time)
	{
		startTime = time;
	}

	static void setEnabled(boolean enable)
	{
		enabled = enable;
	}

	static void setViewSize(int width, int height)
	{
		viewWidth = width;
		viewHeight = height;
	}

	static void setScroll(int x, int y)
	{
		scrollX = x;
		scrollY = y;
	}

	static int getWidth()
	{
		return columns * tileWidth;
	}

	static int getHeight()
	{
		return rows * tileHeight;
	}

	static int cameraX()
	{
		return scrollX;
	}

	static int cameraY()
	{
		return scrollY;
	}

	static int groundLevel()
	{
		return ground;
	}

	/** Draws the visible layers over the view, its top left corner at (x, y). */
	static void draw(Graphics g, int x, int y, long time)
	{
		if (!enabled || tiles == null)
		{
			return;
		}
		if (startTime < 0)
		{
			startTime = time;
		}
		int step = (int) ((time - startTime) / frameTime % frames);
		int perRow = tiles.getWidth() / tileWidth;
		int lastColumn = Math.min(columns - 1, (scrollX + viewWidth - 1) / tileWidth);
		int lastRow = Math.min(rows - 1, (scrollY + viewHeight - 1) / tileHeight);
		for (int i = 0; i < layers.length; i++)
		{
			for (int row = Math.max(0, scrollY / tileHeight); layerVisible[i] && row <= lastRow; row++)
			{
				for (int column = Math.max(0, scrollX / tileWidth); column <= lastColumn; column++)
				{
					int cell = layers[i][row * columns + column] & 0xff;
					if (cell != 0)
					{
						cell = (cell - 1) * frames + step;
						g.drawRegion(tiles, cell % perRow * tileWidth, cell / perRow * tileHeight, tileWidth,
								tileHeight, Sprite.TRANS_NONE, x + column * tileWidth - scrollX,
								y + row * tileHeight - scrollY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
	}
}
