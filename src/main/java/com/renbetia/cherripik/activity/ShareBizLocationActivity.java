/*
 * Lets the user share one brand location or one offer through Facebook, email, Twitter or SMS from
 * a single screen. The intent extras choose the mode, and each share method branches on the
 * shareLocation flag to pick the location or offer data. Facebook posts are Open Graph stories
 * whose results come back through onActivityResult into the shared CallbackManager. Twitter runs
 * as a chain of background tasks: TokenGet gets a request token and shows a login page,
 * AccessTokenGet trades the verifier for an access token, and PostTweet sends the text that SMS
 * also uses.
 */
package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.common.util.imageloader.ImageLoader;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.OfferWrapper;

import java.text.SimpleDateFormat;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class ShareBizLocationActivity extends BaseActivity {

    private static String TAG = ShareBizLocationActivity.class.getSimpleName();


    private LinearLayout fbDetailParent;
    private LinearLayout emailDetailParent;
    private LinearLayout twittDetailParent;
    private LinearLayout messageDetailParent;

    /**
     * Chosen from the intent; true means a brand location is shared, false means an offer. Every
     * share method branches on it, and only the matching one of selectedBrandLocation or
     * selectedOfferWrapper is read from the extras.
     */
    private boolean shareLocation;
    private BrandWrapper selectedBrandWrapper;
    private BrandLocation selectedBrandLocation;
    private OfferWrapper selectedOfferWrapper;

    /**
     * Created in initializeFbAndShareDialog and used by both the login callback and every
     * ShareDialog, so it must exist before any share starts or onActivityResult runs.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * One dialog field shared by PostTweet and AccessTokenGet; each task builds a new one in
     * onPreExecute and closes it when it finishes.
     */
    private ProgressDialog progress;
    /**
     * Built once in initiliazeView and sent unchanged both as the tweet and as the SMS body.
     */
    private String tweetAndTextString = "";

    private Twitter twitter;
    /**
     * Set by TokenGet and read by AccessTokenGet, so the access-token step only works after a
     * request token has been fetched on the same twitter instance.
     */
    private RequestToken requestToken = null;
    private AccessToken accessToken;

    private Dialog auth_dialog;
    private WebView web;
    /**
     * The verifier is taken from the login redirect URL, and oauth_url holds the last
     * authorization URL that TokenGet got.
     */
    private String oauth_verifier;
    private String oauth_url;
    private String profile_url;

    /**
     * Receives the outcome of every Facebook share dialog, because each dialog registers it on
     * callbackManager; the results reach it only through onActivityResult.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            MyLog.d("facebookcustomstoryproject", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            MyLog.d("facebookcustomstoryproject", String.format("Error: %s", error.toString()));
            String title = getString(R.string.error);
            String alertMessage = error.getMessage();
            showResult(title, alertMessage);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            MyLog.d("facebookcustomstoryproject", "Success!");
            // A success with no post id shows nothing; the toast is only shown when Facebook
            // returns an id, which goes into the success message.
            if (result.getPostId() != null) {
                String title = getString(R.string.success);
                String id = result.getPostId();
                String alertMessage = getString(R.string.successfully_posted_post, id);
                showResult(title, alertMessage);
            }
        }

        // Only the message is shown as a long toast; the title is built by the callers but not
        // displayed.
        private void showResult(String title, String alertMessage) {
            Toast.makeText(getApplicationContext(), alertMessage, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_biz_location);
        DataUtils.setParentToucable(this, findViewById(R.id.share_biz_location_layout));
        initiliazeView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app-event logging calls in onResume and onPause are paired so the SDK sees when the
        // screen is in front.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is needed for the Facebook login and share callbacks to fire; without it the
        // dialogs' results are never delivered.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the share target from the intent, builds the shared tweet and SMS text, wires the four
     * share rows to their handlers and then sets up Facebook and Twitter.
     */
    private void initiliazeView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getTitle().toString());

        Bundle parameters = getIntent().getExtras();
        if (parameters != null) {
            // If the intent has no extras, shareLocation stays false and no offer is loaded, yet
            // the text below still reads the offer, so callers must always pass the extras.
            shareLocation = getIntent().getBooleanExtra("shareLocation", false);
            selectedBrandWrapper = (BrandWrapper) getIntent().getSerializableExtra("selectedBrandWrapper");
            if (shareLocation) {
                // The location is read under the key "selecetdBrandLocation", spelled as the
                // sender must spell it.
                selectedBrandLocation = (BrandLocation) getIntent().getSerializableExtra("selecetdBrandLocation");
            } else {
                selectedOfferWrapper = (OfferWrapper) getIntent().getSerializableExtra("selectedOfferWrapper");
            }
        }

        // The id is appended to a short link base; for example, a location with id 42 gives a link
        // ending in "L42", and an offer with id 42 gives one ending in "O42".
        if (shareLocation) {
            tweetAndTextString =
                    "I found this application very interesting.\n" +
                            "Click Here: " + "http://short.example/L" + selectedBrandLocation.getId();
        } else {
            tweetAndTextString =
                    "I found this application very interesting.\n" +
                            "Click Here: " + "http://short.example/O" + selectedOfferWrapper.getOfferId();

        }

        fbDetailParent = (LinearLayout) findViewById(R.id.fb_detail_parent);
        fbDetailParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBizLocation();
            }
        });

        emailDetailParent = (LinearLayout) findViewById(R.id.email_detail_parent);
        emailDetailParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        twittDetailParent = (LinearLayout) findViewById(R.id.twitter_detail_parent);
        twittDetailParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTweetProcedure();
            }
        });
        messageDetailParent = (LinearLayout) findViewById(R.id.messaging_detail_parent);
        messageDetailParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSmsProcedure();
            }
        });
        // Facebook setup must run here, before any row can be tapped, because the share handlers
        // register on callbackManager.
        initializeFbAndShareDialog();
        initializeTwitter();
    }


    /**
     * Starts the SDK, creates the callback manager and registers a login callback that shows
     * toasts for success and for a refused permission; cancelling does nothing.
     */
    private void initializeFbAndShareDialog() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        MyLog.i(getClass().getSimpleName(), "Login Success");
                        Toast.makeText(getApplicationContext(),getString(R.string.successfully_posted_post),Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        MyLog.i(getClass().getSimpleName(), exception.getMessage());
                        // Only an authorization failure gets a toast for the user; other errors
                        // are just logged.
                        if (exception instanceof FacebookAuthorizationException){
                            showAlert();
                        }
                    }
                    private void showAlert(){
                        Toast.makeText(getApplicationContext(),getString(R.string.permission_not_granted),Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * Builds the plain-text og:description, such as "Location
     * Details:\nTitle\n\nphone\naddress\ncity, state\n". Null fields are skipped rather than
     * printed as "null".
     */
    private String makeShareDescription() {
        String shareDescription = "";
        if (shareLocation) {
            shareDescription = "Location Details:\n";
            shareDescription += selectedBrandWrapper.getTitle() + "\n\n";

            if (selectedBrandLocation.getPhone() != null) {
                shareDescription += selectedBrandLocation.getPhone() + "\n";
            }
            if (selectedBrandLocation.getAddress1() != null) {
                shareDescription += selectedBrandLocation.getAddress1() + "\n";
            }
            // City and state are written only as a pair; if either is null, the whole "city,
            // state" line is left out.
            if (selectedBrandLocation.getCity() != null && selectedBrandLocation.getState() != null) {
                shareDescription += selectedBrandLocation.getCity() + ", " + selectedBrandLocation.getState() + "\n";
            }
            MyLog.i(TAG, "description : " + shareDescription);
        } else {
            shareDescription = "Offer Details:\n";
            shareDescription += selectedOfferWrapper.getName() + "\n\n";
            // The expiry is written after the expires_text string, with the month spelled out, a
            // two-digit day and a four-digit year; with no expiry date the description ends after
            // the offer name.
            if (selectedOfferWrapper.getExpirationDate() != null) {
                shareDescription += getString(R.string.expires_text) + (new SimpleDateFormat("MMMM dd, yyyy").format(selectedOfferWrapper.getExpirationDate()));
            }
        }
        return shareDescription;
    }


    /**
     * Shares a fixed sample link with a fixed title, image and description, but only when the
     * share dialog reports it can show link content.
     */
    private void simpleShare() {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Hello Facebook")
                    .setImageUrl(Uri.parse("https://www.pizzahut.com/assets/w/images/black/pizza-hut-make-it-great-logo-small.png"))
                    .setContentDescription(
                            "The 'Hello Facebook' sample  showcases simple Facebook integration")
                    .setContentUrl(Uri.parse("http://developers.facebook.com/android"))
                    .build();
            shareDialog = new ShareDialog(ShareBizLocationActivity.this);
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(linkContent);
        }
    }

    /**
     * Builds an Open Graph object, wraps it in an action and shows it in a ShareDialog. The object
     * key given to putObject must equal the preview property name, or the dialog cannot find the
     * object to preview.
     */
    private void shareBizLocation() {

        if (shareLocation) {
            // The location object carries the brand title, the built description and the
            // location's latitude and longitude as strings; altitude is a fixed value.
            ShareOpenGraphObject.Builder objectBuilder = new ShareOpenGraphObject.Builder()
                    .putString("og:type", "macrosoftcherripik:biz_location")
                    .putString("og:title", selectedBrandWrapper.getTitle())
                    .putString("og:description",makeShareDescription())
                    .putString("og:site_name", "http://www.offerfinder.example")
                    .putString("al:ios", "https://itunes.apple.com/us/app/vektor-arac-takip/id606660019?mt=8")
                    .putString("al:android", "https://itunes.apple.com/us/app/vektor-arac-takip/id606660019?mt=8")
                    .putString("place:location:latitude", String.valueOf(selectedBrandLocation.getLat()))
                    .putString("place:location:longitude", String.valueOf(selectedBrandLocation.getLon()))
                    .putString("place:location:altitude", "42");

            // A photo is attached only when DataUtils reports the Facebook app package as
            // installed; otherwise the story is shared without an image.
            if (DataUtils.isApplicationInstalledOrNot("com.facebook.katana", ShareBizLocationActivity.this)) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(BitmapFactory.decodeResource(getResources(), DataUtils.getBrandResourcePopupId(selectedBrandWrapper.getBrandId())))
                        .build();
                objectBuilder.putPhoto("og:image", photo);
            }

            // The object must be built after the optional photo is put, or the image is left out.
            ShareOpenGraphObject object = objectBuilder.build();

            ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                    .setActionType("macrosoftcherripik:found")
                    .putObject("macrosoftcherripik:biz_location", object)
                    .build();

            ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName("macrosoftcherripik:biz_location")
                    .setAction(action)
                    .build();

            // The return value of canShow is not checked, so the dialog is always created and
            // shown afterwards.
            ShareDialog.canShow(ShareOpenGraphContent.class);

            shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(content);
        } else {



            // The offer object uses its own type and action names, and its coordinates are fixed
            // strings instead of data from the offer.
            ShareOpenGraphObject.Builder objectBuilder = new ShareOpenGraphObject.Builder()
                    .putString("og:type", "macrosoftcherripik:offer")
                    .putString("og:title", selectedBrandWrapper.getTitle())
                    .putString("og:description", makeShareDescription())
                    .putString("og:site_name", "http://www.offerfinder.example")
                    .putString("al:ios", "https://itunes.apple.com/us/app/vektor-arac-takip/id606660019?mt=8")
                    .putString("al:android", "https://itunes.apple.com/us/app/vektor-arac-takip/id606660019?mt=8")
                    .putString("place:location:latitude", "40.653989")
                    .putString("place:location:longitude", "-75.086562")
                    .putString("place:location:altitude", "42");
            // The stored offer image is decoded at the screen's width and height in pixels; if
            // loading gives null, the offer is shared with no photo.
            if (DataUtils.isApplicationInstalledOrNot("com.facebook.katana", ShareBizLocationActivity.this)) {
                ImageLoader imgLoader = new ImageLoader(getApplicationContext());
                imgLoader.setImageWidth(getResources().getDisplayMetrics().widthPixels);
                imgLoader.setImageHeight(getResources().getDisplayMetrics().heightPixels);

                Bitmap imageBitmap = DataUtils.loadImageFromStorage(getApplicationContext(),
                        selectedOfferWrapper.getImage(), "jpg",
                        imgLoader.getImageWidth(), imgLoader.getImageHeight());

                MyLog.i(TAG, "imageBitmap ==== null");
                if (imageBitmap != null) {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(imageBitmap)
                            .build();
                    objectBuilder.putPhoto("og:image", photo);
                }
            }

            ShareOpenGraphObject object = objectBuilder.build();

            ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                    .setActionType("macrosoftcherripik:got")
                    .putObject("macrosoftcherripik:offer", object)
                    .build();

            ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName("macrosoftcherripik:offer")
                    .setAction(action)
                    .build();

            ShareDialog.canShow(ShareOpenGraphContent.class);


            shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(content);
        }

    }

    /**
     * Fills an HTML template by replacing tokens such as "<brandTitle>" with data, turns it into
     * styled text with Html.fromHtml and lets the user pick an app through a chooser. A token
     * whose value is null is left in the template as it is.
     */
    private void sendEmail() {


        String body = "";
        if (shareLocation){
            body = "<div> <div id='container' style=' width:100%;float:left;'> <p style='font-family: Arial, Helvetica, sans-serif;font-size:15px;margin:5px 0;'>Location Details:</p> <hr/> <div id='left' style='float:left;width:100%;'> <div class='img-container' style='float:right;padding:0 10px;margin-top:15px;'> <img src='<brandImageUrl>' style=''> </div> <div style='border:2px solid #f7f7f7;overflow:hidden;'> <div style='padding-left:5px;margin-bottom:10px;'> <p style='font-family: Arial, Helvetica, sans-serif;font-size:18px;margin:10px 0;font-weight:bold;'><brandTitle></p> <p style='font-family: Arial, Helvetica, sans-serif;font-size:15px;margin:5px 0;font-weight:bold;'><locationPhone></p> <p style='font-family: Arial, Helvetica, sans-serif;font-size:15px;margin:5px 0;'><locationAddress><br> <locationCity>, <locationState></p> </div> </div> <div style='float:left;margin-top:15px;width:100%'> <p style='font-family: Arial, Helvetica, sans-serif;font-size:15px;margin:5px 0;'>How To Find it:</p> <div style='border: 2px solid #f7f7f7;padding:5px;'> <img src='<logoUrl>'> <img style='margin-left: 50px' src='<iosUrl>'> <img style='margin-left: 20px' src='<androidUrl>'> </div> </div> </div> </div>";
            // replaceAll reads its replacement as a regex replacement string, so a '$' or '\' in a
            // value is treated specially. City, state and address go in unescaped and must not
            // contain them; the title goes in as plain text through replace.
            body = body.replace("<brandTitle>", selectedBrandWrapper.getTitle());
            if(selectedBrandLocation.getPhone()!=null) {
                // A phone of at least 6 characters is formatted, e.g. "5551234567" becomes
                // "(555) 123-4567"; a shorter one goes in as it is.
                String phoneText = selectedBrandLocation.getPhone().length() < 6 ? selectedBrandLocation.getPhone() : "(" + selectedBrandLocation.getPhone().substring(0, 3) + ") " + selectedBrandLocation.getPhone().substring(3, 6) + "-" + selectedBrandLocation.getPhone().substring(6, selectedBrandLocation.getPhone().length());
                body = body.replaceAll("<locationPhone>", phoneText);
            }
            if(selectedBrandLocation.getAddress1()!=null)
                body = body.replaceAll("<locationAddress>", selectedBrandLocation.getAddress1());
            if(selectedBrandLocation.getCity()!=null)
                body = body.replaceAll("<locationCity>", selectedBrandLocation.getCity());
            if(selectedBrandLocation.getState()!=null)
                body = body.replaceAll("<locationState>", selectedBrandLocation.getState());
            body = body.
                    replaceAll("<logoUrl>", "http://placehold.it/120x64").
                    replaceAll("<iosUrl>", "http://placehold.it/64x64").
                    replaceAll("<androidUrl>", "http://placehold.it/64x64").
                    replaceAll("<brandImageUrl>", "http://placehold.it/81x81");

        }else{
            body = "<div> <div id='container' style=' width:100%;float:left;'> <p style='font-family: Arial, Helvetica, sans-serif;font-size:15px;margin:5px 0;'>Location Details:</p> <hr/> <div id='left' style='float:left;width:100%;'> <div class='img-container' style='float:right;padding:0 10px;'> <img src='<offerImageUrl>' style=''> </div> <div style='border:2px solid #f7f7f7;overflow:hidden;height:200px;height:200px'> <div style='padding-left:5px;margin-bottom:10px;'> <p style='font-family: Arial, Helvetica, sans-serif;font-size:18px;margin:10px 0;font-weight:bold;'><brandTitle></p> <p style='font-family: Arial, Helvetica, sans-serif;font-size:15px;margin:5px 0;font-weight:bold;'>Offer Details:</p> <p style='font-family: Arial, Helvetica, sans-serif;font-size:15px;margin:5px 0;'>Name: &nbsp;&nbsp;&nbsp;<offerName><br> Expires: <expiryDate></p> </div> </div> <div style='float:left;margin-top:15px;width:100%'> <p style='font-family: Arial, Helvetica, sans-serif;font-size:15px;margin:5px 0;'>How To Find it:</p> <div style='border: 2px solid #f7f7f7;padding:5px;'> <img src='<logoUrl>'> <img style='margin-left: 50px' src='<iosUrl>'> <img style='margin-left: 20px' src='<androidUrl>'> </div> </div> </div> </div>";
            body = body.replace("<brandTitle>",selectedBrandWrapper.getTitle());
            // The offer name goes through DataUtils.escapeForRegex before replaceAll, and any
            // "__DOLLAR_SIGN__" marker in the result is then replaced with the replacement string
            // "\$", which replaceAll writes as a single literal dollar sign.
            body = body.replaceAll("<offerName>",DataUtils.escapeForRegex(selectedOfferWrapper.getName())).replaceAll("__DOLLAR_SIGN__","\\$");
            // With no expiration date, the "<expiryDate>" token stays in the body.
            if(selectedOfferWrapper.getExpirationDate()!=null)
                body = body.replaceAll("<expiryDate>",(new SimpleDateFormat("MMMM dd, yyyy").format(selectedOfferWrapper.getExpirationDate())));
            // The image tokens in both branches are filled with fixed image addresses, not with
            // brand or offer images.
            body = body.
                    replaceAll("<logoUrl>","http://placehold.it/120x64").
                    replaceAll("<iosUrl>", "http://placehold.it/64x64").
                    replaceAll("<androidUrl>","http://placehold.it/64x64").
                    replaceAll("<offerImageUrl>", "http://placehold.it/130x200");
        }

        // The subject is a fixed string, and the body goes in as the styled text from
        // Html.fromHtml rather than as the raw HTML string.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "The Subject");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("" + body));
        MyLog.i(TAG, "emailString : " + body);
        startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }

    private void sendTestEmail() {
        Uri imageUri = Uri.parse("android.resource://" + getPackageName() + "/drawable/ic_launcher");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,"Hello");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("*/*");
        startActivity(shareIntent);
    }

    /**
     * This instance only gets the consumer key and secret; it is used for the request-token and
     * access-token steps, while PostTweet builds its own client from the stored tokens.
     */
    private void initializeTwitter() {

        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(DataUtils.getTwitterConsumerKey(), DataUtils.getTwitterConsumerSecret());

    }

    /**
     * Any exception thrown while deciding and starting the tweet tasks is logged and swallowed, so
     * the tap does nothing visible.
     */
    private void startTweetProcedure() {
        try {
            postTweet();
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The choice rests only on whether the preferences hold an "ACCESS_TOKEN" key. If they do not,
     * the login chain runs and ends by calling this method again.
     */
    private void postTweet() {
        if (DataUtils.getPrefs().contains("ACCESS_TOKEN")) {
            // Task to post a tweet
            new PostTweet().execute();
        } else {
            // Task to let the user authorize the app and get an access token for tweeting
            new TokenGet().execute();
        }
    }

    /**
     * Opens the messaging app with an empty "sms:" recipient and tweetAndTextString in the
     * "sms_body" extra.
     */
    private void startSmsProcedure() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", tweetAndTextString);
        startActivity(sendIntent);
    }


    /**
     * Posts tweetAndTextString in the background with a spinner shown. The result string is
     * non-null only if Twitter accepted the status.
     */
    private class PostTweet extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(ShareBizLocationActivity.this);
            progress.setMessage("Posting tweet ...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();

        }

        @Override
        protected String doInBackground(String... args) {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(DataUtils.getTwitterConsumerKey());
            builder.setOAuthConsumerSecret(DataUtils.getTwitterConsumerSecret());

            // These local accessToken and twitter variables hide the fields; the tweet always uses
            // the token and secret kept by DataUtils, not the fields filled during login.
            AccessToken accessToken = new AccessToken(DataUtils.getTwitterAccessToken(), DataUtils.getTwitterAccessTokenSecret());
            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

            String response = null;

            try {

                // On a TwitterException the response stays null, which onPostExecute reports as an
                // error.
                twitter4j.Status status = twitter.updateStatus(tweetAndTextString);

                response = status.toString();

            } catch (TwitterException e) {
                MyLog.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String res) {
            // The dialog is dismissed on both paths, and only the toast text depends on the
            // result.
            if (res != null) {
                progress.dismiss();
                Toast.makeText(ShareBizLocationActivity.this, "Tweet Sucessfully Posted", Toast.LENGTH_SHORT).show();
            } else {
                progress.dismiss();
                Toast.makeText(ShareBizLocationActivity.this, "Error while tweeting !", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Trades the request token and verifier from the login page for an access token and stores its
     * token and secret through DataUtils, then tries the tweet again.
     */
    private class AccessTokenGet extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(ShareBizLocationActivity.this);
            progress.setMessage("Fetching Data ...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();

        }

        @Override
        protected Boolean doInBackground(String... args) {


            try {
                // Needs requestToken from TokenGet and oauth_verifier from the login page; both
                // fields must be set before this task runs.
                accessToken = twitter.getOAuthAccessToken(requestToken, oauth_verifier);
                DataUtils.preserveTwitterAccessToken(accessToken.getToken());
                DataUtils.preserveTwitterAccessTokenSecret(accessToken.getTokenSecret());

            } catch (TwitterException e) {
                e.printStackTrace();
            }

            // The result is true whether or not the exchange worked, so onPostExecute always hides
            // the dialog and goes back to postTweet, which checks the stored preferences again.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean response) {

            if (response) {
                progress.hide();
                postTweet();
            }

        }

    }

    /**
     * Gets a request token and its authorization URL in the background, then shows a dialog with a
     * WebView where the user signs in.
     */
    private class TokenGet extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {

            try {
                // If this throws, oauth_url keeps the value from any earlier run, which is null
                // the first time, and onPostExecute then shows the network error toast.
                requestToken = twitter.getOAuthRequestToken();
                oauth_url = requestToken.getAuthorizationURL();
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return oauth_url;
        }

        @Override
        protected void onPostExecute(String oauth_url) {
            if (oauth_url != null) {

                auth_dialog = new Dialog(ShareBizLocationActivity.this);
                auth_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                auth_dialog.setContentView(R.layout.dialog_twitter);
                web = (WebView) auth_dialog.findViewById(R.id.webv);

                // JavaScript is turned on for the login page to work, and the WebViewClient
                // watches every finished page for the result of the login.
                web.getSettings().setJavaScriptEnabled(true);
                web.loadUrl(oauth_url);
                web.setWebViewClient(new WebViewClient() {
                    // Set on the first page that carries a verifier, so a page that finishes more
                    // than once cannot start two access-token tasks.
                    boolean authComplete = false;

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // A redirect URL containing "oauth_verifier" means the user allowed
                        // access. A URL containing "denied" closes the dialog with a toast, and
                        // the chain stops there.
                        if (url.contains("oauth_verifier") && authComplete == false) {

                            authComplete = true;
                            Uri uri = Uri.parse(url);
                            oauth_verifier = uri.getQueryParameter("oauth_verifier");

                            auth_dialog.dismiss();
                            // The dialog is closed before the exchange starts, and AccessTokenGet
                            // reads the oauth_verifier field set just above.
                            new AccessTokenGet().execute();

                        } else if (url.contains("denied")) {
                            auth_dialog.dismiss();
                            Toast.makeText(ShareBizLocationActivity.this, "Sorry !, Permission Denied", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                auth_dialog.show();
                // The dialog can be closed with back, which ends the chain without a token or a
                // tweet.
                auth_dialog.setCancelable(true);
            } else {
                Toast.makeText(ShareBizLocationActivity.this, "Sorry !, Network Error or Invalid Credentials", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
