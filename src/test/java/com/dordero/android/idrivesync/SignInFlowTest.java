/*
 * Drives one whole password sign-in: the server gets an account whose root holds one folder and
 * one file, the Signin form is filled and submitted, and the camera upload screen that follows is
 * cancelled to reach the file list, whose count line is checked. A second Signin built afterwards
 * must forward straight to MyFilesListing and finish, so the sign-in is remembered.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInFlowTest extends AppTestBase {

	@Test
	public void signInListsTheRootFolder() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		serverFile("ann@mail.example", "Docs").mkdirs();
		Files.write(serverFile("ann@mail.example", "notes.txt").toPath(), "hello".getBytes());

		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.emailtext, "ann@mail.example");
		type(signin, R.id.passwordtext, "secret1");
		signin.findViewById(R.id.login).performClick();
		// The login answer arrives asynchronously, so the test polls until Signin has asked for
		// its next activity before taking it.
		waitFor("the camera upload settings", () -> shadowOf(signin).peekNextStartedActivity() != null);
		Activity cameraSettings = next(signin);
		cameraSettings.findViewById(R.id.cancel).performClick();
		Activity files = next(cameraSettings);

		waitFor("the root folder", () -> countText(files).contains("1 Folder"));
		assertEquals("1 Folder(s) , 1 File(s)", countText(files));

		Signin again = Robolectric.buildActivity(Signin.class).setup().get();
		assertEquals(MyFilesListing.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

}
