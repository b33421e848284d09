/*
 * Builds localized dialogs for device binding limits and for a Vietnam identity verification flow,
 * and attaches the verification fragment. Each tips dialog method reads its strings from a context
 * wrapped by LocaleManager, then passes the title, content, button texts and an icon type to
 * showTipsDialog. showTipsDialog packs these into a Bundle and hands it, with the callbacks, to
 * Util.showTipsWithArguments. The two device-limit dialogs also pass a lifecycle listener that
 * tracks a popup-show event with the cached MD5 device id. The verification fragment skips the
 * tips dialog and is added through the Activity's fragment manager.
 */
package com.prinoria.sdk.utils

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import com.prinoria.sdk.R
import com.prinoria.sdk.callback.DialogLifeCycleListener
import com.prinoria.sdk.callback.FragmentResultCallback
import com.prinoria.sdk.callback.GLDialogCallBack
import com.prinoria.sdk.constant.SDKConst
import com.prinoria.sdk.locale.LocaleManager
import com.prinoria.sdk.module.login.ui.VietnamIdVerifyFragment
import com.prinoria.sdk.statistic.EventProperty
import com.prinoria.sdk.utils.spannable.SpannableModel

object DialogUtils {

    /**
     * 创建弹框，公用方法。
     *
     * @param context 上下文
     * @param title 弹框标题
     * @param content 弹框内容 (支持 富文本更新)
     * @param no 左边按钮 (「取消」) 若 为 null 或者 空，则不 显示 该按钮
     * @param yes 右边按钮 (「确定」) 按钮文案
     * @param iconType 弹框图标类型
     */
    private fun showTipsDialog(
        context: Context,
        title: String?,
        content: CharSequence?,
        no: String?,
        yes: String,
        iconType: Int,
        dialogCallBack: GLDialogCallBack,
        dialogLifeCycleListener: DialogLifeCycleListener? = null
    ) {
        // These Bundle keys are the contract with Util.showTipsWithArguments, so renaming one here
        // would need the same change where the dialog reads it.
        val args = Bundle()
        args.putString("title", title)
        // Stored as a CharSequence rather than a String so that the spans built in
        // showTestDeviceBindDialog survive.
        args.putCharSequence("spanContent", content)
        args.putInt("icon", iconType)
        args.putBoolean("prompt", false)

        args.putBoolean("clear", false)
        args.putBoolean("background", false)
        // A null or empty cancel text gives a single-button dialog: "double" is false and no
        // "buttonNoText" key is written.
        if (!no.isNullOrEmpty()) {
            args.putString("buttonNoText", no)
            args.putBoolean("double", true)
        } else {
            args.putBoolean("double", false)
        }
        args.putString("buttonYesText", yes)
        Util.showTipsWithArguments(context, args, dialogCallBack, dialogLifeCycleListener)
    }

    fun showGameDeviceNumReachMaxDialog(context: Context, dialogCallBack: GLDialogCallBack) {
        val localeManager = LocaleManager.getInstance()
        // Strings come from the locale-wrapped context so they follow the SDK language, but the
        // original context is still what shows the dialog.
        val localeCtx = localeManager.wrapContextWithLocale(context)
        val title = localeCtx.getString(R.string.title_system_note_doublecheck_devicemax)
        val content = localeCtx.getString(R.string.description_wrongdevice2_devicemax)
        val positiveText = localeCtx.getString(R.string.button_ok_devicemax)
        // Single button (no cancel text) with icon type 1.
        showTipsDialog(
            context,
            title,
            content,
            null,
            positiveText,
            1,
            dialogCallBack,
            DialogLifeCycleListener { dialogType ->
                if (dialogType == SDKConst.DialogLifeCycleType.CREATE) {
                    // Tracked only for the CREATE lifecycle type; other lifecycle events from the
                    // dialog are ignored.
                    val device_id = DevicesUtils.getInstance().md5DeviceIdForCache
                    EventProperty.obtain("c_unbound_device_popup_show")
                        .add("hg_device_id", device_id)
                        .add("block_reason", "device_limit_exceeded")
                        .track()
                }
            })
    }

    /**
     * 确认绑定测试机弹窗。
     */
    fun showTestDeviceBindConfirmDialog(context: Context, dialogCallBack: GLDialogCallBack) {

        val localeManager = LocaleManager.getInstance()
        val localeCtx = localeManager.wrapContextWithLocale(context)
        val title = localeCtx.getString(R.string.title_system_note_doublecheck)
        val content = localeCtx.getString(R.string.description_deviceconfirm_doublecheck)
        val no = localeCtx.getString(R.string.button_cancel_doublecheck)
        val yes = localeCtx.getString(R.string.button_confirm_doublecheck)

        // Two-button confirm dialog with icon type 2.
        showTipsDialog(context, title, content, no, yes, 2, dialogCallBack)
    }

