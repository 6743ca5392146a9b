/*
 * One screen serves every teen-mode step, chosen by the int type extra. Types below 5 hide the
 * password box and show a reminder, while 5 and up use the password box. Opening takes two
 * entries: the first is held in AdolescentModeManager until the second matches it. Closing and
 * going on after a reminder both check the password in "adolescent_mode_preferences", which only a
 * confirmed opening writes.
 */
package qsbk.app.adolescent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.R;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.ToastUtil;

import static qsbk.app.adolescent.AdolescentModeActionsKt.ACTION_ADOLESCENT_MODE_CLOSE;
import static qsbk.app.adolescent.AdolescentModeActionsKt.ACTION_ADOLESCENT_MODE_OPEN;

/**
 * Teen mode's screen: the remind screens (1 opened, 2 time used up, 3 night hours, 4 forbidden),
 * whose body {@link AdolescentModeRemindContentObserver} fills, and the password screens that turn
 * teen mode on (the password set and confirmed), off, or let the user go on after a reminder.
 */
@Route(path = ARouterConstants.Path.User.ADOLESCENT)
public class AdolescentModeRemindActivity extends BaseActivity {

    public static final String EXTRA_ACTION_TYPE = "type";

    /**
     * Read from the intent in initView with a default of 1, so a launch without the extra shows
     * the opened reminder.
     */
    public int mActionType;
    private EditText mPasswordView;
    private TextView mPasswordTitle;

    public static void launch(Context context, int actionType) {
        Intent intent = new Intent(context, AdolescentModeRemindActivity.class);
        intent.putExtra(EXTRA_ACTION_TYPE, actionType);
        // Android requires a new task flag when an activity is started from a context that is not
        // an Activity, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("adolescent_mode_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adolescent_mode_remind_activity;
    }

    @Override
    protected void initView() {
        setUp();
        mActionType = getIntent().getIntExtra(EXTRA_ACTION_TYPE, 1);
        mPasswordView = findViewById(R.id.et_adolescent_password);
        mPasswordTitle = findViewById(R.id.tv_adolescent_password_title);
    }

    @Override
    protected void initData() {
        // Types 1 to 4 are reminders. Every value from 5 up takes the password branch, and in
        // onPasswordEntered any type other than 5 or 6 acts as "go on after a reminder".
        if (mActionType < ACTION_ADOLESCENT_MODE_OPEN) {
            findViewById(R.id.ll_adolescent_password).setVisibility(View.GONE);
            if (mActionType == 2) {
                // today's time is used up: the next start today opens this screen again
                preferences(this).edit().putLong(AdolescentModeManager.KEY_ADOLESCENT_TODAY_LIMIT, System.currentTimeMillis())
                        .putLong(AdolescentModeManager.KEY_ADOLESCENT_LEFT_TIME, -1).apply();
            }
            // The reminder body follows whether teen mode is active, and is updated only while
            // this screen is started.
            AdolescentModeManager.INSTANCE.isAdolescentActiveLiveData().observe(this, new AdolescentModeRemindContentObserver(this));
            return;
        }
        // Clearing the first entry each time the screen opens means a new opening starts at the
        // first step, even if an earlier one was left halfway.
        AdolescentModeManager.INSTANCE.setFirstAdolescentPassword("");
        mPasswordTitle.setText(mActionType == ACTION_ADOLESCENT_MODE_OPEN ? "设置密码" : "输入密码");
        findViewById(R.id.tv_adolescent_password_confirm).setOnClickListener(v -> onPasswordEntered(mPasswordView.getText().toString()));
    }

    private void onPasswordEntered(String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.Short("请输入密码");
            return;
        }
        // The field is emptied after each entry, so the confirm step starts blank.
        mPasswordView.setText("");
        if (mActionType == ACTION_ADOLESCENT_MODE_OPEN) {
            String first = AdolescentModeManager.INSTANCE.getFirstAdolescentPassword();
            // For example, entering "1234" and then "1234" stores the password and opens teen
            // mode. Entering "1234" and then "5678" clears the first entry and goes back to the
            // set step.
            if (TextUtils.isEmpty(first)) {
                AdolescentModeManager.INSTANCE.setFirstAdolescentPassword(password);
                mPasswordTitle.setText("确认密码");
            } else if (first.equals(password)) {
                preferences(this).edit().putString(AdolescentModeManager.KEY_ADOLESCENT_PASSWORD, password).apply();
                AdolescentModeManager.saveAdolescentMode(true);
                ToastUtil.Short("青少年模式已开启");
                finish();
            } else {
                AdolescentModeManager.INSTANCE.setFirstAdolescentPassword("");
                mPasswordTitle.setText("设置密码");
                ToastUtil.Short("两次密码不一致");
            }
            return;
        }
        // If no password was ever stored, getString returns null and every entry is refused.
        if (!password.equals(preferences(this).getString(AdolescentModeManager.KEY_ADOLESCENT_PASSWORD, null))) {
            ToastUtil.Short("密码错误");
            return;
        }
        if (mActionType == ACTION_ADOLESCENT_MODE_CLOSE) {
            AdolescentModeManager.saveAdolescentMode(false);
        } else {
            // past a reminder: the day's time starts again, and the reminders under this screen close
            preferences(this).edit().remove(AdolescentModeManager.KEY_ADOLESCENT_TODAY_LIMIT).apply();
            AdolescentModeManager.INSTANCE.addAdolescentTime();
            // CLEAR_TOP together with SINGLE_TOP returns to the existing home screen and closes
            // the screens above it, instead of stacking a new home screen.
            ARouter.getInstance().build(ARouterConstants.Path.Home.TAB)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).navigation(this);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // the time-up and night reminders are left only through the password
        if (mActionType != 2 && mActionType != 3) {
            // Back works for reminder types 1 and 4 and for every password screen.
            super.onBackPressed();
        }
    }
}
