/*
 * Checks a fresh Signin with nothing stored: both fields exist as ClearableEditText, and a login
 * click with the email blank is refused by a toast.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageButton;

import com.dordero.android.idrivesync.view.ClearableEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {

	@Test
	public void freshInstallShowsTheFormAndChecksABlankEmail() {
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		// The cast makes the test fail with a ClassCastException if the view has some other type,
		// not only when it is absent.
		assertNotNull((ClearableEditText) signin.findViewById(R.id.emailtext));
		assertNotNull((ClearableEditText) signin.findViewById(R.id.passwordtext));
		ImageButton login = (ImageButton) signin.findViewById(R.id.login);

		login.performClick();

		assertEquals("Email Address cannot be blank", ShadowToast.getTextOfLatestToast());
	}
}
