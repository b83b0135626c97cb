/*
 * Downloads one URL on a background thread into a file in the app's private imageDir directory,
 * and shows a toast only when the download fails. The Context comes from a static field shared by
 * every instance. doInBackground and onPostExecute both read it, so setContext must be called
 * before execute. The task takes the URL and the target file name as its two string parameters and
 * returns an empty string on success.
 */
package com.renbetia.cherripik.aync;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renbetia.cherripik.common.util.MyLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {

	private static Context context;
	
	@Override
	protected String doInBackground(String... params) {
        String errorMessage = "";
        
        try {                                                                                  
            String downloadUrl = params[0];                                                            
            // params must hold the URL at 0 and the file name at 1; an existing file with that
            // name is overwritten.
            String fileName = params[1];                                                   
                                                                                                                            
            ContextWrapper cw = new ContextWrapper(context);                
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);    
            URL url = new URL(downloadUrl);
            File file = new File(directory, fileName);  

            long startTime = System.currentTimeMillis();
            MyLog.d("DownloadManager", "download begining");
            MyLog.d("DownloadManager", "download url:" + url);
            MyLog.d("DownloadManager", "downloaded file name:" + fileName);
            /* Open a connection to that URL. */
            URLConnection ucon = url.openConnection();

            /*
             * Define InputStreams to read from the URLConnection.
             */
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            /*
             * Read bytes to the Buffer until there is nothing more to read(-1).
             */
            ByteArrayBuffer baf = new ByteArrayBuffer(5000);
            // Reads one byte at a time into a buffer that starts at 5000 bytes and grows, so the
            // whole body is held in memory before anything is written.
            int current = 0;
            while((current = bis.read()) != -1){
               baf.append((byte)current);
            }
            bis.close();

            /* Write the bytes read to the file. */
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baf.toByteArray());
            fos.flush();
            fos.close();
            // Integer division truncates, so a 1500 ms download logs 1 sec.
            MyLog.d("DownloadManager", "download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
            MyLog.d("DownloadManager", "File Downloaded:"+fileName);
                       
        } catch (IOException e) {
        	// Failure is logged, and its message goes back for the toast.
        	MyLog.d("DownloadManager", "File Not Downloaded, Error: " + e);            
        	// MalformedURLException is an IOException, so a bad URL ends here too; other
        	// exceptions are not caught.
        	errorMessage = "File Not Downloaded";
        }

        return errorMessage;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Forwards only the first progress value to the superclass.
		super.onProgressUpdate(values[0]);
	}
    
	@Override
	protected void onPreExecute() {}

	@Override
	protected void onPostExecute(String errorMessage) {
		
		// Runs on the UI thread, using the static context. Only a failure has a message.
		if (errorMessage.length() > 0)
			Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
		
	}
	
	@Override
	protected void onCancelled() {}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		DownloadAsyncTask.context = context;
	}
}
