/*
 * Resolves resource ids for the splash protocol views once per process. initIfNot stores the
 * application's Resources and package name, then builds one ID, Style and Draw holder whose public
 * int fields callers read. Style and Draw look their values up by name when constructed, while ID
 * holds values assigned directly. The three static holders stay null until initIfNot runs with a
 * non-null context.
 */
package com.u8.sdk.common;

import android.content.Context;
import android.content.res.Resources;

public class Res {

    /**
     * Once set, every later initIfNot call is a no-op, even if it passes a different context.
     */
    private static boolean m_isInited = false;
    private static Resources m_res ;
    private static String m_pkgName;

    public static ID id;
    public static Style style;
    public static Draw draw;

    public static void initIfNot(Context ctx) {
        if (m_isInited) return;
        // A null context returns before the flag is set, so a later call with a real context can
        // still initialize.
        if (ctx == null) return;

        m_isInited = true;
        m_res = ctx.getResources();
        m_pkgName = ctx.getPackageName();

        // These constructions must follow the two assignments above, because the Style and Draw
        // field initializers read m_res and m_pkgName and would hit a null m_res if built first.
        id = new ID();
        style = new Style();
        draw = new Draw();
    }

    /**
     * Its values are not resolved through m_res, so they do not depend on the stored Resources.
     */
    public static class ID {

        private static final String TYPE = "id";

        public int HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL = android.R.attr.theme;
        public int HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM = android.R.attr.label;
        public int HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CANCEL = 33619968;

        public int HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CONFIRM = 33619969;

        public int HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_NOTICE = android.R.id.background;
        public int HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_TITLE = android.R.id.checkbox;

        public int HG_USER_PROTOCOL_AGREEMENT_VIEW_WEB_VIEW = 50528256;

        public int HG_USER_PROTOCOL_AGREEMENT_VIEW_BUTTON_CLOSE = 50397184;
        public int HG_USER_PROTOCOL_NOTICE_VIEW_BG_LAYOUT = 67174400;
    }


    public static class Style {
        private static final String TYPE = "style";
    
        /**
         * getIdentifier returns 0 when no resource of that name and type exists in the package, so
         * a missing style shows up as 0 rather than as an exception.
         */
        public int CUSTOM_DIALOG = m_res.getIdentifier(
                "U8SplashProtocolCustomDialog", TYPE, m_pkgName);

        public int CUSTOM_DIALOG_BACKGROUND = m_res.getIdentifier(
                "U8SplashProtocolCustomDialogBackGround", TYPE, m_pkgName);
        
    }

    public static class Draw {
        private static final String TYPE = "drawable";

        public int U8_SPLASH_PROTOCOL_BTN_CLOSE = m_res.getIdentifier(
                "u8_splash_protocol_btn_close", TYPE, m_pkgName);

        public int U8_SPLASH_PROTOCOL_BTN_RETURN = m_res.getIdentifier(
                "u8_splash_protocol_btn_return", TYPE, m_pkgName);

        public int U8_SPLASH_PROTOCOL_IMG_NET_WORK_ERROR = m_res.getIdentifier(
                "u8_splash_protocol_img_net_work_error", TYPE, m_pkgName);

    }
}
