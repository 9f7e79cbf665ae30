/*
 * Entry MIDlet: startApp shows a ViewC, then runs it on a new thread; pause and destroy do
 * nothing.
 */
package com.test;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class game extends MIDlet {
	@Override
	public void startApp() {
		
		ViewC view=new ViewC(true);
		Display.getDisplay(this).setCurrent(view);
		Thread t=new Thread(view);
		t.start();
	}
	@Override
	public void pauseApp() {
		
	}
	@Override
	public void destroyApp(boolean unconditional) {
		
	}
}
