/*
 * Turns orientation-sensor readings into game key presses on whichever emulated Canvas is
 * currently shown. The constructor looks up the SensorManager, and registerSensor subscribes this
 * listener at the fastest rate. On each reading, onSensorChanged fetches the active canvas from
 * Device again and maps tilt on two axes to directional key codes. It releases an axis's keys when
 * the tilt falls back into a central band. setKey and currentKey share state so that a steady tilt
 * presses its key once instead of on every reading. While accuracy is below LOW it shows an
 * indicator and re-registers the sensor from time to time.
 */
package com.game.megamind;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import device.impl.Device;

import javax.microedition.Microedition;
import javax.microedition.T;
import javax.microedition.lcdui.Canvas;

public class SensorInput implements SensorEventListener{
	private SensorManager mSensorManager; 
	Activity activity;
	int count;
	Canvas canvas;
	/**
	 * Last code sent through setKey, starting at 0; -999 marks "released" so the next tilt in any
	 * direction presses again. Both axes share this one field, so holding a left/right and an
	 * up/down tilt together makes each reading press both keys again.
	 */
	private int currentKey;
	public SensorInput(Activity activity,Canvas canvas)
	{
		this.activity=activity;
		this.canvas=canvas;
        mSensorManager = (SensorManager)this.activity.getSystemService(Context.SENSOR_SERVICE);
        
	}
	 public void registerSensor()
	 {
	        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);  
	        mSensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_FASTEST); 
	 }
	 public void setActivity(Activity activity)
	 {
	 	this.activity=activity;
	 }
	 
	 public void unregisterSensor()
	 {
	       mSensorManager.unregisterListener(this);
	 }
	 private void setKey(int key)
	 {
		 
		 // No release is sent for the previous key here; releases happen only in the centre-band
		 // branches below.
		 if(currentKey!=key)
		 {
			 canvas.keyPressed_System(key);
			 
			 currentKey=key;
		 }
	 }
	 @Override
	    public void onSensorChanged(SensorEvent event) {
	        float[] values = event.values;
	        // Overwrites the canvas given to the constructor, so key events follow the screen
	        // currently on display; with no canvas the reading is dropped.
	        canvas = Device.getInstance().getUI().canvasImpl.getCanvas();
	        if (canvas == null) {
	        	return;
	        }
	        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
	        	if(event.accuracy<SensorManager.SENSOR_STATUS_ACCURACY_LOW)
	        	{
	        		Microedition.instance.showEmpty(View.VISIBLE);
	        		// Re-register the sensor every 80 unreliable readings
	        		if(count++%80==0)
	        		{
	        		    this.unregisterSensor();
	        		    this.registerSensor();
	        		}
	        	
	        	}else
	        	{
	        		Microedition.instance.showEmpty(View.GONE);
	                // Left/right keys from values[1]
	                if(values[1]<=-6)
	                {
	                	setKey(-4);
	                }else if(values[1]>=11)
	                {
	                	setKey(-3);
	                }else if(T.bolInside(values[1],-3 , 7))
	                {
	                	// Releases both keys of this axis, and the reset lets the same tilt press
	                	// its key again later.
	                	canvas.keyReleased_System(-3);
	                	canvas.keyReleased_System(-4);
	                	currentKey=-999;
	                }
	                
	                // Up/down keys from values[2]
	                if(values[2]<=-16)
	                {
	                	setKey(-1);
	                }
	                else if(values[2]>=16)
	                {
	                	setKey(-2);
	                }else if(T.bolInside(values[2],-10 , 10))
	                {
	                	canvas.keyReleased_System(-1);
	                	canvas.keyReleased_System(-2);
	                	currentKey=-999;
	                }
	                
	                
	        	}
	        }
	        
	    }
	    @Override
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    	
	    }
}
