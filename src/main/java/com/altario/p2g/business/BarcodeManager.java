/*
 * Stores, finds and reports the barcode image kept as a file named Barcode. hasBarcodeFile and
 * loadBarcodeBitmap look for it on disk through FileManager's directories. The nested
 * BarcodeHandler receives the downloaded image in a Message, writes it to the app's files
 * directory and broadcasts done or error. The static members need no instance, and getInstance2
 * lazily creates the single object of this WebServiceManager subclass.
 */
package com.altario.p2g.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.persistence.FileManager;
import com.altario.access.webservice.WebServiceManager;
import com.altario.util.DataUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Application-wide singleton acting as central point for accessing 
 * the barcode image.
 */
public class BarcodeManager extends WebServiceManager
{
	private static BarcodeManager instance2;
	
	private BarcodeManager() {
		// Private constructor prevents instantiation
	}
	
	public static BarcodeManager getInstance2() {
		if(instance2 == null) {
			instance2 = new BarcodeManager();
		}
		return instance2;
	}
	
	public static boolean hasBarcodeFile() {
		// Try persistent directory
		File persistentFile = new File(FileManager.getInstance().context.getFilesDir(), "Barcode");
		// Only the persistent files directory counts here, although loadBarcodeBitmap also
		// searches two other directories.
		String barcodeFilePath = persistentFile.exists() ? persistentFile.getPath() : null;
		
		return barcodeFilePath != null;
	}
	
	/**
	 * Looks in the persistent directory, then the active directory, then the checked-off
	 * directory, and decodes the first file that exists; BitmapFactory gives null if that file
	 * can't be decoded, and the result is null when no file exists anywhere.
	 */
	public static Bitmap loadBarcodeBitmap() {
		FileManager manager = FileManager.getInstance();
		
		if (!DataUtils.isBlank("Barcode")) {
			// Try persistent directory
			File persistentFile = new File(manager.context.getFilesDir(), "Barcode");
			if (persistentFile.exists()) {
				return BitmapFactory.decodeFile(persistentFile.getPath());
			}
			
			// Try active directory
			File activeFile = new File(manager.activeDir, "Barcode");
			if (activeFile.exists()) {
				return BitmapFactory.decodeFile(activeFile.getPath());
			}
			
			// Try checked-out directory
			File checkedOffFile = new File(manager.checkedOffDir, "Barcode");
			if (checkedOffFile.exists()) {
				return BitmapFactory.decodeFile(checkedOffFile.getPath());
			}
		}
		
		return null;
	}
	
	public static String getContentServiceUrl() {
		return ConfigurationManager.getInstance().getServiceUrl("ContentServiceURL");
	}
	
	/**
	 * Saves the received barcode image and broadcasts the result.
	 */
	public static class BarcodeHandler extends Handler
	{
		/**
		 * Created by the screen that downloads the barcode (FsnBarcodeActivity).
		 */
		public BarcodeHandler() {
		}
		
		@Override
		public void handleMessage(Message message) {
			
			Context context = DataUtils.getAppContext();
			
			// A what of 1 means the download finished and -1 means it failed; any other value
			// sends no broadcast.
			if(message.what == 1) {
				
				// Save barcode image in device persistent memory
				if((Bitmap)message.obj != null) {
					FileManager manager = FileManager.getInstance();
					Bitmap image = (Bitmap)message.obj;
					
			    	File file = new File(manager.context.getFilesDir(), "Barcode");
					// An existing Barcode file is left as it is, so a newer image is written only
					// after that file is gone.
					if (!file.exists()) {
						try {
							file.createNewFile();
							FileOutputStream out = new FileOutputStream(file);
							image.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						}
						catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				
				// Sent for every what 1 message, even when obj is null or writing the file threw.
				context.sendBroadcast(new Intent(BusinessConstants.BARCODE_IMAGE_DONE));
			}
			else if(message.what == -1) {
				context.sendBroadcast(new Intent(BusinessConstants.BARCODE_IMAGE_ERROR));
			}
		}
	}
}
