/*
 * Lets a logged-in user change their password. changePassword reads the stored mobile and
 * password, checks the three fields and the connection in a fixed order, and sends a
 * ChangeMyPassword request through execute with CHANGE_PASSWORD_REQUEST_CODE. onResponseHandler
 * reads the first object of a JSON array reply. On success it erases every stored preference and
 * restarts at LoginActivity in a fresh task. Otherwise it shows the server's error text.
 */
package com.ralvavia.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import com.ralvavia.R
import com.ralvavia.util.ConnectionDetector

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChangePasswordActivity : BaseActivity() {

    val CHANGE_PASSWORD_REQUEST_CODE = 1022

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)

        setHeader("Change Password")

        initialize()
        setListener()
    }

    private fun initialize() {

        val logoUrl = getFromPrefs(AppConstant.LOGO)
        // The logo URL comes from preferences saved earlier; this screen only displays it.
        findViewById<ImageView>(R.id.iv_logo).loadImage(logoUrl)

        findViewById<TextView>(R.id.tv_title_balance).visibility = View.GONE
        findViewById<TextView>(R.id.tv_balance).visibility = View.GONE

        findViewById<ImageView>(R.id.iv_top_up).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_refresh_balance).visibility = View.GONE
    }

    private fun setListener() {

        findViewById<TextView>(R.id.tv_change_password).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changePassword()
            }
        });
    }

    fun changePassword() {

        // Unlike the cashout search, UserID here comes from the stored MOBILE entry.
        var userId = getFromPrefs(AppConstant.MOBILE)
        var password = getFromPrefs(AppConstant.PASSWORD)

        var isConnected = ConnectionDetector.isConnected(this)

        // Inputs are trimmed, so leading and trailing spaces are neither compared nor sent.
        val oldPassword = findViewById<TextInputEditText>(R.id.et_old_password).getText().toString().trim()
        val newPassword = findViewById<TextInputEditText>(R.id.et_new_password).getText().toString().trim()
        val confirmPassword = findViewById<TextInputEditText>(R.id.et_confirm_password).getText().toString().trim()

        // The first failing check wins and returns. The connection check is last, so field errors
        // show even when offline.
        if (oldPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_OLD_PASSWORD_ERROR)
            return;
        } else if (newPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_NEW_PASSWORD_ERROR)
            return;
        } else if (confirmPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_CONFIRM_PASSWORD_ERROR)
            return;
        } else if (!newPassword.equals(confirmPassword)) {
            showValidationMessage(AppConstant.NO_MATCH_PASSWORD_ERROR)
            return;
        } else if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return;
        }

        showProgress()

        val obj = JSONObject()
        try {
            obj.put("MethodName", "ChangeMyPassword")
            obj.put("UserID", userId)
            // Password is the stored current password used for authentication, separate from the
            // OldPassword the user typed.
            obj.put("Password", password)
            obj.put("NewPassword", newPassword)
            obj.put("OldPassword", oldPassword)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        val str = obj.toString()

        execute(str, CHANGE_PASSWORD_REQUEST_CODE)
    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        val jsonArray = JSONArray(response)
        val innerObject = jsonArray.getJSONObject(0)

        if (innerObject.getString("Status") == "0") {
            Toast.makeText(this, innerObject.getString("Description"), Toast.LENGTH_SHORT).show()

            // Password changed: drop the stored session and return to login
            val pref = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.clear()
            editor.commit()

            var intent = Intent(this, LoginActivity::class.java);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return to
            // screens of the old session.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent);
            finish();
        } else {
            val error = innerObject.getString("Error Description")
            showToast(error)
        }

    }

    override fun onErrorHandler(err: Throwable) {
    }
}
