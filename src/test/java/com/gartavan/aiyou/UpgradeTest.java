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
	public void j14_declinedOptionalUpgradeIsNotOfferedAgain() throws Exception {
		api.publishRelease("99.1", new byte[] {1, 2, 3}, "小改进", 0);
		newAccount("13800001402", "pass1402");
		MainActivity main = open(logIn("13800001402", "pass1402"));
		assertTrue(waitFor(() -> main.customizeDialogs != null && main.customizeDialogs.isShowing(), 5000));
		main.customizeDialogs.findViewById(R.id.dialog_left_button).performClick(); // 取消
		assertFalse(main.customizeDialogs.isShowing());

		forgetSession(); // the next start of the app
		MainActivity again = open(launch());
		waitFor(() -> false, 1500);
		assertNull(again.customizeDialogs);
	}
}
