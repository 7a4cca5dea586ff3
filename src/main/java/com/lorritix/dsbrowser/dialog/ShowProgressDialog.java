/*
 * Builds a dialog with the progressDialog style and progressbar layout, shows it, and keeps it in
 * a public static field for later access.
 */
package com.lorritix.dsbrowser.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lorritix.dsbrowser.R;

public class ShowProgressDialog {
	public static Dialog dialog=null;
	/**
	 * Each call creates a new Dialog and overwrites the field, so only the latest one stays
	 * reachable through it.
	 */
	public static void show(Context context){
		dialog = new Dialog(context, R.style.progressDialog);  
	    dialog.setContentView(R.layout.progressbar);
	    dialog.show();   
	}
}
