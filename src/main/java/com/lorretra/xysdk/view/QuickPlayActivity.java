/*
 * Shows the temporary quick-play account: its username and, when it can be shown, its password. It
 * also offers to enter the game or to bind a phone. onCreate reads the password, an optional JSON
 * with experience and points, a screenshot flag and the parent page from the intent, then init
 * fills the text views and wires the buttons. Entering the game finishes this screen and either
 * opens identity verification or reports login code 200 to the SDK callback. When the screenshot
 * flag is set, onResume saves a PNG of the window one second later, so the player keeps a copy of
 * the account details.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.BindTipsHelper;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkToolUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickPlayActivity extends Activity {

    /**
     * Password passed in under the password extra; it is consulted only when no account is logged
     * in.
     */
    private String quickPassword;
    private String loginJson;
    private String parentName;

    /**
     * Set from the screenShot extra; it decides whether onResume schedules the capture.
     */
    private Boolean screenshotEnabled = false;

    private TextView demoUsernameText;
    private TextView passwordText;
    private TextView enterGameText;
    private TextView notipsAgainText;
    private CheckBox notipsAgainCheck;
    private LinearLayout bindPhoneLayout;
    private LinearLayout enterGameLayout;
    /**
     * Filled by readJsonToLogin and left at 0 when the json extra is missing or unparsable; when
     * both are 0, the bind dialog gets an empty string instead of loginJson.
     */
    private int experience;
    private int points;

    /**
     * Captures the decor view's drawing cache, so the saved image matches what the window shows,
     * including the username and password text.
     */
    private void screenshot() {
        View rootView = getWindow().getDecorView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap bitmap = rootView.getDrawingCache();
        // The cache can be null, for example before the first draw; in that case nothing is saved.
        if (bitmap != null) {
            try {
                // The file name uses the current SDK user name, so a later capture for the same
                // user overwrites the earlier file.
                String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "screenshot-" + SdkConfig.userName + ".png";
                File file = new File(path);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                Toast.makeText(this, "临时账号截图已保存" + path, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void init() {
        bindPhoneLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_bangdings_phone"));
        enterGameLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_enter_game_btn"));
        enterGameText = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_enter_game_text"));
        demoUsernameText = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_demo_username"));
        passwordText = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_demo_password"));
        notipsAgainCheck = (CheckBox) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_notips_again"));
        notipsAgainText = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_notips_again_text"));

        // Logged-in branch: the quick password is shown only if get32MD5Str of it equals the
        // stored password; otherwise it is masked.
        if (AccountManager.isAccountLogin()) {
            demoUsernameText.setText(AccountManager.getFirstName());
            // This local hides the field of the same name, so the intent's password plays no part
            // in this branch.
            String quickPassword = AccountManager.getQuickPassword(SdkConfig.userName);
            if (SdkToolUtils.get32MD5Str(quickPassword).equals(AccountManager.getPassword())) {
                passwordText.setText(quickPassword);
            } else {
                passwordText.setText("********");
            }
        } else {
            demoUsernameText.setText(SdkConfig.userName);
            // Blank and whitespace-only passwords are masked, as well as null ones.
            if (quickPassword == null || "".equals(quickPassword.trim())
                    || quickPassword.trim().length() == 0) {
                passwordText.setText("********");
            } else {
                passwordText.setText(quickPassword);
            }
        }

        // Reads experience and points before the bind button's listener can use them.
        if(loginJson != null && !loginJson.equals("")) {
            readJsonToLogin(loginJson);
        }
        //进入游戏
        enterGameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsReporter.clickStatistics(QuickPlayActivity.this, "quickplay", "17", "");
                // A ticked box turns the bind tip off for later logins; an unticked box changes
                // nothing.
                if (notipsAgainCheck.isChecked()) {
                    BindTipsHelper.setBindTips(QuickPlayActivity.this, false);
                }
                // Finishes first; the following activity is started from SdkConfig.loginContext,
                // and the login callback fires while this screen is already closing.
                finish();

                if (SdkConfig.needVerifyId()) {
                    Intent intent = new Intent(SdkConfig.loginContext, IDActivity.class);
                    intent.putExtra("parent", "quickplay-ID");
                    intent.putExtra("type", 3);
                    startActivity(intent);
                } else {
                    SdkConfig.onLoginCallback(200);
                }
            }
        });

        // Any init state other than 2000 relabels the enter button.
        if (SdkConfig.initFlag != 2000) {
            enterGameText.setText("进入市场");
        }

        //绑定手机
        bindPhoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //快捷页面点击绑定手机的统计
                StatisticsReporter.clickStatistics(QuickPlayActivity.this, "quickplay", "11", "");
                IntentFactory.showBindPhoneDialog(QuickPlayActivity.this, "Demo",
                        "quickplay", experience == 0 && points == 0 ? "" : loginJson);
                finish();
            }
        });

        notipsAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets a tap on the label text toggle the checkbox as well.
                if (notipsAgainCheck.isChecked()) {
                    notipsAgainCheck.setChecked(false);
                } else {
                    notipsAgainCheck.setChecked(true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate and keeps this dialog open when the user touches
        // outside it.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_quickplay_dialog"));

        Intent intent = getIntent();
        quickPassword = intent.getStringExtra("password");
        loginJson = intent.getStringExtra("json");
        screenshotEnabled = intent.getBooleanExtra("screenShot", false);
        parentName = intent.getStringExtra("parent");
        StatisticsReporter.detailStatistics(this, "quickplay", parentName);

        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Swallows the first back press, so the player has to leave through one of the buttons;
    	// repeats go to the default handler.
    	if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
        		return true;
        	}
       return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screenshotEnabled) {
            // The 1000 ms delay lets the window lay out and draw the account details before
            // capture; this is scheduled again on every resume while the flag is set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    screenshot();
                }
            }, 1000);
        }
    }

    /**
     * 解析函数
     */

    public void readJsonToLogin(String input) {
        // optInt gives 0 for a missing or non-numeric key; invalid JSON returns early and leaves
        // both fields as they were.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(input);
            experience = jsonObject.optInt("experience");
            points = jsonObject.optInt("points");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }
}
