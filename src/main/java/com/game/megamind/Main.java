/*
 * Launcher activity that either starts the game at once or shows a menu first. When T.bolPaid is
 * set it hands off to the Microedition activity straight away. Otherwise it shows a fullscreen
 * menu whose buttons start the game, quit, show help, open a web page or open the Papaya offers
 * screen. The menu also keeps a sensor checkbox and a three-way scaling choice in the default
 * shared preferences under "sensor" and "scalingMode", loading them on creation and saving them on
 * each change.
 */
package com.game.megamind;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import javax.microedition.Microedition;
import javax.microedition.T;

public class Main extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener{
	View buttonBegin;
	View buttonQuit;
	View buttonHelp;
	View buttonMore;
	View buttonBuy;
	View buttonPapaya;
	
	CheckBox sensorCheckBox;
	RadioButton originalButton;
	RadioButton proportionalButton;
	RadioButton stretchButton;
	
	/**
	 * Name passed to Microedition.setMidletClass before each game launch.
	 */
	private String midletClass ="Midlet";
	
	
	/**
	 * Returns true when either of two packages is installed; getApplicationIcon throws
	 * NameNotFoundException for an absent package, which falls through to the second check.
	 */
	boolean bolHasPapayaGame(Activity activity) {
		boolean flag = false;

		PackageManager pm = activity.getPackageManager();

		try {
			pm.getApplicationIcon("com.papaya.papayaFish");
			flag = true;
		} catch (PackageManager.NameNotFoundException e1) {
			try {
				pm.getApplicationIcon("com.papaya.papayaandroidfarm");
				flag = true;
			} catch (PackageManager.NameNotFoundException e2) {
				flag = false;
			}
		}

		return flag;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(T.bolPaid){
        	Microedition.setMidletClass(midletClass);
            Intent intent = new Intent(Main.this, Microedition.class);
            startActivity(intent);
            // finish removes this activity, so leaving the game does not return to the menu.
            finish();
        }else{
        // The no-title request must come before setContentView.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.firstad); 
        initViews();
        }
    }
    private void initViews() {
        buttonBegin = findViewById(R.id.Button01);
        buttonBegin.setOnClickListener(this);
        buttonQuit = findViewById(R.id.Button03);
        buttonQuit.setOnClickListener(this);
        buttonHelp=findViewById(R.id.Help);
        buttonHelp.setOnClickListener(this); 
        buttonBuy=findViewById(R.id.Button04);
        buttonBuy.setOnClickListener(this); 
        buttonMore=findViewById(R.id.Button05);
        buttonMore.setOnClickListener(this); 
        buttonPapaya =findViewById(R.id.OffersButton);
        buttonPapaya.setOnClickListener(this); 
        initSetting();
        
    }
    
    @Override
    protected void onResume(){
    	super.onResume();

    }
    
    private void initSetting()
    {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.this);
        sensorCheckBox=(CheckBox)findViewById(R.id.CheckBox01);    
        // The listener is attached before setChecked, so restoring the saved value fires
        // onCheckedChanged and writes the same value back.
        sensorCheckBox.setOnCheckedChangeListener(this);
        sensorCheckBox.setChecked(settings.getBoolean("sensor", false));
        
		String scalingMode = settings.getString("scalingMode", "fullscreen");        		
        
		RadioGroup scalingGroup=(RadioGroup)findViewById(R.id.RadioGroup01);
		scalingGroup.setOnCheckedChangeListener(this);
        
		originalButton=(RadioButton)findViewById(R.id.RadioButton01);
		proportionalButton=(RadioButton)findViewById(R.id.RadioButton02);
		stretchButton=(RadioButton)findViewById(R.id.RadioButton03);
	
        // The buttons are looked up before any is checked, because checking one calls
        // onCheckedChanged(RadioGroup, int), which compares against them; any stored value other
        // than the two named selects the stretch button.
        if(scalingMode.equals("original"))
        	originalButton.setChecked(true);        	
        else if(scalingMode.equals("proportional"))
        	proportionalButton.setChecked(true);
        else
        	stretchButton.setChecked(true);        	
    }

	@Override
	public void onClick(View view) {
		int id=view.getId();
		if(id==R.id.Button01)
		{
			Microedition.setMidletClass(midletClass);
            Intent intent = new Intent(Main.this, Microedition.class);
            startActivity(intent);
            finish();
		}
		else if(id==R.id.Button03)
		{
			finish();
		}
		else if(id==R.id.Help)
		{
			// onCreateDialog ignores the id and builds the help dialog, and showDialog reuses it
			// after the first call.
			showDialog(1);
		}
		else if( id==R.id.Button05)
		{ 
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.moregamesadd))); 			
			startActivity(intent);
		}
		else if(id==R.id.OffersButton){
			
			// The offers screen opens only when neither package is installed and the game is
			// unpaid; otherwise the click does nothing.
			if(!bolHasPapayaGame(Main.this)){
				if(!T.bolPaid){
		        	Intent intent = new Intent(Main.this, Papaya.class);
		            startActivity(intent);
				}
			}
		}
	}
	
	
    @Override
    protected Dialog onCreateDialog(int id) {
 
    	LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.help, null);
    	AlertDialog helpDialog=new  AlertDialog.Builder(this).setView(dialogView).create();
    	return helpDialog;
    }
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.this);
		SharedPreferences.Editor editor=settings.edit();
		int id=buttonView.getId();
		if(id==sensorCheckBox.getId())
		{
			editor.putBoolean("sensor", isChecked);
		}
		
		// Commits even when the change came from another view, which then saves nothing new.
		editor.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		String scalingMode;
    	// Any button other than the first two is stored as fullscreen, the same default
    	// initSetting uses.
    	if(id==originalButton.getId())
    		scalingMode="original";
    	else if(id==proportionalButton.getId())
    		scalingMode="proportional";
    	else
    		scalingMode="fullscreen";
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.this);
		SharedPreferences.Editor editor=settings.edit();
		editor.putString("scalingMode", scalingMode);
		editor.commit();
	}
}
