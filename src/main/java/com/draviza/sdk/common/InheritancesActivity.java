/*
 * Handles inheritance codes: querying their status, creating one behind a password, and logging in
 * with a code and password. The 'inheritance_action' entry of the SDKParams in the 'sdk_params'
 * extra picks the job. In UI mode the create and login jobs show forms whose buttons feed
 * createInheritance and obtainInheritance; without a UI, those methods run at once on the intent's
 * params and report through EventPublisher. The fields inheritanceId and password carry a created
 * code into showCreatedCode, which the reset-back button calls again. Server replies end the
 * activity, except a created code in UI mode, which is shown; a validation error in UI mode leaves
 * the form open.
 */
package com.draviza.sdk.common;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draviza.sdk.R;
import com.draviza.sdk.callback.StringCallback;
import com.draviza.sdk.callback.SimpleCallback;
import com.draviza.sdk.callback.TextCallback;
import com.draviza.sdk.api.AccountLoginManager;
import com.draviza.sdk.event.SDKEventKey;
import com.draviza.sdk.log.LogHelper;
import com.draviza.sdk.util.ResourceLookup;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.param.SDKParams;

import java.util.regex.Pattern;

public class InheritancesActivity extends Activity implements View.OnClickListener {

    /**
     * 继承码
     */
    private String inheritanceId;
    /**
     * 密码
     */
    private String password;

    /**
     * 输入密码
     */
    EditText passwordInput;
    /**
     * 输入继承码
     */
    EditText inheritanceCodeInput;

