/*
 * Builds and launches an ACTION_SEND email intent aimed at one chosen mail component, either to
 * share files or to send an invite link. Both public entry points follow the same path: they take
 * the sender name from the "IDriveSyncPrefFile" preferences and set a subject. Then they choose
 * between an HTML body, built from asset templates, and a plain-text body holding just the links.
 * HTML is used only when the target app's package handles text/html sends and is not on the
 * special-app list. Share bodies read the shared-file list from ArrayListContainer, so that list
 * must be filled before a share call.
 */
package com.dordero.android.idrivesync.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.ListIterator;

public class EmailInterface
{
	/**
	 * Queries every activity that accepts ACTION_SEND with type text/html and returns true as soon
	 * as one belongs to the same package as comp. Only the package name is compared, so any
	 * html-capable activity of that app counts, even if it is not comp itself.
	 */
	private static boolean shouldSendMailContent(ComponentName comp,
			Context myCon)
	{

		boolean found = false;

		PackageManager pm = myCon.getPackageManager();
		Intent main = new Intent();
		main.addCategory(Intent.CATEGORY_DEFAULT);
		main.setAction(Intent.ACTION_SEND);
		main.setType("text/html");
		List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);

		for (ListIterator<ResolveInfo> listIterator = launchables
				.listIterator(); listIterator.hasNext();)
		{
			ResolveInfo ri = (ResolveInfo) listIterator.next();
			if (ri.activityInfo.applicationInfo.packageName.equals(comp
					.getPackageName()))
			{
				found = true;
				break;
			}
		}

