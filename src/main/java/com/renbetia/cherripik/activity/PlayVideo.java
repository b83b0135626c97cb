/*
 * Plays the video named by the "videoName" extra, from a stored copy when DataUtils finds one and
 * otherwise streaming it from a base path while a DownloadAsyncTask fetches it. Playback starts at
 * once with a media controller; when the video ends the activity finishes, and finish stops any
 * playback still running.
 */
package com.renbetia.cherripik.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.aync.DownloadAsyncTask;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

public class PlayVideo extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	/**
	 * Base location; onCreate appends videoName to form the full video address.
	 */
	private String path = "http://images.videohost.example/";
	private VideoView mVV;
	private String videoName = "";
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playvideo);

		Bundle extras = getIntent().getExtras();
		try {
			// Without extras the activity shows a toast and closes, leaving mVV null.
			if (extras != null){
				
				videoName = getIntent().getStringExtra("videoName");

				path = path + videoName;

				mVV = (VideoView) findViewById(R.id.myvideoview);

				mVV.setOnCompletionListener(this);
				mVV.setOnPreparedListener(this);

				String videoExistPath = DataUtils.loadVideoFromStorage(this, videoName);
				
				// A non-null, non-empty path means a stored copy exists and is played directly.
				if (videoExistPath != null && !videoExistPath.equalsIgnoreCase("")) 
				{
					mVV.setVideoPath(videoExistPath);
				} else {
					mVV.setVideoURI(Uri.parse(path));
					
					// The task receives the context through a static setter before execute, with
					// the remote path and the name as its two arguments.
					DownloadAsyncTask.setContext(this);
					new DownloadAsyncTask().execute(path, videoName);

					Toast.makeText(this, "Please Wait, video is downloading!", Toast.LENGTH_LONG).show();
				}

				//setting controller

				MediaController mediaController = new MediaController(this);
				mediaController.setAnchorView(mVV);
				mVV.setMediaController(mediaController);
				mVV.start(); 


			} else {
				Toast.makeText(this, "Invalid video!", Toast.LENGTH_LONG).show();
				finish();
			}
		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
		}
	}

	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	public void onPrepared(MediaPlayer mp) {
		// Looping is off so that the end of the video reaches onCompletion, which closes the
		// activity.
		mp.setLooping(false); 

	}
	@Override
	public void finish(){
		super.finish();

		// mVV is null when the activity closed for missing extras, hence the check.
		if (mVV != null && mVV.isPlaying()) {
			stopPlaying();
		}
	}

	public void stopPlaying() {
		mVV.stopPlayback();
	}



}