    /**
     * Defaults to true here, so without the bbg_game_is_show_ui resource the forms are shown.
     */
    private boolean showUi = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //全屏展示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int resourceId = ResourceLookup.getResourceId(this, "bbg_game_is_show_ui");
        if (resourceId != 0){
            showUi = Boolean.parseBoolean(getString(resourceId));
        }
        LogHelper.logInfo(showUi + "-->oncreate");
        // The caller must pass SDKParams under 'sdk_params'. Its 'inheritance_action' entry
        // chooses the branch, and without a UI the same object supplies the password and code.
        SDKParams sdkParams = (SDKParams) getIntent().getSerializableExtra("sdk_params");
        String action = sdkParams.get("inheritance_action", "");
        switch (action) {
            //查询继承码状态
            case "action_obtain_inheritance_status": {
                // Status queries never show a layout, even in UI mode; the callback publishes the
                // result and finishes.
                queryInheritanceStatus(InheritancesActivity.this);
                break;
            }
            case "action_create_inheritance_code": {
                if (showUi) {
                    setContentView(R.layout.bbg_activity_inheritances_code);
                    passwordInput = findViewById(R.id.edit_password);
                    findViewById(R.id.btn_cancel).setOnClickListener(this);
                    findViewById(R.id.btn_inheritance_release_confirm).setOnClickListener(this);
                } else {
                    createInheritance(InheritancesActivity.this, sdkParams);
                }
                break;
            }
            //输入继承码进行帐号继承
            case "action_inheritance_create": {
                if (showUi) {
                    setContentView(R.layout.bbg_activity_inheritances_account);
                    passwordInput = findViewById(R.id.edit_password);
                    inheritanceCodeInput = findViewById(R.id.edit_inheritance_code);
                    findViewById(R.id.btn_cancel).setOnClickListener(this);
                    findViewById(R.id.btn_inheritance_account_confirm).setOnClickListener(this);
                } else {
                    obtainInheritance(InheritancesActivity.this, sdkParams);
                }
                break;
            }
            // An empty or unknown action closes the activity without publishing anything.
            default: {
                finish();
                break;
            }
        }

    }

    /**
     * 展示继承码
     */
    private void showCreatedCode() {
        // Fills the created-code view from the inheritanceId and password fields, so it shows real
        // values only once createInheritance has succeeded.
        setContentView(R.layout.bbg_activity_inheritances_code_created);

        TextView idTextView = findViewById(R.id.tx_release_inheritance_id);
        idTextView.setText(inheritanceId);

        TextView passwordTextView = findViewById(R.id.tx_release_password);
        passwordTextView.setText(password);

        findViewById(R.id.btn_inheritance_id_copy).setOnClickListener(this);
        findViewById(R.id.btn_inheritance_reset).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //继承码重置
        final int id = v.getId();
        if (id == R.id.btn_inheritance_reset) {
            // Reset asks for confirmation first: back rebuilds the created-code view from the
            // fields, and confirm recreates the activity.
            setContentView(R.layout.bbg_activity_inheritances_confirm);
            findViewById(R.id.btn_inheritance_reset_confirm).setOnClickListener(this);
            findViewById(R.id.btn_inheritance_reset_back).setOnClickListener(this);
        }
        //重置返回
        if (id == R.id.btn_inheritance_reset_back) {
            showCreatedCode();
        }
        //重置确认
        if (id == R.id.btn_inheritance_reset_confirm) {
            // recreate() reruns onCreate with the same intent, so the create action shows the
            // empty password form again for a new code.
            recreate();
        }
        //继承码复制
        if (id == R.id.btn_inheritance_id_copy) {
            // Reads the code back from the shown view and trims surrounding whitespace before
            // putting it on the clipboard.
            TextView inheritanceIdTextView = findViewById(R.id.tx_release_inheritance_id);
            String inheritanceId = inheritanceIdTextView.getText().toString();
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(inheritanceId.trim());

            String message = getString(R.string.bbg_text_inheritance_copy);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        //继承码创建
        if (id == R.id.btn_inheritance_release_confirm) {
            // Fresh params carry only the typed password; the intent's params are not reused here.
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("password_code", passwordInput.getText().toString());
            createInheritance(InheritancesActivity.this, sdkParams);
        }
        //帐号继承
        if (id == R.id.btn_inheritance_account_confirm) {
            SDKParams sdkParams = new SDKParams();
            // Both typed values go through the same checks as the path without a UI.
            sdkParams.put("password_code", passwordInput.getText().toString());
            sdkParams.put("inheritances_code", inheritanceCodeInput.getText().toString());
            obtainInheritance(InheritancesActivity.this, sdkParams);
        }
        //取消
        if (id == R.id.btn_cancel ) {
            finish();
        }
    }

    /**
     * 创建继承码
     */
    public void createInheritance(final Activity activity, SDKParams sdkParams) {
        // An empty password fails the check below like any other invalid one.
        final String passwordCode = sdkParams.get("password_code", "");
        // Pattern.matches needs the whole string to match: 6 to 18 ASCII letters or digits.
        // 'abc123' passes; 'abc12' (5 chars) and 'abc_12' (underscore) fail.
        if (Pattern.matches("[0-9a-zA-Z]{6,18}", passwordCode)) {
            AccountLoginManager.getInstance().requestInheritanceCode(activity, passwordCode, new StringCallback() {
                @Override
                public void onSuccess(String code) {
                    // UI mode keeps the activity open to show the new code and the typed password;
                    // without a UI, the password and then the code are published and the activity
                    // finishes.
                    if (showUi) {
                        inheritanceId = code;
                        password = passwordCode;
                        showCreatedCode();
                    } else {
                        EventPublisher.instance().publish(SDKEventKey.CREATE_INHERITANCES_CODE_SUCCESS, passwordCode, code);
                        finish();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    if (showUi) {
                        showToast(message);
                    } else {
                        EventPublisher.instance().publish(SDKEventKey.CREATE_INHERITANCES_CODE_FAIL, getString(R.string.draviza_create_inheritances_fail, code));
                    }
                    finish();
                }
            });
        } else {
            // In UI mode the form stays open so the user can retype; without a UI, the failure is
            // published and the activity ends.
            if (showUi) {
                Toast.makeText(InheritancesActivity.this, getString(R.string.draviza_input_password_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                EventPublisher.instance().publish(SDKEventKey.CREATE_INHERITANCES_CODE_FAIL, getString(R.string.draviza_input_password_error));
                finish();
            }

        }

    }


    /**
     * 继承数据
     */
    public void obtainInheritance(final Activity activity,
                                  final SDKParams sdkParams) {

        final String passwordCode = sdkParams.get("password_code", "");
        final String inheritanceCode = sdkParams.get("inheritances_code", "");
        final boolean passwordMatch = Pattern.matches("[0-9a-zA-Z]{6,18}", passwordCode);
        // The inheritance code must be 10 to 18 letters or digits: 'abcd123456' passes, while
        // 'abc123456' (9 chars) fails.
        final boolean inheritanceCodeMatch = Pattern.matches("[0-9a-zA-Z]{10,18}", inheritanceCode);
        if (passwordMatch && inheritanceCodeMatch) {
            // Success and failure both end the activity; UI mode only shows a toast first.
            AccountLoginManager.getInstance().loginWithInheritanceCode(activity, passwordCode, inheritanceCode, new SimpleCallback() {
                @Override
                public void onSuccess() {
                    if (showUi) {
                        showToast(getString(R.string.bbg_text_inheritance_success));
                    } else {
                        EventPublisher.instance().publish(SDKEventKey.INHERITANCES_ACCOUNT_SUCCESS);
                    }
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    if (showUi) {
                        showToast(message);
                    } else {
                        EventPublisher.instance().publish(SDKEventKey.INHERITANCES_ACCOUNT_FAIL, getString(R.string.bbg_text_inheritance_fail, code));
                    }
                    finish();
                }
            });
        } else {
            // The same password-error string is used whichever of the two checks failed.
            if (showUi) {
                Toast.makeText(InheritancesActivity.this, getString(R.string.draviza_input_password_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                EventPublisher.instance().publish(SDKEventKey.INHERITANCES_ACCOUNT_FAIL, getString(R.string.draviza_input_password_error));
                finish();
            }

        }
    }

    public void queryInheritanceStatus(final Activity activity) {
        // Used without any layout: the content string from the server is published as is, and
        // failures publish only the code.
        AccountLoginManager.getInstance().fetchInheritanceCode(activity,new TextCallback(){
            @Override
            public void onSuccess(String content) {
                EventPublisher.instance().publish(SDKEventKey.OBTAIN_INHERITANCES_CODE_STATUS_SUCCESS, content);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                EventPublisher.instance().publish(SDKEventKey.OBTAIN_INHERITANCES_CODE_STATUS_FAIL, "Failed to query the Inheritances status:" + code);
                finish();
            }
        });
    }

    /**
     * Goes through runOnUiThread, which runs at once when already on that thread, so callbacks on
     * any thread can call it. It shows a centered custom toast for the long duration.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(InheritancesActivity.this);
                View view = LayoutInflater.from(InheritancesActivity.this).inflate(R.layout.bbg_activity_inheritances_toast, null);
                TextView textView = view.findViewById(R.id.tx_inheritance_toast);
                textView.setText(message);
                toast.setView(view);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
             }
        });
    }
    @Override
    public Resources getResources() {
        // The same font-scale reset as in the other activities: any scale other than 1 resets the
        // whole configuration to defaults.
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
}
