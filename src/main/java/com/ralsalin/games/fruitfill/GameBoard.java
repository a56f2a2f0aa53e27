package com.ralsalin.games.fruitfill;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

/**
 * This activity is the gameboard activity <p> This file is for playing the
 * game
 */

@SuppressLint("NewApi")
public class GameBoard extends FragmentActivity {

	public static final int EASY = 8;
	public static final int MEDI = 12;
	public static final int HARD = 17;
	public static String KEY_DIFFICULTY;
	/**
	 * WIDTH and MAX are static, so every GameBoard shares them and they keep their values across
	 * recreate(). WIDTH also picks the preference keys by matching EASY, MEDI or HARD.
	 */
	public static int WIDTH = 5; // this is to be changed according to the difficulty
	public static int MAX = 0;

	//variables for facebook
	private boolean canPresentShareDialog;
	private boolean canPresentShareDialogWithPhotos;

	private LoginButton loginButton;

	LoginButton facebookLogin;

	private Button postStatusUpdateButton;

	private Button postPhotoButton;

	private Button pickFriendsButton;

	private Button pickPlaceButton;

	private ProfilePictureView profilePictureView;

	private TextView greeting;

	private ProgressBar mProgressBar;


	private static final String PERMISSION = "publish_actions";
	// the game's link that a share posts
	private static final String LINK = "https://play.google.com/store/apps/details?id=com.ralsalin.games.fruitfill";

	private final String PENDING_ACTION_BUNDLE_KEY = "com.ralsalin.games.fruitfill:PendingAction";


	private GraphUser user;

	private ViewGroup controlsContainer;

	private UiLifecycleHelper uiHelper;

	private enum PendingAction {
		NONE,
		POST_PHOTO,
		POST_STATUS_UPDATE
	}
	private PendingAction pendingAction = PendingAction.NONE;

	// to store the total score
	int score = 0;
	// For counting how many same color squares in the board
	int count = 0;
	// according to the same color squares
	int bonus = 0;
	// the progressbar
	int progress = 0; // progress bar
	// the level of the game.
	int level;
	// the level text
	TextView lvlText;
	// show the moves
	TextView stepText;
	// show the score
	TextView scoreText;
	// mode text
	TextView modeTxt;
	// text for multiplier
	TextView multiText;
	// animation for the + add text
	Animation translatebu, multiTextAnim;
	// load the preferences
	SharedPreferences pre, preLevel;
	// for storing preferences
	SharedPreferences.Editor editor;
	// the width of the screen
	int screenWidth;
	// text for the added points
	TextView tv;
	// sound that is played for winning and squelch
	MediaPlayer mpMultiplier, mpBonus;
	// the matrix for storing the colors
	MyTextView texts[][];
	// the step of the game
	int step;
	// remaining moves
	int movesRemaining;
	// Progress dialog for load facebook
	ProgressDialog progress2;




	// The image lib
	final int fruits[] = { R.drawable.cherrie,  R.drawable.plum,
			R.drawable.orange, R.drawable.banana, R.drawable.apple,
			R.drawable.kiwi};
	/**
	 * Keep the same order as fruits. Button i shows fruits77[i] but paints fruits[i].
	 */
	final int fruits77[] = { R.drawable.cherrie77,  R.drawable.plum77,
			R.drawable.orange77, R.drawable.banana77, R.drawable.apple77,
			R.drawable.kiwi77 };

