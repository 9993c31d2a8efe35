/*
 * An entry widget for a four-character code. An EditText from the inflated layout takes the input,
 * while a row of four TextViews built in code shows one character each. After every text change,
 * the watcher clears all boxes, copies the characters into the boxes by position, highlights the
 * box at the next input position (capped at the last box) and reports to the InputListener. It
 * calls onSuccess with the text once it has four or more characters, and onIncomplete otherwise.
 * cleanAll() resets the widget for new input, and disable() removes the highlight, hides the
 * keyboard and hides the field.
 */
package com.pririvia.camera.person.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.pririvia.camera.person.R

class VerifyCodeView : RelativeLayout {

    companion object {
        const val CODE_COUNT = 4

        /**
         * Adding 0.5 before truncating rounds positive values to the nearest pixel: 53 dp at
         * density 2.75 gives 145.75 + 0.5 = 146.25, which becomes 146.
         */
        fun dpToPx(context: Context, dip: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dip * scale + 0.5f).toInt()
        }
    }

    var etCode: EditText? = null
    private var llCode: LinearLayout? = null
    private var selectDrawable: Drawable? = null
    private var unselectDrawable: Drawable? = null
    private var enableColor: Int = 0
    private var disableColor: Int = 0

    /******************* configuration  ************************/
    private var onInputListener: InputListener? = null
    /**
     * Box width and side margin are in dp and are converted to pixels in loadView.
     */
    private val width: Float = 53f
    private val margin: Float = 9.5f
    /*****************   configuration * ************************/

    constructor(context: Context) : super(context) {
        loadView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadView(context)
    }

    fun setOnInputListener(onInputListener: InputListener?) {
        this.onInputListener = onInputListener
    }

    fun cleanAll() {
        // The highlight is set before the text is cleared, and the watcher reacting to the empty
        // text highlights box 0 again.
        setSelectItemCodeBg(0, true)
        etCode?.setText("")
        etCode?.visibility = VISIBLE
        llCode?.childCount?.let {
            if (it > 0) {
                for (i in 0 until it) {
                    val itemCode = getCodeItem(i)
                    itemCode?.setTextColor(enableColor)
                }
            }
        }

        // The field was made visible just above, and the soft keyboard is shown for it.
        etCode?.let { KeyboardUtils.showSoftInput(it) }
    }

    fun disable() {
        setSelectItemCodeBg(0, false)
        llCode?.childCount?.let {
            if (it > 0) {
                for (i in 0 until it) {
                    val itemCode = getCodeItem(i)
                    itemCode?.setTextColor(disableColor)
                }
            }
        }
        etCode?.let {
            KeyboardUtils.hideSoftInput(it)
            it.visibility = GONE
        }
    }


    private fun loadView(context: Context) {
        selectDrawable = ContextCompat.getDrawable(context, R.drawable.person_verify_bg)
        unselectDrawable = ContextCompat.getDrawable(context, R.drawable.person_verify_bg)
        enableColor = ContextCompat.getColor(context, R.color.person_white)
        disableColor = ContextCompat.getColor(context, R.color.person_white)

        // The layout is inflated into this view and must contain ll_code and et_code; the later
        // code reads both through the fields set here.
        val v = LayoutInflater.from(context).inflate(R.layout.person_widget_verify_code, this)

        llCode = v.findViewById(R.id.ll_code)
        etCode = v.findViewById(R.id.et_code)

        val w = dpToPx(context, width)
        val m = dpToPx(context, margin)

        // Each box gets the converted width, full row height and equal start and end margins, so
        // with the defaults every box takes 53 dp plus 19 dp of spacing.
        for (i in 0 until CODE_COUNT) {
            val lp = LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT)
            lp.setMargins(m, 0, m, 0)
            lp.gravity = Gravity.CENTER

            TextView(context).apply {
                layoutParams = lp
                background = unselectDrawable
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(context, R.color.person_white))
                textSize = 27F
            }.also { llCode?.addView(it) }
        }

        setSelectItemCodeBg(0, true)
        etCode?.setMaxEms(CODE_COUNT)

        initEvent()
    }

    private fun setSelectItemCodeBg(chooseIndex: Int, isEnable: Boolean) {
        val selctedIndex: Int
        // The index is clamped so a full or overlong text keeps the last box highlighted; a length
        // of 4 selects index 3.
        selctedIndex = if (chooseIndex > CODE_COUNT - 1) {
            CODE_COUNT - 1
        } else {
            chooseIndex
        }

        // This dereference requires loadView to have found ll_code.
        llCode!!.childCount.let {
            if (it > 0) {
                for (i in 0 until it) {
                    val itemCode = getCodeItem(i)
                    itemCode?.background = unselectDrawable
                }
            }
        }

        // A disabled widget shows every box unselected, with no highlight.
        if (!isEnable) return

        getCodeItem(selctedIndex)?.background = selectDrawable
    }

    private fun initEvent() {
        etCode!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                val phoneCode = editable.toString()

                cleanAllItemCode()

                // Characters past the fourth have no box; getCodeItem returns null for them and
                // they are not shown.
                val codeLength = phoneCode.length - 1
                if (codeLength >= 0) {
                    for (i in 0..codeLength) {
                        getCodeItem(i)?.text = phoneCode[i].toString()
                    }
                }
                // The text length is the index of the next empty box, so "12" highlights the third
                // box.
                setSelectItemCodeBg(phoneCode.length, true)

                callBack()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
        })
    }

    private fun callBack() {
        val listener = onInputListener ?: return
        // Anything of four or more characters counts as complete, and onSuccess receives the whole
        // text.
        if (getPhoneCode().length >= CODE_COUNT) {
            listener.onSuccess(getPhoneCode())
        } else {
            listener.onIncomplete()
        }
    }

    private fun getPhoneCode(): String {
        return etCode?.text.toString()
    }

    private fun getCodeItem(index: Int): TextView? {
        llCode?.let {
            // A missing index or a child that is not a TextView yields null, which callers skip.
            return (it.getChildAt(index) as? TextView)
        }
        return null
    }

    private fun cleanAllItemCode() {
        val childCount = llCode?.childCount ?: 0
        if (childCount > 0) {
            for (i in 0 until childCount) {
                // Every box loses its text before the new characters are copied in, so deleted
                // characters vanish from their boxes.
                val itemCode = llCode?.getChildAt(i) as? TextView
                itemCode?.text = ""
            }
        }
    }

    /**
     * onSuccess gets the full field text, which may be longer than four characters.
     */
    interface InputListener {
        fun onIncomplete()
        fun onSuccess(codeStr: String?)
    }
}
