/*
 * Builds and runs a real-name verification dialog with name, birth date, phone and SMS code
 * fields, a verify button, cancel and an optional skip link. All views are created in code; each
 * field's text-change hook restyles the verify button, and the birth field opens a date-picker
 * popup sized from screen positions recorded by two layout listeners. Sending a code starts a
 * 60-second countdown that blocks resending, and verify checks the fields in order before calling
 * the authenticate API. Results go to the FragmentResultCallback: 0 after verification or skip
 * succeeds, 1 after the user confirms quitting. The default Locale is saved on attach and restored
 * on destroy because the date picker switches it.
 */
package com.prinoria.sdk.module.login.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import com.prinoria.sdk.R
import com.prinoria.sdk.base.http.NewApi
import com.prinoria.sdk.base.http.NewApiListener
import com.prinoria.sdk.base.ui.BaseFragment
import com.prinoria.sdk.callback.FragmentResultCallback
import com.prinoria.sdk.constant.SDKConst
import com.prinoria.sdk.locale.ResourceHelper
import com.prinoria.sdk.locale.SDKLocale
import com.prinoria.sdk.utils.DateUtils
import com.prinoria.sdk.utils.DialogUtils
import com.prinoria.sdk.utils.Util
import com.prinoria.sdk.utils.ui.NewUI
import com.prinoria.sdk.utils.ui.PopWindowUtils
import com.prinoria.sdk.utils.ui.WidgetUtils

import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

class VietnamIdVerifyFragment : BaseFragment() {
    private companion object {
        /**
         * The countdown is 60 ticks of 1000 ms, so the timer runs for 60000 ms and updates the
         * send label about once per second.
         */
        const val COUNT_DOWN_TIME_INTERVAL = 1000L
        const val COUNT_DOWN_TIME_MAX_LIMIT = 60

        const val NAME_MAX_LENGTH = 100
        /**
         * isPhoneNumberValid rejects trimmed lengths above a literal 20, the same value as this
         * limit.
         */
        const val PHONE_MAX_LENGTH = 20
        /**
         * The 6 here matches the exact code length that updateVerifyButtonStyleRealTime and
         * verify() expect, though both use a literal 6 rather than this constant.
         */
        const val VERIFY_CODE_MAX_LENGTH = 6
    }

    /**
     * Captured in onAttach before createDateOfBrithView replaces the process-wide default, and put
     * back in onDestroy.
     */
    private var defaultLocale: Locale? = null

    private lateinit var etName: EditText
    private lateinit var etBirth: EditText
    private lateinit var etPhone: EditText
    private lateinit var etAuthCode: EditText
    private lateinit var etBirthRightArrow: ImageView
    private lateinit var etAuthCodeRightTv: TextView
    private lateinit var verityButton: TextView
    private lateinit var datePicker: DatePicker

    private lateinit var dialogViewMask: FrameLayout

    internal var mCallback: FragmentResultCallback? = null

    /**
     * Set only by onDatePickerConfirmClick, which reuses the same Calendar on later confirms;
     * verify() treats null as no birth date chosen.
     */
    private var birthDay: Calendar? = null

    /**
     * Non-null while a countdown runs; the send label's click handler checks it to block
     * resending, and onFinish and onDestroy clear it.
     */
    private var mCountdownTimer: CountDownTimer? = null

    /**
     * Pixel sizes computed once in onAttach, so the build methods called from onCreateView can
     * read them.
     */
    private var itemHeight = 0
    private var dialogWidth = 0
    private var dialogHeight = 0
    private var dp56 = 0
    private var dp28 = 0
    private var dp12 = 0
    private var dp16 = 0

    /**
     * Written by the two layout listeners after the first layout pass and read by
     * createDateOfBrithView; all three stay 0 until that pass has run.
     */
    internal var bodyViewHeight = 0
    internal var bodyViewY = 0
    internal var etBirthDialogPaddingTop = 0

    /**
     * Reassigned each time the picker opens; handlerDialogDismiss checks isShowing to decide
     * whether Back only closes it.
     */
    private var dateOfBrithPopWindow: PopupWindow? = null
    private var canSkip = false

