/*
 * Tests sharing a won board on Facebook under Robolectric. Each test gets a token from
 * FacebookServer, starts an Easy board, presses the login button and answers the sign-in activity
 * with that token. It then wins in one move and presses the win dialog's share button. The asserts
 * read the share button's state, the loading dialog and the latest alert's message, and signOut
 * clears the session after every test so that the next one starts signed out.
 */
package com.ralsalin.games.fruitfill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.ralsalin.games.fruitfill.stubs.FacebookServer;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	ActivityController<GameBoard> game;
	GameBoard board;

	/**
	 * Idles the main looper after setup, so that work the board posted while starting has run
	 * before the test looks at it.
	 */
	void start() throws Exception {
		game = Host.start(R.id.easy);
		board = game.get();
		Host.idle();
	}

	@After
	public void signOut() {
		// The active session outlives the activity, so without clearing it the next test would
		// start signed in.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
		game.pause().stop().destroy();
	}

	/** Answers the LoginActivity that was started, as the real sign-in returns a token. */
	void answerLogin(String token, String... permissions) throws Exception {
		// Takes the sign-in the board started for a result and checks that it goes to
		// LoginActivity before answering it.
		Intent login = shadowOf(board).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// With a null token the result stays RESULT_CANCELED with no data, as when the player
		// backs out of sign-in.
		Intent data = null;
		int resultCode = Activity.RESULT_CANCELED;
		if (token != null) {
			// AuthorizationClient's result type is not public, so createTokenResult is reached by
			// reflection. It is called with a null request and a token that carries the given
			// permissions.
			Class<?> result = Class.forName("com.facebook.AuthorizationClient$Result");
			Method tokenResult = result.getDeclaredMethod("createTokenResult",
					Class.forName("com.facebook.AuthorizationClient$AuthorizationRequest"), AccessToken.class);
			tokenResult.setAccessible(true);
			data = new Intent().putExtra("com.facebook.LoginActivity:Result", (Serializable) tokenResult.invoke(null,
					null, AccessToken.createFromExistingAccessToken(token, null, null,
							AccessTokenSource.WEB_VIEW, Arrays.asList(permissions))));
			resultCode = Activity.RESULT_OK;
		}
		// Delivering the result and then idling lets the session change, and any request it
		// starts, finish before the caller asserts.
		shadowOf(board).receiveResult(login, resultCode, data);
		Host.idle();
	}

	/** Wins the board in one move and presses "Submit To Facebook". */
	void winAndSubmit() {
		// Every cell but the top-left one is cherry, so painting the top-left cell with fruit
		// button 0 fills the board in one move.
		Host.fill(board, R.drawable.cherrie, R.drawable.plum);
		Host.fruitButton(board, 0).performClick();
		// The win dialog's neutral button is the share button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.idle();
	}

	String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void signInEnablesSharingAndSendsTheWaitingPost() throws Exception {
		String token = FacebookServer.signIn("Ann", "public_profile", "publish_actions");
		start();
		assertFalse(board.findViewById(R.id.setStatusButton).isEnabled());

		winAndSubmit();
		// With no session the submit has to wait. Backing out of the loading dialog must hide it
		// while the post stays pending.
		board.progress2.onBackPressed();
		assertFalse(board.progress2.isShowing());

		// The waiting post outlives a rotation.
		game.recreate();
		// recreate gives a new activity instance, so the board is read again before use.
		board = game.get();
		board.findViewById(R.id.login_button).performClick();
		answerLogin(token, "public_profile", "publish_actions");

		assertTrue(board.findViewById(R.id.setStatusButton).isEnabled());
		// The pending post is sent as soon as sign-in succeeds, and its message starts with the
		// first name from /me.
		assertTrue(latestMessage(), latestMessage().startsWith("Posted: Ann filled"));
	}

	@Test
	public void aWinSharedWhileSignedInIsPostedAndShown() throws Exception {
		String token = FacebookServer.signIn("Bob", "public_profile", "publish_actions");
		start();
		board.findViewById(R.id.login_button).performClick();
		answerLogin(token, "public_profile", "publish_actions");

		winAndSubmit();

		assertFalse(board.progress2.isShowing());
		String shown = latestMessage();
		// 9 is the length of "Post id: ", so the substring is the id alone, which is then checked
		// against what the server kept.
		String id = shown.substring(shown.indexOf("Post id: ") + 9);
		assertTrue(shown, shown.startsWith("Posted: " + FacebookServer.post(id)));
		assertTrue(FacebookServer.post(id).startsWith("Bob filled a board of fruits"));
	}

	@Test
	public void aRefusedPermissionOrARefusedPostShowsItsDialog() throws Exception {
		// The server grants no publishing, and the player refuses to grant it.
		String token = FacebookServer.signIn("Cy", "public_profile");
		start();
		board.findViewById(R.id.login_button).performClick();
		answerLogin(token, "public_profile");

		winAndSubmit();
		// Winning without publish permission makes the board start a second sign-in. Answering it
		// cancelled stands for the player refusing.
		answerLogin(null);
		assertFalse(board.progress2.isShowing());
		assertEquals(board.getString(R.string.permission_not_granted), latestMessage());

		// The session claims the permission that the server never granted: the post is refused.
		Session.getActiveSession().closeAndClearTokenInformation();
		board.findViewById(R.id.login_button).performClick();
		// This session now claims publish_actions, but FacebookServer checks the grants made in
		// signIn, so the feed post gets HTTP 403 with Graph code 200.
		answerLogin(token, "public_profile", "publish_actions");
		board.findViewById(R.id.setStatusButton).performClick();
		Host.idle();
		assertFalse(board.progress2.isShowing());
		assertTrue(latestMessage(), latestMessage().contains("(#200)"));
	}
}
