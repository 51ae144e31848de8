package com.altario.access.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Store;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.StoreManager;
import com.altario.util.DataUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Single shared instance; creating it copies the bundled database and creates the image cache
 * directories as a side effect.
 */
public final class FileManager {

    private static FileManager instance = null;
    public final Context context;

    /**
     * Handles access to local data files for all modules. Private constructor
     * allows for using the fileManager as a static instance.
     * 
     */
    private FileManager() {
        this.context = DataUtils.getAppContext();
        // Runs before the image directories are set up, so the database copy does not depend on
        // them.
        initDatabase();

        // Creates the local product image cache directories
        productImagesDir = new File(context.getFilesDir(), "productImages");        
        // mkdir creates only one level, so the parent must exist before "active" and "checkedOff"
        // are created inside it.
        if(!productImagesDir.exists())
        	productImagesDir.mkdir();
        
    	activeDir = new File(productImagesDir, "active");
    	
    	if (!activeDir.exists())
    		activeDir.mkdir();
    	
    	checkedOffDir = new File(productImagesDir, "checkedOff");
    	
    	if (!checkedOffDir.exists())
    		checkedOffDir.mkdir();
    }
    
    public File productImagesDir;
    public File activeDir;
    public File checkedOffDir;

    /**
     * @return the single instance of FileManager for use while the application runs.
     */
    public static FileManager getInstance() {
        // Not synchronized; two threads calling this at once could each build an instance and each
        // run the database copy.
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }
    
    /**
     * Gets a file name from a URL path.
     * @param path			The path.
     * @return				A file name.
     */
    public static String getFileNameFromPath(String path)
    {
    	String fileName = null;
    	if (path != null)
    	{
	    	// "a/b/img.png" gives "img.png"; a path ending in "/" gives the segment before it,
	    	// because split drops trailing empty strings.
	    	String[] folders = path.split("/");
			fileName = folders[folders.length-1];
    	}
    	return fileName;
    }
    
    /**
     * Copies the bundled database into place when it is missing or a reset is requested,
     * keeping the saved stores across a reset.
     */
    private void initDatabase() {

        if (context != null) {

            InputStream input = context.getResources().openRawResource(
                    R.raw.data);
            File folder = new File(context.getFilesDir().getParent(),
                    "databases");
            if (!folder.exists()) {
                folder.mkdir();
            }
            
            ArrayList<Store> stores = new ArrayList<Store>();

            File file = new File(folder, "database");
            boolean exists = file.exists();
            // A reset forces a fresh copy over an existing file, and the saved stores are read out
            // before it is overwritten.
            boolean shouldCreate = !exists || ConfigurationManager.getInstance().resetDatabase;

            if (shouldCreate) {
            	if (exists)
            	{
            		if (ConfigurationManager.getInstance().resetDatabase)
            		{
            			// Stores are read while the old database is still open; after the copy
            			// they come back only through syncStores.
            			stores = ApplicationDatabaseAdapter.getInstance().getAllStores();
            		}
            		// The open helper is closed before the file is overwritten, so the copy does
            		// not replace a database still in use.
            		ApplicationDatabaseAdapter.getInstance().dbHelper.close();
            	}
                
                OutputStream output = null;

                try {

                    file.createNewFile();

                    try {
                        output = new FileOutputStream(file);
                        final byte[] buffer = new byte[1024];
                        int size;
                        // Copies in 1024-byte chunks until read returns -1; a failure partway
                        // through leaves a partial file, and the streams stay open.
                        while ((size = input.read(buffer)) > 0) {
                            output.write(buffer, 0, size);
                        }
                        input.close();
                        output.close();

                    } catch (final Exception e) {
                        e.printStackTrace();
                    }

                } catch (final FileNotFoundException e) {
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                // Reopens and restores stores only when a database was already there; a first
                // install just gets the bundled copy.
                if (exists)
                {
                	ApplicationDatabaseAdapter.getInstance().openDatabase();
                	StoreManager.getInstance().syncStores(stores);            	
            	}
            }
        }
    }

    /**
     * Loads an image on a separate thread and returns the object via the Handler.
     * @param url			A String containing the url of the image.
     * @param handler		Receives {1, bitmap} on success and -1 on failure.
     */
    public final void loadImageAsync(final String url, final Handler handler)
    {
    	(new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Bitmap bitmap = null;
					
			        URL imageUrl = null;
			        try {
			            imageUrl = new URL(url);
			        } catch (MalformedURLException e) {
			        	e.printStackTrace();
						// After a malformed URL, only the failure message is sent and the thread
						// ends.
						handler.sendMessage(handler.obtainMessage(-1));
						return;
			        }
	
			        HttpURLConnection conn= null;
			        try {
			            if (imageUrl != null)
			            	conn = (HttpURLConnection)imageUrl.openConnection();
			            if (conn != null)
			            	conn.setDoInput(true);
						if (conn != null)
				            conn.connect();
			            InputStream is = null;
			            if (conn != null)
			            	is = conn.getInputStream();
			            bitmap = BitmapFactory.decodeStream(is);
				        handler.sendMessage(handler.obtainMessage(1, bitmap));
			        } catch (IOException e) {
			        	e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(-1));
			        } catch (OutOfMemoryError e) {
						handler.sendMessage(handler.obtainMessage(-1));
			        }
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}
			}
    	})).start();
    }
    
    public final void clearImages(boolean isSignIn)
    {
    	// listFiles returns null if the directory is missing, which would throw here; only the
    	// checked-off branch guards for null.
    	if (!isSignIn && activeDir.listFiles().length != 0)
    	{
	    	for (File file :activeDir.listFiles())
	    	{
	    		file.delete();
	    	}
    	}
    	
    	// Checked-off images are cleared only while active images remain; after the deletion above
    	// this is false, so sign-out normally keeps them.
    	if (activeDir.listFiles().length != 0)
    	{
	    	if (checkedOffDir != null && checkedOffDir.listFiles() != null)
	    	{
		    	for (File file : checkedOffDir.listFiles())
		    	{
		    		file.delete();
		    	}
	    	}
    	}
    }
}
