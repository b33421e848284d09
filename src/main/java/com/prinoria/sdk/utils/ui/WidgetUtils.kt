/*
 * Builds the SDK's dialog widgets in code instead of XML: a full-screen root, a centered dialog
 * panel, a top bar with optional back and close buttons, a row of two buttons, input fields with a
 * clear icon, and text views. Drawables and colours are looked up by resource name through
 * ResourceUtils. Sizes are converted with NewUI.dp2Px for layout values and NewUI.sp2Px for text
 * sizes. Clicks are passed to nullable callbacks, often through NoDoubleClick. The usual assembly
 * is to add the panel from createDialogView into the root from createDialogRootView, then add top
 * bars, inputs and buttons to that vertical panel.
 */
package com.prinoria.sdk.utils.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.prinoria.sdk.R
import com.prinoria.sdk.callback.DoubleButtonCallBack
import com.prinoria.sdk.callback.TextWatcherOnTextChanged
import com.prinoria.sdk.callback.TopBarCallBack
import com.prinoria.sdk.constant.SDKConst
import com.prinoria.sdk.utils.ResourceUtils

object WidgetUtils {

    /**
     * 创建登陆注册框
     */
    @JvmStatic
    fun createDialogRootView(context: Context, enableBackGround: Boolean = true): RelativeLayout {
        // The root always fills its parent, and enableBackGround only chooses between the mask
        // colour and a transparent background.
        val rootView = RelativeLayout(context)
        rootView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // 遮罩背景
        if (enableBackGround) {
            rootView.setBackgroundResource(R.color.gf_sdk_dialog_outside_bg)
        } else {
            rootView.setBackgroundColor(Color.TRANSPARENT)
        }
        return rootView
    }

    /**
     * 创建登陆/注册框
     */
    @JvmStatic
    fun createDialogView(context: Context, width: Int, height: Int): LinearLayout {
        val dialogView = LinearLayout(context)
        dialogView.orientation = LinearLayout.VERTICAL

        // 居中dialog
        val lp = RelativeLayout.LayoutParams(width, height)
        // CENTER_IN_PARENT is a RelativeLayout rule, so the panel is centered only when added to a
        // RelativeLayout such as the root from createDialogRootView. The width and height are used
        // as pixels, unconverted.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        dialogView.layoutParams = lp
        // The panel background is looked up by drawable name, like every other resource in this
        // object.
        dialogView.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_bg"))

        return dialogView
    }

    /**
     * 创建顶部栏
     */
    @JvmStatic
    fun createSimpleTopBar(
        context: Context, title: String,
        topBarBackgroundType: Int
    ): RelativeLayout {
        // Passes no buttons and a null callback, so the title later gets only the plain 2 × 16dp
        // side padding.
        return createTopBar(context, title, topBarBackgroundType, false, false, null)
    }

    /**
     * 创建顶部栏
     */
    @JvmStatic
    fun createTopBar(
        context: Context, title: String,
        topBarBackgroundType: Int = 0,
        showLeftBack: Boolean = false, showRightClose: Boolean = false, callBack: TopBarCallBack?
    ): RelativeLayout {

        val titleBar = RelativeLayout(context)

        // Types 1, 2 and 3 pick the small, mid and big logo drawables. Any other value, including
        // the default 0, uses the login top drawable with adjusted insets.
        when (topBarBackgroundType) {
            1 -> {
                titleBar.setBackgroundResource(
                    ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_tip_logo_small")
                )
            }
            2 -> {
                titleBar.setBackgroundResource(
                    ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_tip_logo_mid")
                )
            }
            3 -> {
                titleBar.setBackgroundResource(
                    ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_tip_logo_big")
                )
            }
            else -> {
                // mutate() gives this bar its own drawable state, so the layer insets set below do
                // not change the same drawable used elsewhere.
                val bgDrawable = ResourceUtils.getInstance().getDrawable(context, "gf_sdk_login_top").mutate()
                if (bgDrawable is LayerDrawable) {
                    // 因为这是用 .9图绘制出来的，必须适当调整一下内边距别把内容挤没了，
                    val hPadding = NewUI.dp2Px(context, 180f)
                    val vPadding = NewUI.dp2Px(context, 41f)
                    // Only a LayerDrawable is inset, and layer index 1 must exist in it. Layer 1
                    // is pushed in 180dp horizontally and 41dp vertically. Any other drawable type
                    // is used unchanged.
                    bgDrawable.setLayerInset(1, hPadding, vPadding, hPadding, vPadding)
                }
                titleBar.background = bgDrawable
            }
        }

        // Buttons are 56dp squares. The 32dp value named topBarBtnHeight is actually used as the
        // buttons' side margin, and 12dp is the extra gap kept before the title.
        val topBarBtnWH = NewUI.dp2Px(context, 56f)
        val topBarBtnHeight = NewUI.dp2Px(context, 32f)
        val topBarPadding = NewUI.dp2Px(context, 12f)
        val hPadding = NewUI.dp2Px(context, 16f)
        val maxTextSize = NewUI.sp2Px(context, 16f)
        val minTextSize = NewUI.sp2Px(context, 8f)
        val minTextSizeIncrement = NewUI.sp2Px(context, 1f)

        val titleTextView = TextView(context)
        titleTextView.text = title
        // The title starts at the 16sp maximum in pixels, and auto-size can only shrink it from
        // there.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize)
        titleTextView.gravity = Gravity.CENTER
        titleTextView.maxLines = 1

        titleTextView.setTextColor(
            ResourceUtils.getInstance().getColor(context, "gf_sdk_dialog_title_text_color")
        )

        val titleLp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT)

