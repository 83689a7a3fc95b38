/*
 * Collects a user name, an ID card number and a mobile number with a dialling prefix, limits what
 * can be typed into each field, and sends them as a binding-agent request. onCreate sets the
 * layout and calls initUi, which attaches three text watchers and a combined text-change stream
 * that enables the finish button. A click on the button runs requestBindingAgent, which validates
 * the fields again and posts the request. On success it refreshes the user info and closes the
 * screen. The watchers and the validation all read the same synthetic view fields, so initUi must
 * run after setContentView.
 */
package com.renladex.bike.ui.user.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import com.renladex.bike.BaseUiActivity
import com.renladex.bike.R
import com.renladex.bike.api.ApiClient
import com.renladex.bike.api.userinfo.UserInfoRequester
import com.renladex.bike.model.request.BindingAgentRequest
import com.renladex.bike.settings.AppSettings
import com.jakewharton.rxbinding.widget.RxTextView
import com.bratarel.loginlib.model.response.ResponseModel
import com.bratarel.loginlib.util.StringUtils
import com.bratarel.loginlib.util.ToastUtil
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_perfect_info.*
import rx.Observable

class PerfectInfoActivity : BaseUiActivity() {

    /**
     * Strips every character except digits and plus signs from the prefix field. Its own setText
     * fires this watcher again, but the second pass finds nothing to strip and stops.
     */
    internal inner class PhoneNoTextWatcher : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            val tempText = editable.toString()
            val tempStr = tempText.replace("[^0-9\\+]".toRegex(), "")
            var tempLength = tempStr.length
            if (tempText != tempStr) {
                val tempSelection = etPhoneNo.selectionStart
                etPhoneNo.setText(tempStr)
                if (tempLength - 1 >= 0) {
                    tempLength--
                }

                // Example: "+8a52" with the cursor after "a" gives selection 3 and cleaned "+852".
                // The length 4 drops to 3, and 3 <= 3 with 2 >= 0, so the cursor lands at 2, right
                // where the removed character was.
                val canMove = tempSelection <= tempLength && tempSelection - 1 >= 0
                etPhoneNo.setSelection(if (canMove) tempSelection - 1 else tempLength)
            }
        }
    }

    /**
     * Applies the same filtering and cursor rule as PhoneNoTextWatcher to the mobile field, so
     * plus signs are also kept here.
     */
    internal inner class MobileTextWatcher : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            val tempText = editable.toString()
            val tempStr = tempText.replace("[^0-9\\+]".toRegex(), "")
            var tempLength = tempStr.length
            if (tempText != tempStr) {
                val tempSelection = inputMobile.selectionStart
                inputMobile.setText(tempStr)
                if (tempLength - 1 >= 0) {
                    tempLength--
                }

                val canMove = tempSelection <= tempLength && tempSelection - 1 >= 0
                inputMobile.setSelection(if (canMove) tempSelection - 1 else tempLength)
            }
        }
    }

    /**
     * Keeps only the characters that StringUtils classifies as letters or Chinese characters.
     * After any removal, the cursor moves to the end rather than staying where the edit was.
     */
    internal inner class UserNameTextWatcher : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            val sb = StringBuilder()

            var index = 0
            while (index < editable.length) {
                val c = editable[index]
                if (StringUtils.isLetter(c) || StringUtils.isChineseCharacter(c)) {
                    sb.append(c)
                }
                index++
            }

            // Only rewrite when something was filtered out, otherwise setText would retrigger this watcher forever
            if (sb.toString() != editable.toString()) {
                inputUserName.setText(sb)
                inputUserName.setSelection(sb.length)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationBar.setTitleText(R.string.P0_4_4_W1)
        setContentView(R.layout.activity_perfect_info)
        initUi()
    }

    private fun initUi() {

        inputUserName.setHint(R.string.P0_4_2_W7)
        inputIdCard.setHint(R.string.P0_4_2_W8)
        inputMobile.setHint(R.string.P0_4_2_W9)
        finishClick.setText(R.string.P1_5_W30)

        // The prefix is seeded with "+" and the stored area code before its watcher is attached,
        // so this first text is never filtered.
        etPhoneNo.setText("+" + AppSettings.getInstance().appSettings.areaCode)
        etPhoneNo.addTextChangedListener(PhoneNoTextWatcher())
        inputUserName.addTextChangedListener(UserNameTextWatcher())
        inputMobile.addTextChangedListener(MobileTextWatcher())

        // The finish button is enabled only when all three fields are filled in
        Observable.combineLatest(
                RxTextView.textChanges(inputUserName).map { inputUserName.text.length > 0 },
                RxTextView.textChanges(inputIdCard).map { inputIdCard.text.length > 0 },
                RxTextView.textChanges(inputMobile).map { inputMobile.text.length > 0 }
        ) { hasUserName: Boolean, hasIdCard: Boolean, hasMobile: Boolean -> hasUserName && hasIdCard && hasMobile }
                .subscribe { finishClick.setEnabled(it) }

        // The button is only enabled when all three fields are non-empty. The checks in
        // requestBindingAgent still run on each click.
        finishClick.setOnClickListener { requestBindingAgent() }
    }

    private fun requestBindingAgent() {
        val userNameStr = inputUserName.text.toString()
        val idCardStr = inputIdCard.text.toString()
        val phoneNoStr = etPhoneNo.text.toString()
        // The prefix and the local number are joined with no separator. For example, "+852" and
        // "91234567" give "+85291234567".
        val mobileStr = phoneNoStr + inputMobile.text.toString()

        if (StringUtils.isEmpty(userNameStr)) {
            ToastUtil.showToast(Html.fromHtml(getString(R.string.P0_4_2_W12)))
            return
        }

        // The ID must be seven or eight digits followed by exactly one ASCII letter. For example,
        // "1234567A" passes and "123456A" is rejected.
        if (!Pattern.compile("(^\\d{7}[A-Za-z]$)|(^\\d{8}([A-Za-z])$)").matcher(idCardStr).matches()) {
            ToastUtil.showToast(Html.fromHtml(getString(R.string.P0_4_2_W11)))
            return
        }

        // The local number needs at least 8 characters and the prefix at least 2, so a bare "+"
        // prefix is rejected.
        if (StringUtils.isEmpty(inputMobile.text.toString()) || inputMobile.text.toString().length < 8
                || StringUtils.isEmpty(etPhoneNo.text.toString()) || etPhoneNo.text.toString().length < 2) {
            ToastUtil.showToast(Html.fromHtml(getString(R.string.P0_4_2_W10)))
            return
        }

        // The request carries AppSettings.gAgent with the validated fields. On error, the
        // throwable's message is shown as a toast and the screen stays open.
        ApiClient.requestBindingAgent(BindingAgentRequest(AppSettings.gAgent, userNameStr, idCardStr, mobileStr))
                .subscribe({ _: ResponseModel ->
                    UserInfoRequester.refreshUserInfo()
                    finish()
                }, { throwable: Throwable -> ToastUtil.showToast(throwable.message) })
    }

    companion object {
        /**
         * Starts the screen with a plain intent and no extras, so the form always opens with empty
         * fields and the stored area code.
         */
        fun lunchPerfectInfoActivity(mContext: Context) {
            mContext.startActivity(Intent(mContext, PerfectInfoActivity::class.java))
        }
    }
}