		return found;
	}

	public static void openMailIntentForShare(ComponentName comp, Context myCon)
	{

		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		String strFirstName = settings.getString("firstname", "");

		// An empty first name falls back to the stored username, which can itself be empty and
		// leave the subject starting with a space.
		if (strFirstName.equals(""))
			strFirstName = settings.getString("username", "");

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		// Setting the component sends the intent straight to the chosen mail app, so no chooser is
		// shown.
		emailIntent.setComponent(comp);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, strFirstName + " "
				+ "has shared files with you");

		// Both checks must pass for HTML: the package must handle text/html sends and must not
		// match an entry in listOfSpecialApps.
		if (shouldSendMailContent(comp, myCon) && shouldSendForThisApp(comp))
		{

			emailIntent.setType("text/html");
			
			// Html.fromHtml turns the assembled markup into styled text, so the extra holds
			// formatted text rather than raw tags.
			emailIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(generateMailContentForShare(myCon, strFirstName)));

		}
		else
		{
			emailIntent.setType("text/*");
			String strBody = generateContentForShare(myCon);

			emailIntent.putExtra(Intent.EXTRA_TEXT, strBody);
		}

		try
		{
			// NEW_TASK is needed because myCon may not be an Activity, and starting an activity
			// from such a context requires it.
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myCon.startActivity(emailIntent);

		}
		catch (ActivityNotFoundException e)
		{
			// Reached when no activity matches the component; the user gets a toast and nothing
			// else happens.
			Utility.showToast(myCon,"There are no email clients installed.");
		}
	}

	/**
	 * Same flow as the share method, but the body carries only the given invite link, and the
	 * subject names the inviter.
	 */
	public static void openMailIntentForRefer(ComponentName comp, Context myCon,
			String link)
	{

		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		String strFirstName = settings.getString("firstname", "");

		if (strFirstName.equals(""))
			strFirstName = settings.getString("username", "");

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setComponent(comp);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, strFirstName + " "
				+ "has invited you to use IDriveSync");

		if (shouldSendMailContent(comp, myCon) && shouldSendForThisApp(comp))
		{

			emailIntent.setType("text/html");

			emailIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(generateMailContentForRefer(
					myCon, strFirstName, link)));

		}
		else
		{
			emailIntent.setType("text/*");
			String strBody = generateContentForRefer(myCon, link);

			emailIntent.putExtra(Intent.EXTRA_TEXT, strBody);
		}

		try
		{
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myCon.startActivity(emailIntent);
		}
		catch (ActivityNotFoundException e)
		{
			Utility.showToast(myCon,"There are no email clients installed.");
		}
	}

	/*
	 * Mail clients whose package name starts with an entry of
	 * listOfSpecialApps get plain content instead of HTML.
	 */
	private static boolean shouldSendForThisApp(ComponentName comp)
	{
		String[] listOfSpecialApps = { "com.box.android"};// package names in this array get the mail without HTML formatting
		boolean shouldSend = true;
		for (int i = 0; i < listOfSpecialApps.length; i++)
		{
			// A prefix match, so any package whose name begins with "com.box.android" is also
			// treated as special.
			if (comp.getPackageName().startsWith(listOfSpecialApps[i]))
			{
				shouldSend = false;
				break;
			}
		}
		return shouldSend;
	}

	private static String generateMailContentForRefer(Context myCon,
			String strFirstname, String link)
	{

		StringBuilder stb = new StringBuilder();
		stb.append("");
		// The template's "&link&" and "&firstname&" markers are replaced literally. If the asset
		// cannot be read, the result is an empty string.
		stb.append(readAssetFile("refer_email.html", myCon)
				.replace("&link&", link)
				.replace("&firstname&", strFirstname));//add html content for refer
		return stb.toString();
	}

	private static String generateMailContentForShare(Context myCon,
			String strFirstname)
	{

		StringBuilder stb = new StringBuilder();
		stb.append(readAssetFile("header.txt", myCon));//add header for shared link

		// Case-insensitive, so a first name "Ann" with username "ann" yields "Ann ", while
		// username "ann99" yields "Ann (ann99) ".
		if (strFirstname.equalsIgnoreCase(getUsername(myCon)))
			stb.append(strFirstname + " ");//add body for shared link email
		else
			stb.append(strFirstname + " (" + getUsername(myCon) + ") ");

		stb.append(readAssetFile("footer.txt", myCon));//add footer for shared link
		// With exactly one file, the HTML shows its name (text after the last "/", e.g.
		// "pics/a.jpg" gives "a.jpg") followed by its link.
		if (ArrayListContainer.getFilesForShare().size() == 1)
		{

			ShareInfo shareInfo = ArrayListContainer.getFilesForShare().get(0);
			stb.append(" <br> "
					+ shareInfo.filePath.substring(shareInfo.filePath
							.lastIndexOf("/") + 1) + " <br> ");
			stb.append(" " + shareInfo.link + " <br> ");
		}
		else
		{
			// From two files up to Constants.SHARE_MAX_LIMIT, only the first entry's link is
			// written; above the limit, every file's name and link are listed.
			if (ArrayListContainer.getFilesForShare().size() <= Constants.SHARE_MAX_LIMIT)
			{
				ShareInfo shareInfo = ArrayListContainer.getFilesForShare()
						.get(0);
				stb.append(" " + shareInfo.link + " <br> ");
			}
			else
			{

				for (ShareInfo shareInfo : ArrayListContainer
						.getFilesForShare())
				{
					stb.append(" <br> "
							+ shareInfo.filePath.substring(shareInfo.filePath
									.lastIndexOf("/") + 1) + " <br> ");
					stb.append(" " + shareInfo.link + " <br> ");
				}
			}

		}
		stb.append(readAssetFile("end.txt", myCon));//add end for shared link html content
		return stb.toString();

	}

	private static String generateContentForRefer(Context myCon, String link)
	{

		//add refer mail content which is not HTML. just URL of the refer
		String s = " \n " + link + " \n ";
		StringBuilder stb = new StringBuilder();
		stb.append("" + s);

		return stb.toString();

	}

	private static String generateContentForShare(Context myCon)
	{

		//add share mail content which is not HTML. just URLs of the shared files
		StringBuilder stb = new StringBuilder();

		// The plain-text body uses a fixed threshold of 10 instead of Constants.SHARE_MAX_LIMIT.
		// At 10 or fewer files, only the first link is written, and get(0) expects the list to be
		// non-empty.
		if (ArrayListContainer.getFilesForShare().size() <= 10)
		{
			ShareInfo shareInfo = ArrayListContainer.getFilesForShare().get(0);
			stb.append(" \n " + shareInfo.link + " \n ");
		}
		else
		{

			for (ShareInfo shareInfo : ArrayListContainer.getFilesForShare())
			{
				stb.append(" \n " + shareInfo.link + " \n ");
			}
		}

		return stb.toString();

	}

	private static String getUsername(Context myCon)
	{
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		return settings.getString("username", "");
	}

	/**
	 * Reads an asset as text with the platform default charset. On an IOException it returns
	 * whatever was read before the failure, possibly an empty string.
	 */
	private static String readAssetFile(String _fileName, Context myCon)
	{
		StringBuilder stb = new StringBuilder();
		InputStream input = null;
		try
		{
			input = myCon.getAssets().open(_fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(input));
			String temp;
			// readLine strips line terminators and nothing re-adds them, so the asset's lines are
			// joined end to end.
			while ((temp = br.readLine()) != null)
				stb.append(temp);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return stb.toString();
	}
}