        titleTextView.layoutParams = titleLp
        // Using Auto-Size Text View
        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Auto-size is uniform from 8sp to 16sp in 1sp steps. The bounds were already converted to
        // pixels, so the unit passed is COMPLEX_UNIT_PX.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            titleTextView,
            minTextSize.toInt(),
            maxTextSize.toInt(),
            minTextSizeIncrement.toInt(),
            TypedValue.COMPLEX_UNIT_PX
        );

        // The title is added before the buttons, so buttons added later are drawn above it where
        // they overlap.
        titleBar.addView(titleTextView)

        if (showLeftBack) {
            val leftButton = ImageView(context)
            leftButton.setBackgroundResource(
                ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_btn_back")
            )
            // The BACK type reaches the caller only when a callback was given. With null, the
            // click does nothing.
            leftButton.setOnClickListener { view ->
                callBack?.onClick(SDKConst.TopBarType.BACK)
            }

            //左侧的按钮
            val leftLp = RelativeLayout.LayoutParams(topBarBtnWH, topBarBtnWH)
            leftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            leftLp.addRule(RelativeLayout.CENTER_IN_PARENT)
            // Both side margins are 32dp, so the button sits 32dp in from the left edge.
            leftLp.setMargins(topBarBtnHeight, 0, topBarBtnHeight, 0)
            leftButton.layoutParams = leftLp

            titleBar.addView(leftButton)
        }

        if (showRightClose) {
            // 通过上面的代码，titleBar 背景设置成 top bar 的背景
            // 然后加上一个 右边的按钮
            val rightIcon = ImageView(context)
            val rightIconId = ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_btn_close")
            rightIcon.setBackgroundResource(rightIconId)
            rightIcon.setOnClickListener { view ->
                callBack?.onClick(SDKConst.TopBarType.CLOSE)
            }

            //右侧的按钮
            val rightLp = RelativeLayout.LayoutParams(topBarBtnWH, topBarBtnWH)
            rightLp.addRule(RelativeLayout.CENTER_IN_PARENT)
            rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // The close button mirrors the back button: 56dp square with 32dp margins, aligned to
            // the right edge.
            rightLp.setMargins(topBarBtnHeight, 0, topBarBtnHeight, 0)
            rightIcon.layoutParams = rightLp

            titleBar.addView(rightIcon)
        }

        // 两侧没有按钮时只留边距，否则给标题让出按钮所占的位置
        if (!showRightClose && !showLeftBack) {
            // With no buttons, the title keeps 32dp (2 × 16dp) of padding on each side.
            titleTextView.setPadding(hPadding + hPadding, 0, hPadding + hPadding, 0)
        } else {
            // With any button, each side gets 56 + 32 + 12 = 100dp, enough to clear a 56dp button
            // set 32dp from the edge. The padding is symmetric even when only one button is shown,
            // so the text stays centered.
            titleTextView.setPadding(
                topBarBtnWH + topBarBtnHeight + topBarPadding,
                0,
                topBarBtnWH + topBarBtnHeight + topBarPadding,
                0
            )
        }
        return titleBar
    }

    /**
     * 创建横向的双button
     */
    @JvmStatic
    fun createDoubleButtonView(
        context: Context,
        buttonNo: String,
        buttonYes: String,
        buttonHeight: Int,
        callBack: DoubleButtonCallBack?
    ): LinearLayout {
        // The row is left button (weight 1), a fixed 38dp Space, then right button (weight 1). The
        // two buttons therefore split the width left after the space equally.
        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL

        val buttonPadding = NewUI.dp2Px(context, 21f)
        val buttonTextSize = NewUI.sp2Px(context, 14f)

        val buttonSpace = Space(context)
        val buttonMarginLp = LinearLayout.LayoutParams(
            NewUI.dp2Px(context, 38f),
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        //left button
        val leftButton = TextView(context)
        // The left button reports ButtonType.NO through NoDoubleClick. A null callback ignores the
        // click.
        leftButton.setOnClickListener(object : NoDoubleClick() {
            override fun onNoDoubleClick(v: View) {
                callBack?.onClick(SDKConst.ButtonType.NO)
            }
        })

        leftButton.text = buttonNo
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize)
        leftButton.setPadding(0, buttonPadding, 0, buttonPadding)
        leftButton.gravity = Gravity.CENTER
        leftButton.setTextColor(
            ResourceUtils.getInstance().getColor(context, "gf_sdk_button_secondary_text_color")
        )

        //left button background
        leftButton.setBackgroundResource(
            ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_assist_button_bg")
        )

        // A width of 0 with weight 1.0 lets the weights set the width. The height is buttonHeight
        // in pixels, exactly as the caller passes it.
        val buttonLp = LinearLayout.LayoutParams(
            0,
            buttonHeight,
            1.0f
        )
        buttons.addView(leftButton, buttonLp)

        // add margin
        buttons.addView(buttonSpace, buttonMarginLp)

        //right button
        val rightButton = TextView(context)
        rightButton.setOnClickListener(object : NoDoubleClick() {
            override fun onNoDoubleClick(v: View) {
                // The right button reports ButtonType.YES. It has its own colour and background
                // but the same size rules as the left one.
                callBack?.onClick(SDKConst.ButtonType.YES)
            }
        })

        rightButton.text = buttonYes
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize)
        rightButton.setPadding(0, buttonPadding, 0, buttonPadding)
        rightButton.gravity = Gravity.CENTER
        rightButton.setTextColor(
            ResourceUtils.getInstance().getColor(context, "gf_sdk_button_ban_text_color")
        )

        // right button background
        rightButton.setBackgroundResource(
            ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_btn_ok")
        )
        val buttonRightLp = LinearLayout.LayoutParams(
            0,
            buttonHeight,
            1.0f
        )
        buttons.addView(rightButton, buttonRightLp)
        return buttons
    }

    /**
     * EditText合并清除Text的按钮
     */
    @JvmStatic
    fun EditText.combinationViews(layouts: Array<View?>): RelativeLayout {
        // Adds this EditText first, then each view in the array in order, so later views are drawn
        // over the field. Android refuses to add a view that already has a parent, so the EditText
        // must not be attached elsewhere yet.
        val relativeLayout = RelativeLayout(context)

        // add input field
        relativeLayout.addView(this)

        // add rights icon
        layouts.forEach {
            relativeLayout.addView(it)
        }
        return relativeLayout
    }

    @JvmStatic
    fun EditText.addRightCleanIcon(): RelativeLayout {
        val rightIcon = createEditTextRightCleanIcon(context)

        // 默认是不显示右边的清除图标的
        rightIcon.visibility = View.INVISIBLE

        // 点击清除输入内容
        rightIcon.setOnClickListener(object : NoDoubleClick() {
            override fun onNoDoubleClick(v: View) {
                // Clearing the text fires onTextChanged with empty text, which hides the icon
                // again.
                this@addRightCleanIcon.setText(null)
            }
        })

        // 控制隐藏显示
        setOnFocusChangeListener { v, hasFocus ->
            var visibility = View.INVISIBLE
            if (hasFocus && text.isNotEmpty()) {
                visibility = View.VISIBLE
            }
            rightIcon.visibility = visibility
        }

        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Text changes show the icon whenever the text is non-empty, without checking focus.
            // So text set in code on an unfocused field still shows the icon.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var visibility = View.INVISIBLE
                if (!s.isNullOrEmpty()) {
                    visibility = View.VISIBLE
                }
                rightIcon.visibility = visibility
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Callers must add the returned wrapper to their layout, not the EditText itself.
        return combinationViews(arrayOf<View?>(rightIcon))
    }

    /**
     * 清除Input输入情况的按钮
     */
    @JvmStatic
    fun createEditTextRightCleanIcon(context: Context): ImageView {
        // The 56dp height sets both the icon's square size and its right margin. For example, 56 /
        // 2 = 28dp, kept as whole pixels by integer division.
        val editTextHeight = NewUI.dp2Px(context, 56f)

        val rightIcon = ImageView(context)
        rightIcon.setBackgroundResource(
            ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_icon_clean")
        )

        // set right icon constraint
        val rightIconSize = editTextHeight
        val rightIconLp = RelativeLayout.LayoutParams(rightIconSize, rightIconSize)
        rightIconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        // The icon is right-aligned and vertically centered in the wrapper, on top of the field
        // added before it.
        rightIconLp.addRule(RelativeLayout.CENTER_VERTICAL)

        // set margin right
        rightIconLp.setMargins(0, 0, editTextHeight / 2, 0)
        rightIcon.layoutParams = rightIconLp
        return rightIcon
    }

    /**
     * 创建输入框
     */
    @JvmStatic
    fun createEditView(
        context: Context,
        hint: String,
        inputType: Int = InputType.TYPE_CLASS_TEXT,
        maxLength: Int = -1,
        paddingLeft: Int = NewUI.dp2Px(context, 28f),
        paddingRight: Int = NewUI.dp2Px(context, 28f),
        onTextChangedListener: TextWatcherOnTextChanged? = null
    ): EditText {
        val editText = EditText(context).apply {
            setBackgroundResource(
                ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_input_bg")
            )
            // Vertical padding is 0. Horizontal padding defaults to 28dp on each side.
            setPadding(paddingLeft, 0, paddingRight, 0)
            setTextColor(
                ResourceUtils.getInstance().getColor(context, "gf_sdk_input_primary_text_color")
            )
            imeOptions = EditorInfo.IME_ACTION_DONE
            this.hint = hint
            setTextSize(TypedValue.COMPLEX_UNIT_PX, NewUI.sp2Px(context, 14f))
            this.inputType = inputType
            // TYPE_NULL also clears the key listener, so typing cannot edit the field.
            if (inputType == InputType.TYPE_NULL) {
                keyListener = null
            }
            setHintTextColor(
                ResourceUtils.getInstance().getColor(context, "gf_sdk_input_secondary_text_color")
            )
            // The int overload of setTextCursorDrawable exists only from Android Q (API 29). Older
            // versions keep the default cursor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setTextCursorDrawable(
                    ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_input_cursor")
                )
            }

            // A maxLength of 0 or less, including the default -1, leaves the filters untouched. A
            // positive value replaces every existing filter with one LengthFilter.
            if (maxLength > 0) {
                filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Every edit resets the normal background, so an error set by showError
                    // disappears as soon as the user types. Calling showError before setting text
                    // in code would be undone the same way.
                    setBackgroundResource(
                        ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_input_bg")
                    )
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Only onTextChanged is forwarded to the optional listener. The before and
                    // after callbacks are not exposed.
                    onTextChangedListener?.onTextChanged(s, start, before, count)
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        }

        return editText
    }

    /**
     * 显示错误背景
     */
    @JvmStatic
    fun EditText.showError() {
        // The error background stays until showNormal is called or the next text change triggers
        // the reset in createEditView.
        this.setBackgroundResource(
            ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_input_error")
        )
    }

    /**
     * 显示正常背景
     */
    @JvmStatic
    fun EditText.showNormal() {
        // Restores the same input background that createEditView sets at creation and on each
        // edit.
        this.setBackgroundResource(
            ResourceUtils.getInstance().getDrawableId(context, "gf_sdk_input_bg")
        )
    }

    /**
     * 创建文本框
     * @param paddingLeft    适当的补充一下边界的padding
     * @param paddingTop     适当的补充一下边界的padding
     * @param paddingRight   适当的补充一下边界的padding
     * @param paddingBottom  适当的补充一下边界的padding
     */
    @JvmStatic
    fun createTextView(
        context: Context,
        title: String,
        isBold: Boolean = false,
        colorResKey: String = "gf_sdk_button_secondary_text_color",
        textSize: Float = 14f,
        style: String = "",
        paddingLeft: Int = 0,
        paddingTop: Int = 0,
        paddingRight: Int = 0,
        paddingBottom: Int = 0,
        onClickEvent: View.OnClickListener? = null
    ): TextView {
        // The colour is resolved by name from colorResKey before the view exists. It defaults to
        // the secondary button text colour.
        val color = ResourceUtils.getInstance().getColor(context, colorResKey)
        // A non-empty style is resolved to a theme id and passed as defStyleRes to the
        // four-argument constructor. An empty style gives a plain TextView.
        val buttonView = if (style.isNotEmpty()) {
            TextView(
                context,
                null,
                0,
                ResourceUtils.getInstance().getThemeId(context, style)
            )
        } else {
            TextView(context)
        }

        buttonView.run {
            gravity = Gravity.CENTER
            text = title
            setTextColor(color)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            if (isBold) {
                // setTypeface with the current typeface keeps its font family and only adds bold.
                setTypeface(typeface, Typeface.BOLD)
            }
            // textSize is taken as sp and converted to pixels, so callers pass 14f for 14sp.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, NewUI.sp2Px(context, textSize))

            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            // A listener is always set, even when onClickEvent is null, so the view becomes
            // clickable and consumes taps without calling anything.
            setOnClickListener(object : NoDoubleClick() {
                override fun onNoDoubleClick(v: View) {
                    onClickEvent?.onClick(v)
                }
            })
        }

        return buttonView
    }
}