	// init the table for displaying the gameboard
	TableLayout table;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// lifecycle helper for the facebook session
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
			// valueOf throws on a null or unknown name. The name is written by
			// onSaveInstanceState.
			pendingAction = PendingAction.valueOf(name);
		}

		// Layout resource file for executing...
		setContentView(R.layout.gameboard);
		MainActivity.progress2.dismiss();

		// Log the debug key for Facebook
		try {
			// Logs the Base64 SHA-1 digest of each signing certificate, which is the key hash that
			// Facebook login checks. Failures are only logged.
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.ralsalin.games.fruitfill", 
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		//Login button
		facebookLogin = (LoginButton) findViewById(R.id.login_button);
		facebookLogin.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				GameBoard.this.user = user;
				updateUI();
				// It's possible that we were waiting for this.user to be populated in order to post a
				// status update.
				handlePendingAction();
			}
		});

		// Share dialog decision
		canPresentShareDialog = FacebookDialog.canPresentShareDialog(this, 
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG);

		// Set an OnClickListener for the send button
		postStatusUpdateButton = (Button) findViewById(R.id.setStatusButton);
		postStatusUpdateButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						onClickPostStatusUpdate();
					}
				});

		//try to load the sounds
		try{
			mpMultiplier = MediaPlayer.create(this, R.raw.win_spacey);
			mpBonus = MediaPlayer.create(this, R.raw.squelch_5);
		}
		catch(IllegalStateException e){
			e.printStackTrace();
		}

		//on complete listener
		mpMultiplier.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mpMultiplier) {
			}
		});

		pre = MainActivity.getSharedPreferences();
		editor = MainActivity.getSharedPreferencesEditor();

		scoreText = (TextView) findViewById(R.id.scoreText);
		scoreText.setText("Score " + score);
		// This value is replaced in initTheTable by the level saved for the current difficulty.
		level = pre.getInt("level", 1);
		lvlText = (TextView) findViewById(R.id.lvlText);
		modeTxt = (TextView) findViewById(R.id.modetxt);

		// Settings for the animation of add points
		tv = (TextView) findViewById(R.id.animText);
		translatebu = AnimationUtils.loadAnimation(this, 
				R.anim.animationfile);
		translatebu.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				// The text stays hidden until the next move starts the animation again.
				tv.setVisibility(View.INVISIBLE);
			}
		});

		// Settings for the animation of multiplier text
		multiText = (TextView) findViewById(R.id.multiText);
		multiTextAnim = AnimationUtils.loadAnimation(this, 
				R.anim.animationfile);
		multiTextAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {

			}

			public void onAnimationRepeat(Animation arg0) {

			}

			public void onAnimationEnd(Animation arg0) {
				multiText.setVisibility(View.INVISIBLE);
			}
		});

		// Set the progressBar
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar2);
		mProgressBar.setProgress(0);
		mProgressBar.getLayoutParams().width = screenWidth - 100;
		mProgressBar.invalidate();

		/**
		 * 1 for first time shared preferences
		 */
		if (Integer.parseInt(pre.getString("first", "1")) == 1) {
			Toast toast = Toast.makeText(this, "Click below to fill the board",
					Toast.LENGTH_LONG);
			// The toast has no default view (none from Android 11 on), so the text gets its own.
			TextView toastView = new TextView(this);
			toastView.setText("Click below to fill the board");

			// Set custom view in toast
			ImageView image=new ImageView(this);
			image.setImageResource(R.drawable.info);

			LinearLayout toastLayout = new LinearLayout(this);
			toastLayout.addView(image);
			// Puts the image beside the text.
			toastLayout.addView(toastView);

			toast.setView(toastLayout);

			toast.show();
			editor.putString("first", "0");
			editor.commit();

		}

		// the button for reset the gameboard
		Button refresh = (Button) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				initTheTable();

			}
		});

		stepText = (TextView) findViewById(R.id.step);

		//remaining moves start at the move limit
		movesRemaining = MAX;

		//get the difficulty from the intent
		Intent intent = getIntent();
		String difficulty = intent.getStringExtra("difficulty");

		// get the width from the difficulty and display the tablelayout
		createBoard(difficulty);
		// Randomize the colors of the game
		initTheTable();
		// initialize the color buttons
		initButton();
	}

	/** init the button for user to set their scheme */
	public void initButton() {
		LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout1);

		Button[] btns = new Button[fruits.length];

		for (int i = 0; i < fruits.length; i++) {
			// init new button
			btns[i] = new Button(this);
			// add the button to the layout
			linear.addView(btns[i]);
			TextView spaceText = new TextView(this);
			spaceText.setText(" ");
			linear.addView(spaceText);
		}

		// this functions is to link the button images to the imagelib and split
		// them into proper size
		for (int i = 0; i < fruits.length; i++) {
			// Index i links this button's picture to the fruit that changeFruit receives.
			btns[i].setBackgroundResource(fruits77[i]);
			// A 720 px wide screen gives 102 px buttons.
			btns[i].setWidth(screenWidth / 7);
			btns[i].setHeight(screenWidth / 7);
			Log.i("width", Integer.toString(screenWidth / 7));

			// change the color of the table according to the color user clicked
			final int x = i;
			btns[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					changeFruit(fruits[x]);
					if (isFinish()) {
						Log.v("the log", "ok..........");
						showWinDialog();
					}
					else if(movesRemaining<=0)
					{
						showLoseDialog();
					}


				}
			});
		}
	}

	/** This method displays a YOU LOSE! if the user did not finish in time*/
	public void showLoseDialog()
	{
			AlertDialog.Builder builderLose = new AlertDialog.Builder(this);
			builderLose.setTitle("No more moves!");
			builderLose.setIcon(getResources().getDrawable(R.drawable.lose));
		
			builderLose.setMessage("No moves left! \nTry again");
			builderLose.setCancelable(false);
			builderLose.setPositiveButton("Try again",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {

							// recreate() exists from API 11. Older versions restart with the same
							// intent, so the difficulty extra is kept.
							if (android.os.Build.VERSION.SDK_INT >=11) {
								// do honeycomb...
								recreate();
							
							}

							else {
								Intent intent = getIntent();
								finish();
								startActivity(intent);
							}

						}
					});
			builderLose.setNegativeButton("Main Menu",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							finish();

						}
					});
			AlertDialog ad = builderLose.create();

			ad.show();
	}

	/**
	 * if the user won, then this method is called
	 */
	public void showWinDialog() {
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("You Win!");
			builder.setIcon(getResources().getDrawable(R.drawable.win));
			
			builder.setCancelable(false);
			// check which difficulty the user is in and record all about that

			// level for each difficulty is different, separate them here
			if (WIDTH == EASY) {
				// The next board reads this key in initTheTable. The value comes from the
				// in-memory level, so writing it again, as showAlert does, stores the same number
				// instead of advancing twice.
				editor.putInt("levelEasy", (level + 1));
			}
			if (WIDTH == MEDI) {
				editor.putInt("levelMedi", (level + 1));
			}
			if (WIDTH == HARD) {
				editor.putInt("levelHard", (level + 1));
			}
			editor.commit();

			int lastRecord = 0;
			int currentRecord = 0;
			// low score is better
			switch (WIDTH) {
			case EASY:

				// lastRecord is read before record() and currentRecord after it. Fewer moves is
				// the better record.
				lastRecord = Integer.parseInt(pre.getString("easy", "9999"));
				// Moves used is MAX - movesRemaining, for example 20 - 6 = 14 on Easy.
				record(MAX - movesRemaining);// set records
				currentRecord = Integer.parseInt(pre.getString("easy", "9999"));
				if (lastRecord > currentRecord) {
					builder.setMessage("You scored: " + score+" After "+(MAX - movesRemaining)+" moves!");
				} else {
					builder.setMessage("You scored: " + score+" After "+(MAX - movesRemaining)+" moves!");
				}

				break;

			case MEDI:

				lastRecord = Integer.parseInt(pre.getString("medi", "9999"));
				record(MAX - movesRemaining);// set records
				currentRecord = Integer.parseInt(pre.getString("medi", "9999"));
				if (lastRecord > currentRecord) {
					builder.setMessage("You scored: " + score+" After "+(MAX - movesRemaining)+" moves!");
				} else {
					builder.setMessage("You scored: " + score+" After "+(MAX - movesRemaining)+" moves!");
				}
				break;

			case HARD:

				lastRecord = Integer.parseInt(pre.getString("hard", "9999"));
				record(MAX - movesRemaining);// set records
				currentRecord = Integer.parseInt(pre.getString("hard", "9999"));
				if (lastRecord > currentRecord) {
					builder.setMessage("You scored: " + score+" After "+(MAX - movesRemaining)+" moves!");
				} else {
					builder.setMessage("You scored: " + score+" After "+(MAX - movesRemaining)+" moves!");
				}

				break;
			}
			
			builder.setNeutralButton("Submit To Facebook", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					
					onClickPostStatusUpdate(); 
				}
			});

			builder.setPositiveButton("Next Level",
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {

					// Either path rebuilds the board, which then reads the level saved above.
					if (android.os.Build.VERSION.SDK_INT >=11) {
						// do honeycomb...
						Log.i("HONEYCOMB","nnn");
						recreate();
						
						
					}

					else {
						Log.i("NOT HONEYCOMB","nnn");
						Intent intent = getIntent();
						finish();
						startActivity(intent);
					}

				}
			});
			builder.setNegativeButton("Main Menu",
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
					finish();

				}
			});
			AlertDialog ad = builder.create();

			ad.show();
			

	}
	
	/**
	 * show the loading Facebook dialog
	 */
	public void showFBLoadingDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Loading Facebook");
		builder.setIcon(getResources().getDrawable(R.drawable.win));
		
		builder.setCancelable(false);
		
		builder.setMessage("Loading Facebook" +"\n\n"+"Please wait");
		
		AlertDialog ad = builder.create();

		ad.show();
		

}

	/** this method is for randomize the table */
	public void colorTheTable() {

		Random random = new Random();
		for (int i = 0; i < WIDTH; i++) {
			for (int j = 0; j < WIDTH; j++) {
				// nextInt(fruits.length) gives 0 to 5, one index for each entry in fruits.
				int r = random.nextInt(fruits.length);
				texts[i][j].setBackgroundResource(fruits[r]);
				// A cleared clickable flag is the unvisited state that scoreSearch expects.
				texts[i][j].setClickable(false);

			}
		}
	}

	//initialize the table
	public void initTheTable() {
		colorTheTable();
		movesRemaining = MAX;
		stepText.setText("Moves Left " + movesRemaining);

		// set the level according to the difficulty
		if (WIDTH == EASY) {
			level = pre.getInt("levelEasy", 1);
			modeTxt.setText("Easy");
		}
		if (WIDTH == MEDI) {
			level = pre.getInt("levelMedi", 1);
			modeTxt.setText("Medium");
		}
		if (WIDTH == HARD) {
			level = pre.getInt("levelHard", 1);
			modeTxt.setText("Hard");
		}
		lvlText.setText("Level " + Integer.toString(level));

	}

	/**
	 * when the user clicks one of the colors, this method is invoked
	 *
	 * @param currentFruit the color that the game will change to
	 */
	public void changeFruit(int currentFruit) {
		// reset the count
		count = 0;
		bonus = 0;
		Log.i("BONUS RESET", ""+bonus);
		// this is to check if user clicked the same color as the background of
		// the table
		int lastFruit = texts[0][0].getBackgroundResource();
		Log.i("last == current", "true " + lastFruit + " " + currentFruit);
		if (lastFruit == currentFruit) {
			Log.i("last == current", "true " + lastFruit);
		} else {
			//minus the remaining moves available
			movesRemaining--;
			stepText.setText("Moves Left " + movesRemaining);
			// (0,0) keeps the old fruit while scoreSearch runs, so it is not counted as new fruit
			scoreSearch(0, 0, lastFruit, currentFruit);
			texts[0][0].setBackgroundResource(currentFruit);
			// search the table to find out the same color as the previous
			// background
			search(0, 0, lastFruit, currentFruit);
			// Clears the visited marks so that the next scoreSearch starts with every cell
			// unvisited.
			for (int i = 0; i < WIDTH; i++) {
				for (int j = 0; j < WIDTH; j++) {
					texts[i][j].setClickable(false);
				}
			}

		}
	}

	/**
	 * this recursive method is to find same color as lastFruit
	 *
	 * @param x
	 *            x position
	 * @param y
	 *            y position
	 * @param fruit
	 *            the last fruit
	 */
	public void search(int x, int y, int fruit, int currentFruit) {

		// count how many sme color as last+fruit is
		count++;

		// if it is same as last fruit
		if (x > 0 && (texts[x - 1][y].getBackgroundResource() == fruit)) {
			// Each call counts one cell, so count ends as the size of the region joined to (0,0),
			// including (0,0). The recursion ends only because a repainted cell stops matching
			// fruit. That needs fruit != currentFruit, which changeFruit ensures by doing nothing
			// when they are equal. Depth can reach WIDTH*WIDTH, which is 289 cells on Hard.
			texts[x - 1][y].setBackgroundResource(currentFruit);
			// use search recurrisvely
			search(x - 1, y, fruit, currentFruit);
		}

	
		

		// if it is same as last fruit, change it to the current one
		if (x < (WIDTH - 1) && (texts[x + 1][y].getBackgroundResource() == fruit)) {
			texts[x + 1][y].setBackgroundResource(currentFruit);
			// use recurrsive
			search(x + 1, y, fruit, currentFruit);
		}
		if (y < (WIDTH-1) && (texts[x][y + 1].getBackgroundResource() == fruit)) {
			// change the color to current
			texts[x][y + 1].setBackgroundResource(currentFruit);

			// use recurrsive
			search(x, y + 1, fruit, currentFruit);
		}
		// if it is same as last fruit, change it to the current one
		if (y > 0 && (texts[x][y - 1].getBackgroundResource() == fruit)) {
			// change the color to current
			texts[x][y - 1].setBackgroundResource(currentFruit);

			// use recurrsive
			search(x, y - 1, fruit, currentFruit);
		}

	}

	/**
	 * add a bonus for every block of the new color touching the area of the
	 * last color
	 *
	 * @param x
	 *            x position
	 * @param y
	 *            y position
	 * @param fruit
	 *            the last fruit
	 * @param currentFruit
	 *            the new color the user have just clicked
	 */
	public void scoreSearch(int x, int y, int fruit, int currentFruit) {

		// if it is same as last fruit
		if (x > 0 ) {
			// Walks every cell reachable from (0,0) through cells of either the old or the new
			// fruit. Each new-fruit cell reached for the first time adds 10. A cell is marked with
			// setClickable(true) before the recursion, so it is entered only once. For example, an
			// old region touching a block of 5 new-fruit cells gives a bonus of 50.
			if((texts[x - 1][y].getBackgroundResource() ==  fruit)  && (!texts[x - 1][y]
					.isClickable())){
				texts[x - 1][y].setClickable(true);

				// use recurrsive
				scoreSearch(x - 1, y, fruit, currentFruit);
			}

			// if it is same as the current fruit
			if ((texts[x - 1][y].getBackgroundResource() == currentFruit)  && (!texts[x - 1][y]
					.isClickable()))  {
				Log.i("scoresearch","...............");
				// mark it as visited so that it
				// will not be recalculated again

				texts[x - 1][y].setClickable(true);
				// for every blocks of the same color, plus 10 to the bonus
				// variable
				bonus += 10;
				// use recurrsive to find next block on the table
				scoreSearch(x - 1, y, fruit, currentFruit);
			}

		}

		//if it is not the last fruit, check the next block
		if (x < (WIDTH - 1) ) {

			if((texts[x + 1][y].getBackgroundResource() ==  fruit) && (!texts[x + 1][y]
					.isClickable())){
				texts[x + 1][y].setClickable(true);

				// use recurrsive
				scoreSearch(x + 1, y, fruit, currentFruit);
			}

			if ((texts[x + 1][y].getBackgroundResource() == currentFruit) && (!texts[x + 1][y]
					.isClickable()))  {
				Log.i("scoresearch","...............");
				// mark it as visited so that it
				// will not be recalculated again

				texts[x + 1][y].setClickable(true);
				// for every blocks of the same color, plus 10 to the bonus
				// variable
				bonus += 10;
				// use recurrsive to find next block on the table
				scoreSearch(x + 1, y, fruit, currentFruit);
			}
		}
		// if it is not the last fruit, check the down block
		if (y < (WIDTH-1) ) {
			// if it is same as last fruit
			if ((texts[x][y + 1].getBackgroundResource() == fruit)  && (!texts[x][y + 1]
					.isClickable()))  {
				// mark it as visited so that it
				// will not be recalculated again
				texts[x][y + 1].setClickable(true);

				// use recurrsive
				scoreSearch(x, y + 1, fruit, currentFruit);
			}

			if ((texts[x][y + 1].getBackgroundResource() == currentFruit) && (!texts[x][y + 1]
					.isClickable())) {
				Log.i("scoresearch","...............");
				// mark it as visited so that it
				// will not be recalculated again

				texts[x][y + 1].setClickable(true);
				// for every blocks of the same color, plus 10 to the bonus
				// variable
				bonus += 10;
				// use recurrsive to find next block on the table
				scoreSearch(x, y + 1, fruit, currentFruit);
			}
		}

		// if it is not the first fruit, check the up fruit
		if (y > 0) {

			// if it is same as last fruit
			if ((texts[x][y - 1].getBackgroundResource() == fruit)   && (!texts[x][y - 1]
					.isClickable())) {
				// mark it as visited so that it
				// will not be recalculated again
				texts[x][y - 1].setClickable(true);

				// use recurrsive to find next one
				scoreSearch(x, y - 1, fruit, currentFruit);
			}

			if ((texts[x][y - 1].getBackgroundResource() == currentFruit) && (!texts[x][y - 1]
					.isClickable())) {
				Log.i("scoresearch","...............");
				// mark it as visited so that it
				// will not be recalculated again
				texts[x][y - 1].setClickable(true);
				// for every blocks of the same color, plus 10 to the bonus
				// variable
				bonus += 10;

				// use recurrsive
				scoreSearch(x, y - 1, fruit, currentFruit);
			}
		}
	}

	/**
	 * judge is the board is all one color right now which means the user have
	 * won
	 *
	 * @return true if all the blocks are the same color, false otherwise
	 */
	public boolean isFinish() {
		// This runs on every move, not only as a win test. It applies the multiplier, adds bonus
		// to score and sets the progress bar, so it must be called exactly once per move.
		boolean finished = false;		
		Log.v("the log", "...............");
		Log.i("bonus",Integer.toString(bonus));
		// if bonus is greater than something, then multiply them
		if (WIDTH == EASY) {
			// On Easy a bonus of 80 to 119 is doubled and 120 or more is tripled, so 90 becomes
			// 180 and 120 becomes 360. Medium uses 100/150 and Hard uses 150/200.
			if (bonus >= 80 && bonus < 120) {
				mpMultiplier.start();
				bonus *= 2;
				multiText.setText("2X MULTIPLIER!");
				multiText.setVisibility(View.VISIBLE);
				multiText.startAnimation(multiTextAnim);
			} else if (bonus >= 120) {
				mpMultiplier.start();
				bonus *= 3;
				multiText.setText("3X MULTIPLIER!");
				multiText.setVisibility(View.VISIBLE);
				multiText.startAnimation(multiTextAnim);
			}

		}

		if (WIDTH == MEDI) {
			if (bonus >= 100 && bonus < 150) {
				mpMultiplier.start();
				bonus *= 2;
				multiText.setText("2X MULTIPLIER!");
				multiText.setVisibility(View.VISIBLE);
				multiText.startAnimation(multiTextAnim);
			} else if (bonus >= 150) {
				mpMultiplier.start();
				bonus *= 3;
				multiText.setText("3X MULTIPLIER!");
				multiText.setVisibility(View.VISIBLE);
				multiText.startAnimation(multiTextAnim);
			}

		}

		if (WIDTH == HARD) {
			if (bonus >= 150 && bonus < 200) {
				mpMultiplier.start();
				bonus *= 2;
				multiText.setText("2X MULTIPLIER!");
				multiText.setVisibility(View.VISIBLE);
				multiText.startAnimation(multiTextAnim);
			} 
			else if (bonus >= 200) {
				mpMultiplier.start();
				bonus *= 3;
				multiText.setText("3X MULTIPLIER!");
				multiText.setVisibility(View.VISIBLE);
				multiText.startAnimation(multiTextAnim);
			}

		}

		//play the ding sound
		mpBonus.start();
		
		score += bonus;

		// After a click that matched (0,0), count is 0, so the bar shows 2 and "+0" is animated.
		// Filling a 10-cell region sets 12. The bar's maximum is the cell count set in
		// createBoard.
		progress = count + 2;

		// update the score and make the animation
		scoreText.setText("Score " + score);
		Log.i("count", "" + count);
		Log.i("Score", Integer.toString(score));
		tv.setText("+" + bonus);
		tv.setVisibility(View.VISIBLE);
		tv.startAnimation(translatebu);

		// set all the progress according to the count
		mProgressBar.setProgress(progress);

		// Every cell is compared with (0,0), and false is returned at the first difference.
		for (int i = 0; i < WIDTH; i++) {
			for (int j = 0; j < WIDTH; j++) {
				if (texts[0][0].getBackgroundResource() != texts[i][j]
						.getBackgroundResource()) {
					return finished;
				}
			}
		}
		finished = true;
		return finished;
	}

	/**
	 * this method sets the records for the game
	 *
	 * @param step
	 *            the number of moves used
	 */
	public void record(int step) {

		// easy mode
		if (WIDTH == EASY) {
			// The default of 99999 means the first win on a difficulty always sets the record. The
			// total score is only compared when the move record improves.
			int recordEasy = Integer.parseInt(pre
					.getString("easy", "99999"));
			int recordEasyScore = Integer.parseInt(pre
					.getString("easyTotalScore", "0"));
			// set records here
			if (step < recordEasy) {
				editor.putString("easy", step+"");
				if(score>recordEasyScore)
				{
					editor.putString("easyTotalScore", score+"");
				}
			}
		}
		// medi mode
		else if (WIDTH == MEDI) {
			int recordMedi = Integer.parseInt(pre
					.getString("medi", "99999"));
			int recordMediScore = Integer.parseInt(pre
					.getString("mediTotalScore", "0"));
			// set records here
			if (step < recordMedi) {
				editor.putString("medi", step+"");
				if(score>recordMediScore)
				{
					editor.putString("mediTotalScore", score+"");
				}
			}
		}
		// hard mode
		else {
			int recordHard = Integer.parseInt(pre
					.getString("hard", "99999"));
			int recordHardScore = Integer.parseInt(pre
					.getString("hardTotalScore", "0"));
			// set records here
			if (step < recordHard) {
				editor.putString("hard", step+"");
				if(score>recordHardScore)
				{
					editor.putString("hardTotalScore", score+"");
				}
			}
		}
		
		editor.commit();
	}

	/**
	 * create the matrix of colors (the board)
	 *
	 * @param difficulty the difficulty of the game
	 *
	 */
	public void createBoard(String difficulty) {

		TextView stepsText = (TextView) findViewById(R.id.step);
		// board size and move limit by difficulty
		switch (Integer.parseInt(difficulty)) {
		case 0:
			WIDTH = EASY;
			mProgressBar.setMax(64);
			// Move limits are Easy 8+12=20, Medium 12+10=22 and Hard 17+16=33. The progress
			// maximum is the cell count: 64, 144 or 289.
			MAX = EASY + 12;
			break;
		case 1:
			WIDTH = MEDI;
			mProgressBar.setMax(144);
			MAX = MEDI + 10;
			break;
		case 2:
			WIDTH = HARD;
			mProgressBar.setMax(289);
			MAX = HARD + 16;
			break;

		}
		stepsText.setText("Moves Left " + MAX);

		// set the table for displaying the color schemes
		table = (TableLayout) findViewById(R.id.tablelayout);
		TableRow[] tableRows = new TableRow[WIDTH];

		texts = new MyTextView[WIDTH][WIDTH];

		// set the text view width and height for displaying the color schemes
		int screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();

		// width is according to the difficulty
		for (int i = 0; i < WIDTH; i++) {
			tableRows[i] = new TableRow(this);
			table.addView(tableRows[i]);
			for (int j = 0; j < WIDTH; j++) {
				texts[i][j] = new MyTextView(this);
				// Square cells. A 720 px wide screen on Easy gives 720/11 = 65 px.
				texts[i][j].setWidth(screenWidth / (WIDTH + 3));
				texts[i][j].setHeight(screenWidth / (WIDTH + 3));
				tableRows[i].addView(texts[i][j]);
			}
		}

	}

	@Override
	protected void onResume() {
	   super.onResume();
	   uiHelper.onResume();
	   AppEventsLogger.activateApp(this);
	   updateUI();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);
	   uiHelper.onSaveInstanceState(outState);

	   // The name is stored so that onCreate can restore the action with valueOf.
	   outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   // dialogCallback receives the share dialog's result, which comes back as an activity
	   // result.
	   uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}

	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	    AppEventsLogger.deactivateApp(this);
	}

	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	    score = 0;
	    count = 0; // for counting how many same color
	    bonus = 0; // bonus score
	    progress = 0;
	    screenWidth = 0;
	    mProgressBar.setProgress(0);
	    // Once released, the players must not be started again, so the fields are cleared.
	    mpMultiplier.release();
	    mpBonus.release();

	    mpMultiplier = null;
	    mpBonus = null;
	}

	
	//Methods for facebook sharing
	private FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink() {
		
		String mode = "";
		
		// mode stays empty if WIDTH matches no difficulty.
		if(WIDTH==EASY)
		{
			mode="Easy";
		}
		
		if (WIDTH == MEDI) {
			mode = "Medium";
		}
		
		if (WIDTH == HARD) {
			mode = "Hard";
		}
		
		return new FacebookDialog.ShareDialogBuilder(this)
		
		.setName("I cleared "+mode+" level "+level+" with "+score + " points")
				.setDescription("Can you beat my score?")
				.setLink(LINK)
				.setPicture("http://images.example/ng/fruitd250copy3.png");
	}

	private void postStatusUpdate() {
		
		// The order of preference is the share dialog, which needs no session, then a Graph API
		// status update once the user is loaded and publish permission is granted. Otherwise the
		// action is kept until onUserInfoFetched or a token update retries it.
		if (canPresentShareDialog) {
			FacebookDialog shareDialog = createShareDialogBuilderForLink().build();
			uiHelper.trackPendingDialogCall(shareDialog.present());

		} else if (user != null && hasPublishPermission()) {
			

			final String message = getString(R.string.status_update, user.getFirstName(), (new Date().toString()));
			Request request = Request
					.newStatusUpdateRequest(Session.getActiveSession(), message, null, null,
							new Request.Callback() {
								
						@Override
						public void onCompleted(Response response) {
							showPublishResult(message, response.getGraphObject(), 
									response.getError());
						}
					});
			request.executeAsync();
		} else {
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains(PERMISSION);
	}
	
	private void performPublish(PendingAction action, boolean allowNoSession) {
		// There are three outcomes: act now when permission is held, or request permission on an
		// open session and finish in onSessionStateChange. Otherwise, act without a session only
		// when allowNoSession is set.
		Session session = Session.getActiveSession();
		if (session != null) {
			pendingAction = action;
			if (hasPublishPermission()) {
				// We can do the action right away.
				handlePendingAction();
				return;
			} else if (session.isOpened()) {
				// We need to get new permissions, then complete the action when we get called back.
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSION));
				return;
			}
		}

		// onClickPostStatusUpdate passes canPresentShareDialog here, since the share dialog works
		// without a session.
		if (allowNoSession) {
			pendingAction = action;
			handlePendingAction();
		}
	}

	private void handlePendingAction() {
		
		// pendingAction is cleared before the dispatch so that postStatusUpdate can set it again
		// if it still cannot post. POST_PHOTO does nothing.
		PendingAction previouslyPendingAction = pendingAction;
		// These actions may re-set pendingAction if they are still pending, but we assume they
		// will succeed.
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case POST_PHOTO:
			
			break;
		case POST_STATUS_UPDATE:
			
			postStatusUpdate();
			break;
		}
	}

	private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
		Log.i("Publish result","yes");
		if (progress2 != null) {
			progress2.dismiss(); // dismiss the loading facebook dialog
		}
		String title = null;
		String alertMessage = null;
		if (error == null) {
			title = getString(R.string.success);
			// The post id is read only when there is no error, through the typed GraphObjectWithId
			// view.
			String id = result.cast(GraphObjectWithId.class).getId();
			alertMessage = getString(R.string.successfully_posted_post, message, id);
		} else {
			title = getString(R.string.error);
			alertMessage = error.getErrorMessage();
		}

		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(alertMessage)
		.setPositiveButton(R.string.ok, null)
		.show();
	}

	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			Log.d("HelloFacebook", "Success!");

			// progress2 is set by onClickPostStatusUpdate before any publish starts.
			progress2.dismiss(); // dismiss the loading facebook dialog
			showAlert(getString(R.string.success), getString(R.string.successfully_posted_post,
					LINK,
					FacebookDialog.getNativeDialogPostId(data)));
		}
	};

	/**
	 * A typed view of a Graph response, used only to read its id.
	 */
	private interface GraphObjectWithId extends GraphObject {
		String getId();
	}

	//When the button to post to facebook is clicked
	private void onClickPostStatusUpdate() {

		// Cancelable, so that a player who must sign in first can reach the LoginButton.
		progress2 = ProgressDialog.show(this, "Loading Facebook", 
		        "Loading Facebook, please wait...", true, true);
		performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);
	}

	private void showAlert(String title, String message) {
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("Next level",
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

				if (android.os.Build.VERSION.SDK_INT >=11) {
					// do honeycomb...
					Log.i("HONEYCOMB","nnn");
					// check which difficulty the user is in and record all about that

					// level for each difficulty is different, separate them here
					if (WIDTH == EASY) {
						// This is the same level+1 write as in showWinDialog. Both branches commit
						// it before restarting, so the new board reads it.
						editor.putInt("levelEasy", (level + 1));
					}
					if (WIDTH == MEDI) {
						editor.putInt("levelMedi", (level + 1));
					}
					if (WIDTH == HARD) {
						editor.putInt("levelHard", (level + 1));
					}
					editor.commit();

					recreate();


				}
				else {
					Log.i("NOT HONEYCOMB","nnn");
					// check which difficulty the user is in and record all about that

					// level for each difficulty is different, separate them here
					if (WIDTH == EASY) {
						editor.putInt("levelEasy", (level + 1));
					}
					if (WIDTH == MEDI) {
						editor.putInt("levelMedi", (level + 1));
					}
					if (WIDTH == HARD) {
						editor.putInt("levelHard", (level + 1));
					}
					editor.commit();
					
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				}

			}
		})
		.setNegativeButton("Main Menu",
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				finish();

			}
		}).setCancelable(false).show();
	}

	
	private Session.StatusCallback callback = 
	new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {

		// A pending action was cancelled or its permission was not granted
		if (pendingAction != PendingAction.NONE &&
				(exception instanceof FacebookOperationCanceledException ||
				exception instanceof FacebookAuthorizationException)) {
			if (progress2 != null) {
				progress2.dismiss();
			}
			new AlertDialog.Builder(GameBoard.this)
			.setTitle(R.string.cancelled)
			.setMessage(R.string.permission_not_granted)
			.setPositiveButton(R.string.ok, null)
			.show();
			pendingAction = PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction();
		}
		updateUI();
	}

	private void updateUI() {


		Session session = Session.getActiveSession();
		// The button is usable with an open session, or without one when the share dialog is
		// available.
		boolean enableButtons = (session != null && session.isOpened());

		postStatusUpdateButton.setEnabled(enableButtons || canPresentShareDialog);
	}
}
