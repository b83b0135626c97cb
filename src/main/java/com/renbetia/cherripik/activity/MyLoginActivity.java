/*
 * Registers a user by combining the email and password typed here with the name, birthday and age
 * passed in as intent extras. Saving first checks that all five values are present, then runs
 * UserRegistrationAsyncTask with a spinner shown. If the response carries a token, a UserWrapper
 * is built, serialized and preserved through DataUtils, and SettingsActivity is brought forward.
 * When a stored user already has a token, its email and password are filled in on start.
 */
package com.renbetia.cherripik.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.aync.UserRegistrationAsyncTask;
import com.renbetia.cherripik.common.listener.UserLoginResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.common.util.ObjectSerializer;
import com.renbetia.cherripik.wrapper.LoginResponse;
import com.renbetia.cherripik.wrapper.UserWrapper;

public class MyLoginActivity extends BaseActivity 
{
	private static String TAG = MyLoginActivity.class.getSimpleName();
	private EditText email,password;
	/**
	 * Filled only from intent extras; if the activity starts without extras they stay null and
	 * every save attempt is rejected by the check in the click handler.
	 */
	private String userName,birthday,age;
	private ImageView  saveNowBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_login);
		DataUtils.setParentToucable(this, findViewById(R.id.mylogin_root_layout));
		if(getIntent().getExtras()!=null)
		{
			userName=getIntent().getStringExtra("userName");
			birthday=getIntent().getStringExtra("birthday");
			age=getIntent().getStringExtra("age");
		}
		// Must run before setScreen, which writes into the email and password fields assigned
		// here.
		initiliazeView();
		setScreen();
		
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		MyLog.i(TAG, "onResume");
	}
	private void setScreen()
	{
		// Prefills only for a stored user that has a token.
		if(DataUtils.getUser()!=null && DataUtils.getUser().getToken()!=null)
		{
			email.setText(DataUtils.getUser().getEmail());
			password.setText(DataUtils.getUser().getPassword());
		}
	}
	private void initiliazeView() 
	{
	  //set screen name
	  ((TextView)findViewById(R.id.title)).setText(getTitle().toString());
	  //setting my login email and password
	  email = (EditText)findViewById(R.id.my_login_n_et);
	  password = (EditText)findViewById(R.id.my_login_pwd_et);
	  //initilize save now button
	  saveNowBtn = (ImageView)findViewById(R.id.savenow_btn);
	  saveNowBtn.setOnClickListener(new View.OnClickListener() 
	  {
		  @Override
		  public void onClick(View view) 
		  {
			// Email and password are rejected when empty or exactly one space; two or more spaces
			// pass. The three extras must be non-null and non-empty.
			if(!email.getText().toString().equalsIgnoreCase(" ") && !email.getText().toString().equalsIgnoreCase("") && !password.getText().toString().equalsIgnoreCase("")&& !password.getText().toString().equalsIgnoreCase(" ") && userName!=null && !userName.equalsIgnoreCase("") && birthday!=null && !birthday.equalsIgnoreCase("") && age!=null && !age.equalsIgnoreCase(""))
			{
				sendUserRegistrationToServer();
			}
			else
			{
				Toast.makeText(getApplicationContext(),"Please fill the required field(s)", Toast.LENGTH_LONG).show();
			}  
		  } 
	  });
	}
	  /**
	   * this method is responsible to create the request and send to the server
	   */
private void sendUserRegistrationToServer() 
{
	try
	{
		// The spinner is shown before the task starts and hidden as the first step of the response
		// callback.
		showCustomRotatingImage();
		UserRegistrationAsyncTask userReg = new UserRegistrationAsyncTask(getBaseContext());
		userReg.setResponseResultListener(new UserLoginResponseListener() 
		{
			@Override
			public void gotResponse(LoginResponse responseWrapper) 
			{
				hideCustomRotatingImage();
				// A null response or a response without a token only hides the spinner, and the
				// user stays on this screen.
				if(responseWrapper!=null)
				{
				try 
				{
					if(responseWrapper.getToken()!=null)
					{
						UserWrapper user = new UserWrapper();
						// The name field is filled from the device details map under the key
						// "uDidE", the same value sent first in the request.
						user.setName(DataUtils.getDeviceDetails(getApplicationContext()).get("uDidE"));
						user.setUserName(userName);
						user.setBirthday(birthday);
						user.setAge(age);
						user.setEmail(email.getText().toString());
						user.setPassword(password.getText().toString());
						user.setToken(responseWrapper.getToken());
						DataUtils.preserveUser(ObjectSerializer.serialize(user));
						Intent settingsIntent = new Intent(MyLoginActivity.this,SettingsActivity.class);
						// setFlags replaces the whole flag set, so only FLAG_ACTIVITY_CLEAR_TOP is
						// in effect after the next line; it removes activities above an existing
						// SettingsActivity.
						settingsIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(settingsIntent);
						overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
					}
				} 
				catch (Exception e) 
				{
				}
				}
			}
		});
		// Order is device id, birthday, email, device token, user name, password, and this is the
		// order the task receives them in.
		String params[] = {DataUtils.getDeviceDetails(getApplicationContext()).get("uDidE"),birthday,email.getText().toString(),DataUtils.getDeviceToken(),userName,password.getText().toString()};
		// From Honeycomb on, AsyncTask runs serially by default, so the thread pool executor is
		// used to let this task run alongside others; older versions use execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			userReg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
		} 
		else 
		{
			userReg.execute(params);
		}
	} 
	catch (Exception e) 
	{
		// Errors while building or starting the request are logged with the exception.
		MyLog.e(TAG, e.getMessage(), e);
	}
}
}
