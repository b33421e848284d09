/*
 * Builds a welcome banner in code: a cover LinearLayout with an enter animation holds a
 * RelativeLayout with a drawable background, which holds one centered TextView of at most two
 * lines. The text comes from a localized template. Its {variable1} slot takes the user name, and
 * when the current language has a game name its {variable2} slot takes that name; the user name is
 * then colored with a ForegroundColorSpan. A posted task later checks whether the text wrapped
 * and, if so, shortens long names and rebuilds the text and span.
 */
package com.prinoria.sdk.base.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoria.sdk.R;
import com.prinoria.sdk.constant.SDKConfig;
import com.prinoria.sdk.locale.LocaleManager;
import com.prinoria.sdk.utils.AnimationManager;
import com.prinoria.sdk.utils.ResourceUtils;
import com.prinoria.sdk.utils.Util;

public class WelcomeLayoutView extends RelativeLayout {
    /**
     * Set in initView to minus one hundredth of Util.getWidth(context, 1), truncated; a width of
     * 1080 gives -10.
     */
    private int dp = 0;

    /**
     * With an empty name the highlight span is never set, since both span paths require a
     * non-empty name.
     */
    public WelcomeLayoutView(Context context) {
        super(context);
        String userName = "";
        initView(context, userName);
    }

    public WelcomeLayoutView(Context context, String userName) {
        super(context);
        initView(context, userName);
    }


    private void initView(final Context context, String userName) {
        final String finalTitle = userName;
        LinearLayout rl_cover = new LinearLayout(context);
        rl_cover.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.getWidth(context, 1),
                Util.getHeight(context, 1));
        rl_cover.setLayoutParams(lp);
        rl_cover.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(300));

        final RelativeLayout rl_content = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both margins scale with Util.getHeight: a height of 720 gives 72 pixels on each side and
        // 31 on top (31.68 truncated).
        int marginHorizontal = (int) (Util.getHeight(context, 1) * 0.1);
        int marginTop = (int) (Util.getHeight(context, 1) * 0.044);
        int marginBottom = 0;
        rlp.setMargins(marginHorizontal, marginTop, marginHorizontal, marginBottom);
        rl_content.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_welcome_view"));
        rl_content.setLayoutParams(rlp);

        final TextView tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setId(100);
        // Util.sp2Pixel converts once and the size is passed as raw pixels, so the TextView
        // applies no further scaling.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.sp2Pixel(context, 10.66f));
        tvTitle.setTextColor(ResourceUtils.getInstance().getColor(context, "gf_sdk_marquee_text_color"));
        tvTitle.setMaxLines(2);
        final String temp;
        final String title_temp;

        String curLanguage = LocaleManager.getInstance().getCurLanguage();
        String gameName = SDKConfig.sGameName.get(curLanguage);

        if (!TextUtils.isEmpty(gameName)) {
            temp = gameName;
            title_temp =
                    LocaleManager.getString(context, R.string.loginSuccess_text_welcomeTip);
            // From here userName holds the whole welcome text, while finalTitle keeps the raw name
            // for the span length.
            userName = title_temp.replace("{variable1}", userName)
                    .replace("{variable2}", temp);
        } else {
            temp = "";
            title_temp =
                    LocaleManager.getString(context, R.string.loginSuccess_text_welcomeTip_2);
            userName = title_temp.replace("{variable1}", userName);
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder(userName);
        if (!TextUtils.isEmpty(finalTitle) && !TextUtils.isEmpty(userName)) {
            int placeholder = title_temp.indexOf("{variable1}");
            if (placeholder != -1) {
                // The span starts at the length of the text before {variable1} after substitution:
                // for "Hi {variable2}, {variable1}!" and game "Go", the 16-character prefix
                // becomes "Hi Go, ", so the name starts at 7. Without a game name nothing before
                // it was replaced, so the raw index is used.
                int indexOf = TextUtils.isEmpty(gameName) ? placeholder
                        : title_temp.substring(0, placeholder).replace("{variable2}", temp).length();
                spannable.setSpan(new ForegroundColorSpan(ResourceUtils.getInstance().getColor(context, "gf_sdk_marquee_high_light_text_color")),
                        indexOf, indexOf + finalTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvTitle.setText(spannable);
        tvTitle.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        final RelativeLayout.LayoutParams rlpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int marginTV = Util.calPxByScreenWidth(context, 25);
        int marginTVH = Util.calPxByScreenWidth(context, 54);
        rlpTitle.setMargins(marginTVH, marginTV, marginTVH, marginTV);
        rl_content.addView(tvTitle, rlpTitle);
        rl_cover.addView(rl_content);

        dp = -(int) (Util.getWidth(context, 1) * 0.01);
        addView(rl_cover);
        // If the welcome text wraps, shorten a long user name and re-apply the highlight
        tvTitle.post(new Runnable() {
            @Override
            public void run() {
                if (tvTitle.getLineCount() >= 2) {
                    String userName = finalTitle;
                    // A 25-character name becomes its first 17 characters plus "...", 20 in all;
                    // names of 20 or fewer are kept, so the text is rebuilt unchanged.
                    if (finalTitle.length() > 20)
                        userName = finalTitle.substring(0, 17) + "...";
                    dp = -(int) (Util.getWidth(context, 1) * 0.01);
                    String welcomeText = title_temp.replace("{variable1}", userName)
                            .replace("{variable2}", temp);
                    SpannableStringBuilder spannable = new SpannableStringBuilder(welcomeText);
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(welcomeText)) {
                        int placeholder = title_temp.indexOf("{variable1}");
                        // The same prefix formula fits both branches because welcomeText also
                        // replaced {variable2}; without a game name temp is empty.
                        int indexOf = placeholder == -1 ? -1
                                : title_temp.substring(0, placeholder).replace("{variable2}", temp).length();
                        // If the template has no name slot, no span is set, so the text shows
                        // without a highlight.
                        if (indexOf != -1)
                            spannable.setSpan(new ForegroundColorSpan(ResourceUtils.getInstance().getColor(context, "gf_sdk_marquee_high_light_text_color")),
                                    indexOf, indexOf + userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tvTitle.setText(spannable);
                    tvTitle.setVisibility(VISIBLE);
                    tvTitle.setLayoutParams(rlpTitle);
                }
            }
        });

    }

}
