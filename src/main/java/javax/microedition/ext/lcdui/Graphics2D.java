/*
 * Adds drawing operations beyond Graphics on top of a GraphicsImpl. getGraphics2D keeps one shared
 * instance and rebinds it to the impl of each Graphics passed in. An earlier reference therefore
 * draws to the most recent target.
 */
package javax.microedition.ext.lcdui;

import android.graphics.Matrix;

import device.impl.GraphicsImpl;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Graphics2D {

	public GraphicsImpl getImpl() {
		return this.impl;
	}

	private GraphicsImpl impl;
	
	private Graphics2D(GraphicsImpl graphicsImpl) {
		this.impl = graphicsImpl;
	}
	
	public static Graphics2D g2d;
	public static Graphics2D getGraphics2D(Graphics g){
		if(g2d == null){
			g2d = new Graphics2D(g.getImpl());
		}else{
			g2d.impl = g.getImpl();
		}
		return g2d;
		
	}
	
	public void setARGB(int a, int r, int g, int b) {
		this.impl.setARGB(a, r, g, b);
	}
	public void setARGB(int color) {
		this.impl.setARGB(color);
	}
	
	public void setScale(int sx,int sy){
		
	}
	
	public void drawScaleImage(Image image, int x, int y,
            float scaleX, float scaleY, int anchor){
		 	Matrix matrix=new Matrix();
		 	matrix.setScale(scaleX,scaleY);
		 	// Anchors shift by the scaled size, so a 40-pixel-wide image at scaleX 1.5 with
		 	// HCENTER moves x left by 30.
		 	if ((anchor & Graphics.HCENTER) != 0) {
		 		x -= image.getWidth() * scaleX / 2;
		 	} else if ((anchor & Graphics.RIGHT) != 0) {
		 		x -= image.getWidth() * scaleX;
		 	}
		 	if ((anchor & Graphics.VCENTER) != 0) {
		 		y -= image.getHeight() * scaleY / 2;
		 	} else if ((anchor & Graphics.BOTTOM) != 0) {
		 		y -= image.getHeight() * scaleY;
		 	}
		 	// Translating after scaling keeps x and y in unscaled screen pixels.
		 	matrix.postTranslate(x, y);
		 	impl.canvas.drawBitmap(image.getImpl().getBitmap(), matrix, impl.paint);

		
	}
	
	
}
