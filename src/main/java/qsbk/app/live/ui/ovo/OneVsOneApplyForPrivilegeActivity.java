/*
 * Shows a non-cancelable alert dialog about applying for video-chat privilege, then closes this
 * otherwise empty, transparent activity once the dialog is dismissed. The text comes from the
 * "content" intent extra, or, when that is empty, from the server's one-vs-one config, and the
 * activity finishes at once if that config has no text. A pair of "$" markers in the text turns
 * the part between them into a colored, underlined link that routes to the redirect path, passing
 * the current user. Back is ignored from the moment the dialog is shown, so dismissal is the
 * normal way out.
 */
package qsbk.app.live.ui.ovo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.OneVsOneConfig;

@Route(path = ARouterConstants.Path.OneVsOne.APPLY_FOR_PRIVILEGE)
public class OneVsOneApplyForPrivilegeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is cleared so that only the dialog shows over the previous screen.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_empty_activity;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Both values stay null when there is no intent; the empty content then takes the network
        // branch.
        String content=null;
        String redirectUrl=null;
        Intent intent = getIntent();
        if(intent!=null){
            content = intent.getStringExtra("content");
            redirectUrl=intent.getStringExtra("path");
        }
        if(TextUtils.isEmpty(content)){
            NetRequest.getInstance().get("https://api.host.example/v1/onematch/anchor/prepare4date", new Callback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // The config is read from the "data1v1" field of the response; the dialog is
                    // shown only when the permission text is present.
                    OneVsOneConfig config = BaseResponseExKt.getResponse(response,"data1v1",new TypeToken<OneVsOneConfig>(){});
                    if (config != null && config.permission_req != null && config.permission_req.txt != null) {
                        showApplyForOneVsOnePrivilegeDialog(config.permission_req.txt, config.permission_req.rdt_url);
                    } else {
                        finish();
                    }
                }
            });
        }else{
            showApplyForOneVsOnePrivilegeDialog(content,redirectUrl);
        }
    }

    /**
     * Set just before the dialog is shown and never cleared, so back presses are ignored from then
     * until the activity finishes.
     */
    private boolean dialogShown;

    /**
     * Once the dialog is shown, back is swallowed, so the activity ends only through the dialog's dismissal.
     */
    @Override
    public void onBackPressed() {
        if (!dialogShown) {
            finish();
        }
    }

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the one triggered by dismissing the dialog, so each exit
        // plays the scale-out animation.
        overridePendingTransition(R.anim.still_when_down, R.anim.anim_scale_out);
    }

    public void showApplyForOneVsOnePrivilegeDialog(String content,String redirectUrl) {
        SimpleDialog dialog = new SimpleDialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .title("申请视频聊天")
                .message(content)
                .positiveAction(AppUtils.getString(R.string.family_create_i_know))
                .negativeAction(null)
                .cancelable(false);
        // The markers are stripped and the link span is placed on the stripped text. For
        // "ab$cd$ef", firstIndex is 2, lastIndex is 5, and two markers make it 5-(2-1)=4, so the
        // span [2,4) covers "cd" in "abcdef". With a single "$", the first and last indexes are
        // equal and the span is empty.
        if (content.contains("$")) {
            int firstIndex = content.indexOf("$");
            int lastIndex = content.lastIndexOf("$");
            String stripped = content.replace("$","");
            lastIndex -= content.length() - stripped.length() - 1;
            content=stripped;
            SpannableStringBuilder spuBuilder = new SpannableStringBuilder(content);
            spuBuilder.setSpan(new ForegroundColorSpan( Color.parseColor("#32C5FF")), firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spuBuilder.setSpan(new UnderlineSpan(), firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spuBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    ARouter.getInstance()
                            .build(redirectUrl)
                            .withSerializable("data", AppUtils.getInstance().getUserInfoProvider().getUser())
                            .navigation();
                }
            }, firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The builder's message(content) set the raw text with the markers still in it, so the
            // message view is overwritten here with the spanned text.
            TextView textView=dialog.getContent().findViewById(R.id.message);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(spuBuilder);
            // Clears the tap highlight that the text view would otherwise paint behind the link.
            textView.setHighlightColor(Color.TRANSPARENT);
            // Without a link movement method, the text view never dispatches taps to the
            // ClickableSpan.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        // Every dismissal ends the activity, whether it comes from the positive button or
        // elsewhere.
        dialog.setOnDismissListener(dialog1 -> {
            finish();
        });
        dialogShown = true;
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
    }
}
