/*
 * Offers screen with one download button. A click builds a path under the external storage
 * download folder from a file name resource. If that file exists, a dialog offers to install it or
 * to delete it and download it again; otherwise the download URL from a string resource is opened
 * in a viewer.
 */
package com.game.megamind;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

public class Papaya  extends Activity implements View.OnClickListener{	
	/**
	 * Both fields are set by onClick and read when a dialog button is pressed, so the dialog acts
	 * on the most recent click.
	 */
	private File file;
	private int url;
	
    public Dialog getInstallDialog(final Activity activity)
    {
        Dialog installDialog = new AlertDialog.Builder(activity) 
	            .setMessage("You have already have the apk.")
	            .setPositiveButton("Install", new DialogInterface.OnClickListener(){
	            	public void onClick(DialogInterface dialog, int whichButton){
	            		installFile(file);
	            	}
	            })
        		.setNegativeButton("Overwrite", new DialogInterface.OnClickListener(){
	            	public void onClick(DialogInterface dialog, int whichButton){
	            		file.delete();
	            		downFile(url);
	            	}
	            }).create();
        
        return installDialog;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) { 
    	Dialog dialog = null;
    	dialog=getInstallDialog(this);
    	
    	return dialog;
    }
	@Override
	public void onClick(View view) {
		int id=view.getId();
		int fileName=R.string.farmfile;
		
		
		if(id==R.id.downfarm)
		{
			url=R.string.farmurl;
			fileName=R.string.farmfile;
		}
		
		String path= Environment.getExternalStorageDirectory()+"/download/"+this.getString(fileName);
		file=new File(path);
		if(file.exists())
			showDialog(1);
		else
			downFile(url);
	}
	
	private void downFile(int url)
	{
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(url)));
    	startActivity(intent);
	}
	
	private void installFile(File file)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		// The package-archive MIME type routes the file to the system package installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); 
		startActivity(intent);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.requestWindowFeature( Window.FEATURE_NO_TITLE );
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.papayagames);
			initPapaya();
	}

	private void initPapaya() {
		
        View farmButton =  findViewById(R.id.downfarm);
        farmButton.setOnClickListener(this);

        farmButton.setOnClickListener(this);
	}
}
