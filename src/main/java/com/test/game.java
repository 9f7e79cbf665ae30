package com.test;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class game extends MIDlet {
	@Override
	public void startApp() {
		
		ViewC View=new ViewC(true);
		Display.getDisplay(this).setCurrent(View);
		Thread t=new Thread(View);
		t.start();
	}
	@Override
	public void pauseApp() {
		
	}
	@Override
	public void destroyApp(boolean unconditional) {
		
	}
}
