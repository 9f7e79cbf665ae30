/*
 * A test GameCanvas. Its constructor attaches six commands and registers itself as their listener.
 * run, started on its own thread, fills a 200×200 area red through the offscreen graphics, flushes
 * it, and prints progress markers. paint and keyPressed do nothing, and taps and command
 * selections only print to standard output.
 */
package com.test;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class ViewC extends GameCanvas implements Runnable,CommandListener {
	 	Command menuCommands[]=new Command[6];
	 	Image gifImage;
	    String[] command_Names =
	            new String[]{"\ufffd\ufffd\u01b1\u0376\u05e2","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd","\u05e2\ufffd\ufffd\ufffd\u00bd","\ufffd\ufffd\u026b\ufffd\ufffd\ufffd\ufffd","\u02b9\ufffd\u00f0\ufffd\ufffd\ufffd"};
	    public ViewC(boolean suppressKeyEvents) {
	        super(suppressKeyEvents);
	        for(int i=0;i<menuCommands.length;i++)
	        {
	            // Every slot gets the same label; type 1 is Command.SCREEN in MIDP, with priority
	            // 1.
	            menuCommands[i]=new Command("\u05e2 \ufffd\ufffd", 1, 1);
	            this.addCommand(menuCommands[i]);
	        }
	        
	        this.setCommandListener(this);
	       
	    }
	    @Override
	    public void paint(Graphics g)
	    {
	    }
	    @Override
		public void run() {
	    	// Any exception is printed and the thread then ends without retrying.
	    	try {
	             System.out.println("hahahaha--0");
				Graphics g = this.getGraphics();
				System.out.println("hahahaha--1");

				/**绘制背景颜色**/
				g.setColor(0xff0000);
				g.fillRect(0, 0, 200, 200);

				System.out.println("hahahaha--2");
				// Copies the offscreen buffer to the display; paint draws nothing, so without this
				// flush the red fill would never show.
				this.flushGraphics();
				System.out.println("hahahaha--3");
	    	}catch(Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
		}
	    @Override
		public void commandAction(Command command, Displayable displayable) {
	    	System.out.println("fff");
			
		}
	    
	    @Override
	    protected void pointerPressed(int x, int y)
	    {
	    	System.out.println("x:"+x);
	    	System.out.println("y:"+y);
	    }
	    @Override
	    protected void keyPressed(int keyCode)
	    {
	    	
	    }
}