    override fun getLogTag(): String {
        return "VietnamIdVerify"
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        defaultLocale = Locale.getDefault()

        // getBoolean yields false for a missing key and the elvis covers absent arguments, so
        // skipping is off unless the caller passes true.
        canSkip = arguments?.getBoolean("canSkip") ?: false
        log("canSkip:$canSkip")

        dp56 = dp(56f)
        dp28 = dp(28f)
        dp12 = dp(12f)
        dp16 = dp(16f)

        dialogWidth = dp(790f)
        itemHeight = dp(90f)

        dialogHeight = dp(812f)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // The mask covers the whole root and starts invisible; showDateOfBrithDialog makes it
        // visible while the date popup is open.
        dialogViewMask = FrameLayout(mContext)
        dialogViewMask.also { vm ->
            vm.visibility = View.INVISIBLE
            vm.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg)
            vm.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).also { lp ->
                lp.addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            // Swallow clicks so they don't reach the dialog underneath
            vm.setOnClickListener { }
        }

        val dialog = buildForegroundDialog()

        initContentView(mContext, dialog)

        // The dialog goes in first and the mask second, so the mask lies above the dialog in
        // z-order.
        return WidgetUtils.createDialogRootView(mContext).also { v ->
            v.addView(dialog)
            v.addView(dialogViewMask)
        }
    }

    /**
     * Returning true consumes Back; the fragment closes only through the quit confirmation or
     * after a successful verify or skip.
     */
    protected override fun onBackPressed(): Boolean {
        handlerDialogDismiss()
        return true
    }

    /**
     * If the date popup is open, Back only closes it; otherwise Back asks for quit confirmation.
     */
    private fun handlerDialogDismiss() {
        if (dateOfBrithPopWindow != null && dateOfBrithPopWindow!!.isShowing) {
            if (dateOfBrithPopWindow != null) {
                dateOfBrithPopWindow?.dismiss()
            }
            return
        }

        quitVerify("onBackPressed")
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelled so onTick and onFinish no longer touch the send label once the fragment is
        // destroyed.
        if (null != mCountdownTimer) {
            mCountdownTimer!!.cancel()
        }
        mCountdownTimer = null

        if (defaultLocale != null) {
            Locale.setDefault(defaultLocale!!)
        }
    }

    fun setFragmentResultCallback(callback: FragmentResultCallback?) {
        mCallback = callback
    }

    private fun buildForegroundDialog(): LinearLayout {
        return WidgetUtils.createDialogView(mContext, dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun initContentView(context: Context, dialog: LinearLayout) {
        val title = getLocaleString(R.string.realNameAuth_title)
        WidgetUtils.createSimpleTopBar(context, title, 1).also { v ->
            v.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(155f))
            dialog.addView(v)
        }

        val bodyView = LinearLayout(context)
        bodyView.also { v ->
            v.orientation = LinearLayout.VERTICAL
            v.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
            v.setBackgroundResource(getDrawableId("gf_sdk_content_bg"))
            v.setPadding(dp56, dp12, dp56, dp12)
            // The listener records this body's height and screen Y after first layout, and the
            // date popup's height depends on them.
            v.viewTreeObserver.addOnGlobalLayoutListener(VietnamIdVerifyBodyLayoutListener(v, this))
        }

        // Order matters: buildButtons calls updateVerifyButtonStyleRealTime, which reads all four
        // edit fields, so they must be assigned before that call.
        buildNameItem(context, bodyView)
        buildBirthItem(context, bodyView)
        buildPhoneItem(context, bodyView)
        buildAuthCodeItem(context, bodyView)
        buildButtons(context, bodyView)

        dialog.addView(bodyView)
    }

    private fun buildNameItem(
        context: Context,
        bodyView: LinearLayout
    ) {
        val hint = getLocaleString(R.string.realNameAuth_hint_name)
        val padding = dp56 + dp28 + dp28
        // Every text change re-evaluates the verify button style; all four fields carry the same
        // hook.
        val name = WidgetUtils.createEditView(
            context,
            hint,
            InputType.TYPE_CLASS_TEXT,
            NAME_MAX_LENGTH,
            0,
            padding
        ) { _, _, _, _ ->
            updateVerifyButtonStyleRealTime()
        }.also { v ->
            v.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight).also { lp ->
                lp.setMargins(0, dp12, 0, dp12)
            }
        }
        etName = name

        // The field is added to the body only through the returned frame; when the call returns
        // null, nothing is added for this item.
        val nameFrame = with(WidgetUtils) { name.addRightCleanIcon() }
        if (nameFrame != null) {
            bodyView.addView(nameFrame)
        }
    }

    private fun buildBirthItem(
        context: Context,
        bodyView: LinearLayout
    ) {
        val hint = getLocaleString(R.string.realNameAuth_hint_birthDate)

        // TYPE_NULL means no text input method edits this field; its text comes only from the date
        // picker's confirm button.
        val birth =
            WidgetUtils.createEditView(
                context,
                hint,
                InputType.TYPE_NULL,
                0,
                0,
                0
            ) { _, _, _, _ ->
                updateVerifyButtonStyleRealTime()
            }

        birth.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight).also { lp ->
            lp.setMargins(0, dp12, 0, dp12)
        }

        // Returning true for every event consumes all touches, so the EditText never handles them
        // itself; on finger lift it takes focus, closes any open keyboard and opens the picker.
        birth.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                v.requestFocus()
                val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

                imm?.hideSoftInputFromWindow(v.windowToken, 0)

                showDateOfBrithDialog(context, v)
            }
            true
        }

        // Records this field's bottom edge, which becomes the upper boundary used for the popup
        // height.
        birth.viewTreeObserver.addOnGlobalLayoutListener(
            VietnamIdVerifyBirthLayoutListener(birth, this)
        )

        etBirth = birth

        etBirthRightArrow = ImageView(context)
        // The arrow sits dp28 in from the right edge, centred vertically; its drawable flips
        // between down and up as the popup opens and closes.
        etBirthRightArrow.also {v ->
            v.layoutParams = RelativeLayout.LayoutParams(dp56, dp56).also { lp ->
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                lp.addRule(RelativeLayout.CENTER_VERTICAL)
                lp.setMargins(0, 0, dp28, 0)
            }
        }
        // Start with the closed-state (down) icon.
        updateEtBirthRightArrowStyle(true)

        val birthFrame = with(WidgetUtils) { etBirth.combinationViews(arrayOf(etBirthRightArrow)) }
        if (birthFrame != null) {
            bodyView.addView(birthFrame)
        }
    }

    private fun buildPhoneItem(
        context: Context,
        bodyView: LinearLayout
    ) {
        val hint = getLocaleString(R.string.realNameAuth_hint_phoneNum)
        val padding = dp56 + dp28 + dp28
        val phone = WidgetUtils.createEditView(
            context,
            hint,
            InputType.TYPE_CLASS_NUMBER,
            PHONE_MAX_LENGTH,
            padding,
            0
        ) { _, _, _, _ ->
            updateVerifyButtonStyleRealTime()
        }.also { v ->
            v.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight).also { lp ->
                lp.setMargins(0, dp12, 0, dp12)
            }
        }
        etPhone = phone

        // The "+84" prefix is only shown inside the field's frame; it is not part of the phone
        // string sent to the API.
        val phoneCountTipRightTv =
            WidgetUtils.createTextView(context, "+84", false, "gf_sdk_count_down_text_color", 14f, "", 0, 0, 0, 0, null).also { v ->
                v.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).also { lp ->
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    lp.addRule(RelativeLayout.CENTER_VERTICAL)
                    lp.setMargins(dp28, 0, 0, 0)
                }
            }

        val phoneFrame = with(WidgetUtils) { etPhone.addRightCleanIcon() }
        if (phoneFrame != null) {
            phoneFrame.addView(phoneCountTipRightTv)
            bodyView.addView(phoneFrame)
        }
    }

    private fun buildAuthCodeItem(
        context: Context,
        bodyView: LinearLayout
    ) {
        val hint = getLocaleString(R.string.realNameAuth_hint_verifyCode)
        // The dp(176f) value matches the width of rightFrame below, which is aligned to the right
        // edge of the same frame.
        etAuthCode = WidgetUtils.createEditView(
            context,
            hint,
            InputType.TYPE_CLASS_NUMBER,
            VERIFY_CODE_MAX_LENGTH,
            0,
            dp(176f)
        ) { _, _, _, _ ->
            updateVerifyButtonStyleRealTime()
        }.also { v ->
            v.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight).also { lp ->
                lp.setMargins(0, dp12, 0, dp12)
            }
        }

        val etAuthCodeRightTvContent = getLocaleString(R.string.realNameAuth_button_send)
        // A click sends a code only when no countdown is running; during the countdown this label
        // shows the remaining seconds, and after onFinish it shows the resend text and works
        // again.
        etAuthCodeRightTv = WidgetUtils.createTextView(
            context, etAuthCodeRightTvContent,
            false,
            "gf_sdk_count_down_text_color",
            14f,
            "",
            0,
            0,
            0,
            0
        ) { if (mCountdownTimer == null) sendVerifyCode() }

        // Holds a 2 by 36 dp vertical divider and then the send label, which takes the rest of the
        // frame's 176 dp width.
        val rightFrame =
            LinearLayout(context).also { v ->
                v.orientation = LinearLayout.HORIZONTAL
                val line = View(context)
                line.setBackgroundColor(getColorFromResUtils("gf_sdk_divider_color"))
                v.addView(line, LinearLayout.LayoutParams(dp(2f), dp(36f)).also { lp ->
                    lp.gravity = Gravity.CENTER
                })

                v.addView(etAuthCodeRightTv, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).also { lp ->
                    lp.gravity = Gravity.CENTER
                })

                v.layoutParams = RelativeLayout.LayoutParams(dp(176f), RelativeLayout.LayoutParams.WRAP_CONTENT).also { lp ->
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    lp.addRule(RelativeLayout.CENTER_VERTICAL)
                }
            }

        val etAuthCodeFrame = with(WidgetUtils) { etAuthCode.combinationViews(arrayOf(rightFrame)) }
        if (etAuthCodeFrame != null) {
            bodyView.addView(etAuthCodeFrame)
        }
    }

    private fun buildButtons(
        context: Context,
        bodyView: LinearLayout
    ) {
        var contentTV = getLocaleString(R.string.realNameAuth_button_cancel)

        // Cancel goes through the same quit confirmation as Back.
        val cancelTV = WidgetUtils.createTextView(
            context, contentTV,
            false,
            "gf_sdk_button_secondary_text_color",
            14f,
            "",
            dp16,
            dp16,
            dp16,
            dp16
        ) { quitVerify("button click") }.also { v ->
            v.setBackgroundResource(getDrawableId("gf_sdk_assist_button_bg"))
            v.layoutParams = LinearLayout.LayoutParams(0, itemHeight, 1f)
        }

        contentTV = getLocaleString(R.string.realNameAuth_button_auth)
        // A click always runs verify(), even when the button is styled as not ready; verify() runs
        // its own checks.
        verityButton =
            WidgetUtils.createTextView(context, contentTV, false, "gf_sdk_button_secondary_text_color", 14f, "", dp16, dp16, dp16, dp16) { verify() }
                .also { v ->
                    v.layoutParams = LinearLayout.LayoutParams(0, itemHeight, 1f)
                }

        val line = LinearLayout(context).also { v ->
            v.orientation = LinearLayout.HORIZONTAL
            v.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).also { lp ->
                lp.setMargins(0, dp12, 0, dp12)
            }
            v.addView(cancelTV)
            // Puts a 32 dp gap between the two equal-weight buttons.
            v.addView(Space(context), LinearLayout.LayoutParams(dp16 + dp16, LinearLayout.LayoutParams.WRAP_CONTENT))
            v.addView(verityButton)
        }
        bodyView.addView(line)

        // Sets the initial style; it can run here because verityButton is assigned just above and
        // all four fields are built before buildButtons.
        updateVerifyButtonStyleRealTime()

        // With canSkip a smaller skip link goes under the buttons; otherwise a 12 dp spacer takes
        // its place.
        if (canSkip) {
            val skipTV = getLocaleString(R.string.realNameAuth_button_passVerify)
            WidgetUtils.createTextView(context, skipTV, false, "gf_sdk_button_secondary_text_color", 12f, "", 0, 0, 0, 0) { skipVerify() }
                .also { v ->
                    v.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).also { lp ->
                        lp.setMargins(0, dp(4f), 0, dp(29f))
                    }

                    bodyView.addView(v)
                }
        } else {
            Space(context).also { v ->
                v.layoutParams = LinearLayout.LayoutParams(0, dp12)
                bodyView.addView(v)
            }
        }
    }

    private fun onDatePickerConfirmClick() {
        // datePicker is created only in createDateOfBrithView, so this returns early if no picker
        // has been built yet.
        if (!::datePicker.isInitialized) return

        // set() changes only year, month and day, so the reused Calendar keeps the time of day
        // from when it was first created. DatePicker.month and Calendar.MONTH are both 0-based, so
        // the values pass through unchanged.
        if (birthDay == null) {
            birthDay = Calendar.getInstance()
        }

        birthDay?.set(
            datePicker.year,
            datePicker.month,
            datePicker.dayOfMonth
        )

        birthDay?.let {
            // setText fires the field's text-change hook, which restyles the verify button.
            etBirth.setText(DateUtils.formatDate(it.timeInMillis, false))
        }

        dateOfBrithPopWindow?.dismiss()
    }

    private fun createDateOfBrithView(context: Context): LinearLayout {
        // Cancel only closes the popup; birthDay and the field keep their previous values.
        val tvCancel = WidgetUtils.createTextView(
            context, getLocaleString(R.string.realNameAuth_button_birthDateCancel),
            false,
            "gf_sdk_input_primary_text_color",
            14f,
            "",
            dp16 + dp16,
            0,
            dp16 + dp16,
            0
        ) { dateOfBrithPopWindow?.dismiss() }

        val tvOk = WidgetUtils.createTextView(
            context, getLocaleString(R.string.realNameAuth_button_birthDateOK),
            true,
            "gf_sdk_dialog_high_light_text_color",
            14f,
            "",
            dp16 + dp16,
            0,
            dp16 + dp16,
            0
        ) { onDatePickerConfirmClick() }

        val buttonLineHeight = dp(62f)

        // This is the body area below the birth field: the body's height minus the distance from
        // the body's top to the field's bottom. Example: a body 900 px tall at Y 300, with the
        // field's bottom at 600, gives 900 - (600 - 300) = 600 px; the 62 dp button row takes part
        // of it and the picker gets the rest.
        val popWindowHeight = bodyViewHeight - (etBirthDialogPaddingTop - bodyViewY)

        log("popWindowHeight:$popWindowHeight")

        val dateButtonLine =
            LinearLayout(context).also { v ->
                v.setBackgroundColor(Color.WHITE)
                val lineW = LinearLayout.LayoutParams(dialogWidth, buttonLineHeight)
                v.layoutParams = lineW
                v.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

                v.addView(tvCancel)
                v.addView(
                    Space(context),
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                )

                v.addView(tvOk)
            }

        // The process-wide default is switched to the SDK language locale before the DatePicker is
        // constructed, and stays that way until onDestroy restores the saved value.
        var itemLocale: Locale = SDKLocale.getLocaleWithLanguageType()
        Locale.setDefault(itemLocale)
        // Each opening builds a new picker and stores it in the field; it starts on the last
        // confirmed date or, if none, today.
        datePicker = DatePicker(context, null, 0, R.style.SpinnerDatePicker).also { v ->
            v.layoutParams =
                LinearLayout.LayoutParams(dialogWidth, popWindowHeight - buttonLineHeight)
            var defaultDate = Calendar.getInstance()
            if (birthDay != null) {
                defaultDate = birthDay!!
            }
            v.updateDate(
                defaultDate[Calendar.YEAR],
                defaultDate[Calendar.MONTH],
                defaultDate[Calendar.DAY_OF_MONTH]
            )
        }

        val result = LinearLayout(context)
        result.apply {
            orientation = LinearLayout.VERTICAL
            background = NewUI.getRoundDrawable(dp(8f), Color.WHITE)
            addView(dateButtonLine)
            addView(datePicker)
        }

        return result
    }

    /**
     * v is the touched birth field passed in by the touch listener.
     */
    private fun showDateOfBrithDialog(context: Context, v: View?) {
        // The lambda given to show() undoes the two steps below: it hides the mask and restores
        // the down arrow.
        dateOfBrithPopWindow = PopWindowUtils.show(v!!, createDateOfBrithView(context)) {
            dialogViewMask.visibility = View.INVISIBLE
            updateEtBirthRightArrowStyle(true)
        }

        dialogViewMask.visibility = View.VISIBLE
        updateEtBirthRightArrowStyle(false)
    }

    private fun updateEtBirthRightArrowStyle(down: Boolean) {
        val resStr = if (down) "gf_sdk_icon_show_more" else "gf_sdk_show_more_up"
        etBirthRightArrow.setBackgroundResource(getDrawableId(resStr))
    }

    private fun updateVerifyButtonStyleRealTime() {
        // Despite the names, each flag is true when its field has text, and the code flag needs
        // exactly 6 characters. Only the colour and background change; the button stays clickable
        // either way.
        val isNameEmpty = !etName.text.toString().isNullOrEmpty()
        val isBirthEmpty = !etBirth.text.toString().isNullOrEmpty()
        val isPhoneEmpty = !etPhone.text.toString().isNullOrEmpty()
        val isAuthCodeEmpty = etAuthCode.text.toString().length == 6

        // Example: name, date and phone filled with a 5-digit code gives false, so the ban text
        // colour and the dark background are used.
        val enabled = (isNameEmpty && isBirthEmpty) && (isPhoneEmpty && isAuthCodeEmpty)

        verityButton.setTextColor(
            getColorFromResUtils(
                if (enabled) "gf_sdk_button_primary_text_color" else "gf_sdk_button_ban_text_color"
            )
        )
        verityButton.setBackgroundResource(
            getDrawableId(
                if (enabled) "gf_sdk_login_button" else "gf_sdk_btn_login_dark"
            )
        )
    }

    /**
     * Checks run in field order and stop at the first failure: that field gets showError and a
     * toast, while fields checked before it are reset with showNormal.
     */
    private fun verify() {
        val name = etName.text.toString()

        if (name.isEmpty()) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_nameInvalid1))
            with(WidgetUtils) { etName.showError() }
            return
        }

        // A name of only spaces passes the first check but fails here; a valid name is sent
        // untrimmed.
        if (name.trim().isEmpty()) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_nameInvalid2))
            with(WidgetUtils) { etName.showError() }
            return
        }

        with(WidgetUtils) { etName.showNormal() }

        // check birthDay
        if (birthDay == null) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_birthDateInvalid2))
            with(WidgetUtils) { etBirth.showError() }
            return
        }

        if (!DateUtils.isAdult(birthDay!!)) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_birthDateInvaild))
            with(WidgetUtils) { etBirth.showError() }
            return
        }

        with(WidgetUtils) { etBirth.showNormal() }

        val phone = etPhone.text.toString()
        // isPhoneNumberValid shows its own toast, so only the error state is set here.
        if (!isPhoneNumberValid(phone)) {
            with(WidgetUtils) { etPhone.showError() }
            return
        }

        with(WidgetUtils) { etPhone.showNormal() }

        val authCode = etAuthCode.text.toString()
        if (authCode.isEmpty()) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_phoneCodeInvalid1))
            with(WidgetUtils) { etAuthCode.showError() }
            return
        }

        // The field also caps input at 6 characters, so passing here means exactly 6 characters
        // with no surrounding whitespace.
        if (authCode.trim().length < 6) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_phoneCodeInvalid2))
            with(WidgetUtils) { etAuthCode.showError() }
            return
        }

        with(WidgetUtils) { etAuthCode.showNormal() }

        // Each listener path below calls loadingHide to match this call.
        loadingShow()

        // birthDay is non-null here because the null case returned above.
        val birth = DateUtils.formatDateToYYYYMMDD(birthDay!!.timeInMillis)
        NewApi.requestAuthenticate(
            mContext,
            phone,
            name,
            birth,
            authCode,
            object : NewApiListener {
                // On either error the fragment stays open with its fields intact, so the user can
                // retry.
                override fun onBizError(status: Int, msg: String) {
                    loadingHide()
                    Util.ToastMessage(mContext, msg)
                }

                override fun onNetworkError(errCode: Int, message: String) {
                    loadingHide()
                    Util.ToastMessage(mContext, message)
                }

                override fun onSuccess(jsonObject: JSONObject?) {
                    loadingHide()

                    // The fragment is dismissed before the callback receives result 0.
                    dismissAllowingStateLoss()
                    if (mCallback != null) {
                        mCallback?.onFragmentResult(0, null)
                    }
                }
            })
    }

    /**
     * Opens a confirmation. Any answer other than YES just closes it; YES keeps it open behind the
     * loading indicator until VietnamIdVerifySkipListener handles the skip request's result.
     */
    private fun skipVerify() {
        DialogUtils.showVietnamIdVerifySkipFragment(mContext) { type, fragment ->
            if (type != SDKConst.DialogCallBackType.YES) {
                fragment.dismissAllowingStateLoss()
                return@showVietnamIdVerifySkipFragment
            }

            loadingShow()

            NewApi.skipAuthenticate(mContext, VietnamIdVerifySkipListener(this, fragment))
        }
    }

    /**
     * from only goes to the log. YES closes both dialogs and reports result 1; any other answer
     * closes only the confirmation.
     */
    private fun quitVerify(from: String) {
        log("quitVerify $from")

        DialogUtils.showVietnamIdVerifyQuitFragment(mContext) { type, fragment ->
            if (type == SDKConst.DialogCallBackType.YES) {
                fragment.dismissAllowingStateLoss()
                dismissAllowingStateLoss()

                if (mCallback != null) {
                    mCallback?.onFragmentResult(1, null)
                }
            } else {
                fragment.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * The phone is checked again on each send, and the countdown starts only after the server
     * reports success, so a failed send leaves the label clickable.
     */
    private fun sendVerifyCode() {
        val phone = etPhone.text.toString()
        if (!isPhoneNumberValid(phone)) {
            with(WidgetUtils) { etPhone.showError() }
            return
        }

        loadingShow()

        NewApi.sendVietnamPhoneCode(mContext, phone, object : NewApiListener {
            override fun onBizError(status: Int, msg: String) {
                loadingHide()
                Util.ToastMessage(mContext, msg)
            }

            override fun onNetworkError(errCode: Int, message: String) {
                loadingHide()

                Util.ToastMessage(mContext, message)
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                loadingHide()

                startCountDownTimer()

                Util.ToastMessage(
                    mContext,
                    getLocaleString(R.string.toast_verifyCodeSendSuc)
                )
            }
        })
    }

    /**
     * @return true - valid
     *         false - invalid
     */
    private fun isPhoneNumberValid(phoneNumber: String): Boolean {
        if (phoneNumber.isEmpty()) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_phoneInvalid1))
            return false
        }

        if (phoneNumber.trim().length > 20) {
            Util.ToastMessage(mContext, getLocaleString(R.string.toast_phoneInvalid2))
            return false
        }

        return true
    }

    /**
     * Any running timer is cancelled first, so two countdowns never update the label at the same
     * time.
     */
    private fun startCountDownTimer() {
        if (null != mCountdownTimer) {
            mCountdownTimer!!.cancel()
        }
        mCountdownTimer = null

        mCountdownTimer =
            object : CountDownTimer(
                COUNT_DOWN_TIME_MAX_LIMIT * COUNT_DOWN_TIME_INTERVAL,
                COUNT_DOWN_TIME_INTERVAL
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division rounds down; for example, 59400 ms left gives 59.
                    val second = (millisUntilFinished / COUNT_DOWN_TIME_INTERVAL).toInt()
                    val tip = ResourceHelper.getGfSdkLoginFewS(
                        mContext,
                        R.string.realNameAuth_button_sent,
                        second.toString()
                    )

                    val builder = SpannableStringBuilder()
                    val countingDown =
                        ForegroundColorSpan(getColorFromResUtils("gf_sdk_count_down_text_color"))
                    val transparent =
                        ForegroundColorSpan(getColorFromResUtils("gf_sdk_input_secondary_text_color"))

                    builder.append(tip)

                    // Colours the first 1 or 2 characters (2 from 10 seconds upward), which covers
                    // the number when the formatted text begins with it; index 2 to the end gets
                    // the secondary colour. For 45 seconds, characters 0 and 1 get the countdown
                    // colour and the rest get the secondary one.
                    builder.setSpan(
                        countingDown,
                        0,
                        if (second >= 10) 2 else 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    builder.setSpan(
                        transparent,
                        2,
                        builder.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )

                    etAuthCodeRightTv.text = builder
                }

                override fun onFinish() {
                    // Clearing the timer lets the send click handler work again, and the label now
                    // shows the resend text.
                    mCountdownTimer = null

                    val contentTV = getLocaleString(R.string.realNameAuth_button_resend)
                    etAuthCodeRightTv.text = contentTV
                }
            }

        mCountdownTimer?.start()
    }
}
