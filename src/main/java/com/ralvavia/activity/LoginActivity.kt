/*
 * The screen the app opens when nobody is logged in. login checks the mobile and password fields
 * and the connection, then sends the login through AppApiHelper().performServerLogin. On Status
 * "0" it stores the member's details under the AppConstant keys that the other screens read, and
 * opens MainActivity. Otherwise it shows the server's error text. "Forgot password?" opens
 * ForgetPasswordDialog.
 */
package com.ralvavia.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.widget.ImageView
import android.widget.TextView

import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import com.ralvavia.R
import com.ralvavia.dialog.ForgetPasswordDialog
import com.ralvavia.pojo.LoginResponse
import com.ralvavia.util.ConnectionDetector
import com.ralvavia.util.network.AppApiHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setupProgressBar(findViewById(R.id.progressbar))

        // The splash saved the logo; a logout clears it, so the view then stays empty.
        val logoUrl = getFromPrefs(AppConstant.LOGO)
        if (logoUrl != "") {
            findViewById<ImageView>(R.id.iv_logo).loadImage(logoUrl)
        }

        findViewById<TextView>(R.id.tv_login).setOnClickListener { login() }
        findViewById<TextView>(R.id.tv_forgot_password).setOnClickListener {
            ForgetPasswordDialog.newInstance()?.show(supportFragmentManager)
        }
    }

    private fun login() {
        val mobile = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()
        val password = findViewById<TextInputEditText>(R.id.et_password).text.toString().trim()

        // The first failing check shows its message and nothing is sent.
        if (mobile.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR)
            return
        } else if (password.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_PASSWORD_ERROR)
            return
        } else if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }

        showProgress()
        val obj = JSONObject()
        try {
            obj.put("MethodName", "Login")
            obj.put("UserID", mobile)
            obj.put("Password", password)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        CompositeDisposable().add(AppApiHelper().performServerLogin(obj.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ loginResponses ->
                    hideProgress()
                    onLogin(loginResponses[0], password)
                }, { err ->
                    hideProgress()
                    println(err)
                    showValidationMessage(AppConstant.LOGIN_FAILURE)
                }))
    }

    private fun onLogin(member: LoginResponse, password: String) {
        if (member.Status != "0") {
            if (member.errorDescription != null) {
                showToast(member.errorDescription!!)
            } else {
                showValidationMessage(AppConstant.LOGIN_FAILURE)
            }
            return
        }

        // USER_ID marks the session for the splash; MOBILE and PASSWORD are sent with every later
        // request. The password is kept as typed, since the reply does not carry it.
        saveIntoPrefs(AppConstant.USER_ID, member.MemberID ?: "")
        saveIntoPrefs(AppConstant.MOBILE, member.Mobile ?: "")
        saveIntoPrefs(AppConstant.PASSWORD, password)
        saveIntoPrefs(AppConstant.NAME, member.Name ?: "")
        saveIntoPrefs(AppConstant.First_Name, member.FirstName ?: "")
        saveIntoPrefs(AppConstant.Last_Name, member.LastName ?: "")
        saveIntoPrefs(AppConstant.EMAIL, member.Email ?: "")
        saveIntoPrefs(AppConstant.BALANCE, member.Balance ?: "")
        saveIntoPrefs(AppConstant.ADDRESS, member.Address ?: "")
        saveIntoPrefs(AppConstant.PICTURE, member.Picture ?: "")
        saveIntoPrefs(AppConstant.DATE_OF_BIRTH, member.DateOfBirth ?: "")
        saveIntoPrefs(AppConstant.PACKAGE_ID, member.PackageID ?: "")
        saveIntoPrefs(AppConstant.MEMBER_TYPE_ID, member.MemberTypeID ?: "")
        // The recharge screens send this as the device's IMEINumber.
        saveIntoPrefs(AppConstant.IMEIid, getAndroidId())

        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
    }

    override fun onErrorHandler(err: Throwable) {
    }
}