    /**
     * 绑定测试机弹窗。
     * 展示可绑定设备上限 [bindMaxNum] 的说明
     */
    fun showTestDeviceBindDialog(context: Context, bindMaxNum: String, dialogCallBack: GLDialogCallBack) {

        val localeManager = LocaleManager.getInstance()
        val localeCtx = localeManager.wrapContextWithLocale(context)

        // 文本格式化
        val title = localeCtx.getString(R.string.title_system_note_bind)
        val format = localeCtx.getString(R.string.description_devicebind2_bind)
        // Example: with bindMaxNum "3", every "{variable1}" in the localized format becomes "3".
        val s0 = format.replace("{variable1}", bindMaxNum)
        val s1 = localeCtx.getString(R.string.description_deviceguide_bind)
        val s2 = localeCtx.getString(R.string.description_devicenotice_bind)
        // The three localized paragraphs are joined with blank lines between them.
        val content = "$s0\n\n$s1\n\n$s2"
        val text0 = localeCtx.getString(R.string.description_deviceguide_bind_highlighted1)
        val text1 = localeCtx.getString(R.string.description_deviceguide_bind_highlighted2)
        // The color is looked up by resource name through ResourceUtils, using the original
        // context.
        val color = ResourceUtils.getInstance().getColor(context, "gf_sdk_protocol_high_light_text_color")
        val list = ArrayList<SpannableModel>()
        // Both highlighted phrases use the same color and null as the third argument, and the list
        // goes to SpannableUtils.buildSpannableString together with the full content.
        list.add(SpannableModel(text0, color, null))
        list.add(SpannableModel(text1, color, null))
        val spanContent = SpannableUtils.buildSpannableString(content, list)
        val no = localeCtx.getString(R.string.button_no_bind)
        val yes = localeCtx.getString(R.string.button_yes_bind)
        // Two-button dialog with icon type 0 and spanned content.
        showTipsDialog(context, title, spanContent, no, yes, 0, dialogCallBack)
    }

    fun showTestDeviceNumReachMaxDialog(context: Context, dialogCallBack: GLDialogCallBack) {

        val localeManager = LocaleManager.getInstance()
        val localeCtx = localeManager.wrapContextWithLocale(context)
        val title = localeCtx.getString(R.string.title_system_note_wrongdevice)
        val content = localeCtx.getString(R.string.description_wrongdevice1_wrongdevice)
        val yes = localeCtx.getString(R.string.button_ok_doublecheck_wrongdevice)
        // Same shape as showGameDeviceNumReachMaxDialog, but with different strings and
        // "unbound_device" as the tracked block reason.
        showTipsDialog(
            context,
            title,
            content,
            null,
            yes,
            1,
            dialogCallBack,
            DialogLifeCycleListener { dialogType ->
                if (dialogType == SDKConst.DialogLifeCycleType.CREATE) {
                    val device_id = DevicesUtils.getInstance().md5DeviceIdForCache
                    EventProperty.obtain("c_unbound_device_popup_show")
                        .add("hg_device_id", device_id)
                        .add("block_reason", "unbound_device")
                        .track()
                }
            })
    }


    /**
     * 显示越南实名认证窗口
     */
    fun showVietnamIdVerifyFragment(
        context: Context,
        canSkip: Boolean,
        dialogCallBack: FragmentResultCallback
    ) {
        // A context that is not an Activity returns at once, so the fragment is never shown and
        // dialogCallBack is never called.
        val activity = context as? Activity ?: return
        val fragment = VietnamIdVerifyFragment()
        val args = Bundle()
        // The fragment reads "canSkip" from its arguments, so these must be set before the
        // transaction adds it.
        args.putBoolean("canSkip", canSkip)
        fragment.arguments = args
        // The result callback is attached before the fragment is added, so it is in place when the
        // fragment starts.
        fragment.setFragmentResultCallback(dialogCallBack)
        val transaction = activity.fragmentManager.beginTransaction()
        // The platform android.app.Fragment manager is used, and the tag lets the fragment be
        // found again by name.
        transaction.add(fragment as Fragment, "vietnam_identity_verification")
        // commitAllowingStateLoss lets the add go through even after the Activity saved its state,
        // though the add may then be lost if that state is restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 显示越南实名认证，退出基础弹窗。
     */
    fun showVietnamIdVerifyQuitFragment(context: Context, dialogCallBack: GLDialogCallBack) {

        val localeManager = LocaleManager.getInstance()
        val localeCtx = localeManager.wrapContextWithLocale(context)
        val title = localeCtx.getString(R.string.realNameAuthRetain_title)
        val content = localeCtx.getString(R.string.realNameAuthRetain_text)
        val no = localeCtx.getString(R.string.realNameAuthRetain_button_cancel)
        val yes = localeCtx.getString(R.string.realNameAuthRetain_button_ok)


        // Quit dialog for the verification flow: two buttons with icon type 2.
        showTipsDialog(
            context,
            title,
            content,
            no,
            yes,
            2,
            dialogCallBack
        )
    }

    /**
     * 显示越南实名认证，跳过提示基础弹窗。
     */
    fun showVietnamIdVerifySkipFragment(context: Context, dialogCallBack: GLDialogCallBack) {

        val localeManager = LocaleManager.getInstance()
        val localeCtx = localeManager.wrapContextWithLocale(context)
        val title = localeCtx.getString(R.string.realNameAuthPass_title)
        val content = localeCtx.getString(R.string.realNameAuthPass_text)
        val no = localeCtx.getString(R.string.realNameAuthPass_button_cancel)
        val yes = localeCtx.getString(R.string.realNameAuthPass_button_pass)

        // Skip dialog for the verification flow, with the same two-button layout and icon type 2.
        showTipsDialog(
            context, title, content, no, yes, 2,
            dialogCallBack
        )
    }

}
