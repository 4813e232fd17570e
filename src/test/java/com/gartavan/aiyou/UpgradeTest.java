/*
 * Publishes a release on the API server and logs in, so the main screen checks that release, then
 * inspects the upgrade dialog. A forced release must be downloaded, saved under its MD5 name and
 * handed to the package installer. A version with a longer last part must count as newer. A
 * declined optional release must not be offered again after a restart.
 */
package com.gartavan.aiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.dialog.CustomizeUpgradeDialogs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Upgrading the app (job J14): the main screen checks the API server's release when it opens. */
public class UpgradeTest extends AppHost {

	@Test
	public void j14_forcedUpgradeDownloadsChecksAndInstalls() throws Exception {
		byte[] apk = "the next build".getBytes(StandardCharsets.UTF_8);
		api.publishRelease("99.0", apk, "全新首页;修复问题", 1);
		newAccount("13800001401", "pass1401");
		MainActivity main = open(logIn("13800001401", "pass1401"));
		assertTrue(waitFor(() -> main.customizeDialogs != null && main.customizeDialogs.isShowing(), 5000));
		CustomizeUpgradeDialogs dialog = main.customizeDialogs;
		assertEquals("全新首页\n修复问题", ((TextView) dialog.findViewById(R.id.dialog_message_text)).getText().toString());
		// A forced upgrade dialog cannot be dismissed.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.dialog_left_button).performClick(); // 立即升级, the only button

		Intent[] started = new Intent[1]; // the system's installer
		// The download comes first, so the installer intent is polled for up to 10 seconds; the
		// one-element array carries the intent out of the lambda.
		assertTrue(waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(started[0].getAction()), 10000));
		Intent install = started[0];
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The expected name is the lower-case hex MD5 of the bytes, padded to 32 digits, followed
		// by _voicegame.apk.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
		File saved = FileManager.getFileByTypeName(FileManager.FileType.Temp, md5 + "_voicegame.apk");
		assertEquals(saved.getPath(), install.getData().getPath());
		assertEquals(apk.length, saved.length());
		assertFalse(dialog.isShowing()); // the download ended
	}

	@Test
	public void j14_aLongerVersionPartIsANewerRelease() throws Exception {
		// Sets the installed version to 99.9, so 99.10 is newer only if each part is compared as a
		// number (10 > 9); compared as text, 99.10 would look older.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "99.9";
		api.publishRelease("99.10", new byte[] {4}, "修复问题", 0);
		newAccount("13800001403", "pass1403");
		MainActivity main = open(logIn("13800001403", "pass1403"));
		assertTrue(waitFor(() -> main.customizeDialogs != null && main.customizeDialogs.isShowing(), 5000));
	}

	@Test
	public void j14_declinedOptionalUpgradeIsNotOfferedAgain() throws Exception {
		api.publishRelease("99.1", new byte[] {1, 2, 3}, "小改进", 0);
		newAccount("13800001402", "pass1402");
		MainActivity main = open(logIn("13800001402", "pass1402"));
		assertTrue(waitFor(() -> main.customizeDialogs != null && main.customizeDialogs.isShowing(), 5000));
		main.customizeDialogs.findViewById(R.id.dialog_left_button).performClick(); // 取消
		assertFalse(main.customizeDialogs.isShowing());

		forgetSession(); // the next start of the app
		MainActivity again = open(launch());
		// A 1.5-second pause gives the release check time to run; the dialog must still not exist.
		waitFor(() -> false, 1500);
		assertNull(again.customizeDialogs);
	}
}
