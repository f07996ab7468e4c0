/*
 * Base screen for the app's activities: it sends server requests and hands each reply to the
 * subclass's handlers, and it holds shared helpers for headers, the progress spinner, permissions,
 * preferences, input checks, date text and user messages. onCreate must run before most helpers
 * are used, because it sets the log tag and the default preferences that the permission checks
 * read. A request goes from execute through Retrofit on an IO thread, then back to the main
 * thread, where the spinner is hidden and onResponseHandler or onErrorHandler is called with the
 * request code. Each subscription goes into compositeDisposable, which onDestroy disposes.
 */
package com.ralvavia.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.brarenix.util.AppConstant
import com.pd.chocobar.ChocoBar
import com.ralvavia.R
import com.ralvavia.util.ConnectionDetector
import com.ralvavia.util.network.ApiClient
import com.ralvavia.util.network.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Built once for each activity instance, as soon as the object is constructed; refreshBalance
     * and every execute call send their JSON text through it.
     */
    val requestInterface = ApiClient.getClient().create(RequestInterface::class.java)
    /**
     * Holds this screen's requests, so that their replies are dropped once the screen is destroyed.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Default shared preferences, set in onCreate; only the permission flags use it. The other
     * save and get helpers use the AppConstant.PREF_NAME file instead, so clearing that file at
     * logout leaves these flags in place.
     */
    private var sharedPreferences: SharedPreferences? = null
    /**
     * Set in onCreate; execute and refreshBalance use it for log tags, so calling them earlier
     * throws an uninitialized property error.
     */
    private lateinit var TAG: String

    /**
     * Request code that refreshBalance passes to execute, so that a subclass's onResponseHandler
     * can tell balance replies from its own.
     */
    val GET_BALANCE_REQUEST_CODE: Int = 1003

    lateinit var header: TextView
    /**
     * Must be set through setupProgressBar before showProgress, hideProgress, execute or
     * refreshBalance run, because each of them touches it.
     */
    lateinit var progressBar: ProgressBar
    lateinit var appbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        TAG = javaClass.simpleName
    }

    override fun onDestroy() {
        // Disposing first drops any reply that arrives later, so the handlers never run on a
        // destroyed screen; RxJava also disposes any subscription added to the composite after
        // this point.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * The layout must contain header, iv_refresh_balance and iv_top_up, or the matching
     * findViewById call throws. Unlike setHeader, it leaves the back button alone.
     */
    fun setDashboardHeader(header: String) {
        findViewById<TextView>(R.id.header).text = header
        findViewById<ImageView>(R.id.iv_refresh_balance).setOnClickListener {
            refreshBalance()
        }

        //topUpRequestActivity
        findViewById<ImageView>(R.id.iv_top_up).setOnClickListener {
            startActivity(Intent(this, TopUpRequestActivity::class.java))
        }
    }

    fun setupProgressBar(pb: ProgressBar) {
        progressBar = pb
    }

    /**
     * Needs the same views as setDashboardHeader, plus a back view. showHide flips the back
     * button, so a button that starts visible in the layout ends up invisible, and one that starts
     * invisible or gone ends up visible.
     */
    fun setHeader(header: String) {
        findViewById<TextView>(R.id.header).text = header
        val backButton = findViewById<ImageView>(R.id.back)
        showHide(backButton)
        backButton.setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.iv_refresh_balance).setOnClickListener {
            refreshBalance()
        }

        //topUpRequestActivity
        findViewById<ImageView>(R.id.iv_top_up).setOnClickListener {
            startActivity(Intent(this, TopUpRequestActivity::class.java))
        }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun hideProgress() {
        // Clearing FLAG_NOT_TOUCHABLE lets the user touch the screen again after showProgress
        // blocked it.
        progressBar.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    fun showProgress() {
        // Starts from the hidden state, so a second call leaves one consistent state: spinner
        // visible and touches blocked until hideProgress runs.
        hideProgress()
        progressBar.visibility = View.VISIBLE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    fun showHide(view: View) {
        // Only VISIBLE counts as shown, so a GONE view becomes VISIBLE, and a visible view becomes
        // INVISIBLE, which keeps its layout space.
        view.visibility = if (view.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }

    fun isEmailValid(email: String): Boolean {
        val expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
        val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    fun passCombination(pass: String): Boolean {
        // Lookaheads require at least one letter (case-insensitive, so upper case counts), one
        // digit and one of the listed symbols, with six characters or more overall. "abc12#"
        // passes; "abcdef1" fails because it has no symbol.
        val expression = "(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@\$%^&*-]).{6,}\$"
        val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(pass)
        return matcher.matches()
    }


    fun hideSoftKeyboard() {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Nothing to hide when no view has focus
        val focus = this.currentFocus ?: return
        imm.hideSoftInputFromWindow(focus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun hasRuntimePermissions(): Boolean {
        // True only on API 23 and above, where permissions are granted at runtime; on older
        // releases, hasPermission treats every permission as granted.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
    }

    fun makePostRequestSnack(message: String, size: Int) {
        // Shows the count before the message, so size 3 and "items" give "3 items", then closes
        // this screen.
        Toast.makeText(applicationContext, size.toString() + " " + message, Toast.LENGTH_SHORT).show()
        finish()
    }

    fun hasPermission(permission: String): Boolean {
        if (hasRuntimePermissions()) {
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }
        return true
    }


    fun shouldWeAsk(permission: String): Boolean {
        // Reads the flag from the default preferences, where a key that was never written counts
        // as true. Calling it before onCreate throws, because of the !! on the preferences field.
        return sharedPreferences!!.getBoolean(permission, true)
    }

    /**
     * Writes to the preferences passed in, so shouldWeAsk only sees the false flag when the caller
     * passes the same default preferences.
     */
    fun markAsAsked(permission: String, sharedPreferences: SharedPreferences) {
        sharedPreferences.edit().putBoolean(permission, false).apply()
    }

    fun clearMarkAsAsked(permission: String) {
        // Resets the flag to true. Before onCreate the safe calls make this a no-op.
        sharedPreferences?.edit()?.putBoolean(permission, true)?.apply()
    }

    /**
     * Returns each wanted permission that is not granted yet, whether or not it was asked for
     * before, in the order given. Below API 23 the list is always empty.
     */
    fun findUnAskedPermissions(wanted: ArrayList<String>): ArrayList<String> {
        var result: ArrayList<String> = ArrayList<String>()
        for (perm in wanted) {
            if (!hasPermission(perm)) {
                result.add(perm)
            }
        }
        return result
    }

    /**
     * A permission is listed only if it is not granted and its flag was set to false by
     * markAsAsked.
     */
    fun findRejectedPermissions(wanted: ArrayList<String>): ArrayList<String> {
        var result: ArrayList<String> = ArrayList<String>()
        for (perm in wanted) {
            if (!hasPermission(perm) && !shouldWeAsk(perm)) {
                result.add(perm)
            }
        }
        return result
    }

    fun setProfileImageInLayout(ctx: Context, url: String?, image: ImageView) {
        // A null or empty URL skips loading, so the ImageView keeps whatever it shows already;
        // otherwise the default user icon shows while loading and the launcher icon shows if
        // loading fails.
        if (url != null && url != "")
            Glide.with(ctx).load(url)
                .placeholder(R.mipmap.user_icon_default)
                .error(R.mipmap.ic_launcher)
                .into(image)
    }

    fun setdata(ctx: Context, url: String?, image: ImageView) {
        // Loads the image the same way as setProfileImageInLayout, with the same placeholder and
        // error image.
        if (url != null && url != "")
            Glide.with(ctx).load(url)
                .placeholder(R.mipmap.user_icon_default)
                .error(R.mipmap.ic_launcher)
                .into(image)
    }

    fun getDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyy/MM/dd", Locale.US);
    }

    @Throws(ParseException::class)
    fun changeDateFromat(date: String): String {
        var getdate = SimpleDateFormat("yyyy-MM-dd")
        // Parses the "yyyy-MM-dd" form and prints the day and full month name in the device's
        // default locale, so month 03 and day 05 give "05 March" in English. The year is dropped,
        // and text that does not parse throws ParseException.
        var outputDateStr = SimpleDateFormat("dd MMMM").format(getdate.parse(date))
        return outputDateStr
    }

    @Throws(ParseException::class)
    fun changeDateTimeFromat(date: String): String {
        var getdate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Prints a 12-hour time with a marker, so month 03, day 05 and 14:07:00 give "05 March,
        // 02:07 PM" in an English locale. The seconds and the year are dropped.
        var outputDateStr = SimpleDateFormat("dd MMMM, hh:mm a").format(getdate.parse(date))
        return outputDateStr
    }

    fun getCurrentMonth(): String {
        val c = Calendar.getInstance()
        // Calendar.MONTH counts from zero, so March is 2. Adding one gives "3", with no leading
        // zero.
        val mon = c.get(Calendar.MONTH)
        val month = mon + 1
        return month.toString();

    }

    fun getChangedDate(date: String): String {
        // The input must split on "-" into at least three parts, or the destructuring throws an
        // index error. Only an exact two-digit month from "01" to "12" is named; a month part of
        // "03" with day part "05" gives "05 March" followed by the year, while "3" gives an empty
        // string.
        val (year, month, day) = date.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        when (month) {
            "01" -> return "$day Jan $year"
            "02" -> return "$day Feb $year"
            "03" -> return "$day March $year"
            "04" -> return "$day April $year"
            "05" -> return "$day May $year"
            "06" -> return "$day June $year"
            "07" -> return "$day July $year"
            "08" -> return "$day August $year"
            "09" -> return "$day Sep $year"
            "10" -> return "$day Oct $year"
            "11" -> return "$day Nov $year"
            "12" -> return "$day Dec $year"
            else -> return ""
        }
    }

    fun saveIntoPrefs(key: String, value: String) {
        val pref = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putString(key, value)
        // commit writes to disk before returning, so a value read straight after the save sees it;
        // every save helper here uses the AppConstant.PREF_NAME file.
        editor.commit()
    }

    fun saveIntIntoPrefs(key: String, value: Int) {
        val pref = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putInt(key, value)
        editor.commit()
    }

    fun saveDoubleIntoPrefs(key: String, value: Double) {
        val pref = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        // SharedPreferences has no double type, so the value is stored as its raw 64-bit pattern
        // in a long, and getDoubleFromPrefs turns it back.
        editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
        editor.commit()
    }

    fun getFromPrefs(key: String): String {
        val pref = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        // A missing key returns AppConstant.DEFAULT_VALUE, not null.
        return pref.getString(key, AppConstant.DEFAULT_VALUE)
    }

    fun getIntFromPrefs(key: String): Int {
        val pref = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        return pref.getInt(key, 0)
    }

    fun getDoubleFromPrefs(key: String): Double {
        val pref = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        // A missing key falls back to the bit pattern of 0.0, so the result is 0.0.
        return java.lang.Double.longBitsToDouble(
            pref.getLong(
                key,
                java.lang.Double.doubleToLongBits(0.toDouble())
            )
        )
    }

    fun saveBooleanIntoPrefs(key: String, value: Boolean) {
        val pref = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun getBooleanFromPrefs(key: String): Boolean {
        val pref = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        return pref.getBoolean(key, false)
    }

    /**
     * The first branch with a matching constant shows its toast. A code that matches no branch
     * shows nothing.
     */
    fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            showToast(getString(R.string.internet_failure))
        } else if (errorCode == AppConstant.EMPTY_EMAIL_ERROR) {
            showToast(getString(R.string.empty_email_error_message))
        } else if (errorCode == AppConstant.INVALID_EMAIL_ERROR) {
            showToast(getString(R.string.invalid_email_error_message))
        } else if (errorCode == AppConstant.EMPTY_PASSWORD_ERROR) {
            showToast(getString(R.string.empty_password_error_message))

        } else if (errorCode == AppConstant.LOGIN_FAILURE) {
            showToast(getString(R.string.login_failure))
        } else if (errorCode == AppConstant.EMPTY_AMOUNT_ERROR) {
            showToast(getString(R.string.empty_amount_error_message))
        } else if (errorCode == AppConstant.AMOUNT_ZERO_ERROR) {
            showToast(getString(R.string.amount_zero_message))
        } else if (errorCode == AppConstant.CIRCLE_ERROR) {
            showToast(getString(R.string.circle_error_message))
        } else if (errorCode == AppConstant.INVALID_LANDLINE_ERROR) {
            showToast(getString(R.string.landline_error_message))
        } else if (errorCode == AppConstant.INVALID_ACCOUNT_ERROR) {
            showToast(getString(R.string.account_error_message))
        } else if (errorCode == AppConstant.INVALID_BILLING_UNIT_ERROR) {
            showToast(getString(R.string.billing_unit_error_message))
        } else if (errorCode == AppConstant.INVALID_CONSUMER_NUMBER_ERROR) {
            showToast(getString(R.string.consumer_number_error_message))
        } else if (errorCode == AppConstant.INVALID_BILL_GROUP_ERROR) {
            showToast(getString(R.string.bill_group_error_message))
        } else if (errorCode == AppConstant.INVALID_POLICY_ERROR) {
            showToast(getString(R.string.policy_error_message))
        } else if (errorCode == AppConstant.INVALID_DOB_ERROR) {
            showToast(getString(R.string.dob_error_message))
        } else if (errorCode == AppConstant.EMPTY_DATE_ERROR) {
            showToast(getString(R.string.empty_date_error_message))
        } else if (errorCode == AppConstant.PAYMENT_MODE_ERROR) {
            showToast(getString(R.string.payment_mode_error_message))
        } else if (errorCode == AppConstant.REMARK_MODE_ERROR) {
            showToast(getString(R.string.remark_error_message))
        } else if (errorCode == AppConstant.BANK_DETAIL_ERROR) {
            showToast(getString(R.string.empty_bank_error_message))
        } else if (errorCode == AppConstant.EMPTY_OLD_PASSWORD_ERROR) {
            showToast(getString(R.string.empty_old_pass_error_message))
        } else if (errorCode == AppConstant.EMPTY_NEW_PASSWORD_ERROR) {
            showToast(getString(R.string.empty_new_pass_error_message))
        } else if (errorCode == AppConstant.EMPTY_CONFIRM_PASSWORD_ERROR) {
            showToast(getString(R.string.empty_confirm_pass_error_message))
        } else if (errorCode == AppConstant.NO_MATCH_PASSWORD_ERROR) {
            showToast(getString(R.string.no_match_pass_error_message))
        } else if (errorCode == AppConstant.EMPTY_FIRST_NAME_ERROR) {
            showToast(getString(R.string.name_error_message))
        } else if (errorCode == AppConstant.EMPTY_MEMBER_TYPE_ERROR) {
            showToast(getString(R.string.member_empty_message))
        } else if (errorCode == AppConstant.EMPTY_PACKAGE_TYPE_ERROR) {
            showToast(getString(R.string.package_empty_message))
        } else if (errorCode == AppConstant.EMPTY_FIRM_NAME_ERROR) {
            showToast(getString(R.string.firm_name_error_message))
        } else if (errorCode == AppConstant.EMPTY_STATE_ERROR) {
            showToast(getString(R.string.state_error_message))
        } else if (errorCode == AppConstant.EMPTY_CITY_ERROR) {
            showToast(getString(R.string.city_error_message))
        } else if (errorCode == AppConstant.EMPTY_EMAIL_ERROR_MESSAGE) {
            showToast(getString(R.string.email_error_message))
        } else if (errorCode == AppConstant.EMPTY_MOBILE_ERROR) {
            showToast(getString(R.string.empty_email_error_message))
        } else if (errorCode == AppConstant.EMPTY_TXN_PASS_MESSAGE) {
            showToast(getString(R.string.txn_pass_error_message))
        } else if (errorCode == AppConstant.EMPTY_RETAILER_MESSAGE) {
            showToast(getString(R.string.empty_retailer_error_message))
        } else if (errorCode == AppConstant.INVALID_MOBILE_ERROR) {
            showToast(getString(R.string.invalid_mobile_error_message))
        } else if (errorCode == AppConstant.EMPTY_OTP_ERROR) {
            showToast(getString(R.string.empty_otp_error_message))
        } else if (errorCode == AppConstant.EMPTY_COMPANY_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_company_error_message))
        } else if (errorCode == AppConstant.EMPTY_OUTLET_NAME_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_outlet_name_error_message))
        } else if (errorCode == AppConstant.EMPTY_PAN_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_outlet_pan_error_message))
        } else if (errorCode == AppConstant.EMPTY_PINCODE_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_pincode_error_message))
        } else if (errorCode == AppConstant.EMPTY_ADDRESS_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_address_error_message))
        } else if (errorCode == AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_account_no_error_message))
        } else if (errorCode == AppConstant.EMPTY_BANK_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_bank_error_message))
        } else if (errorCode == AppConstant.EMPTY_IFSC_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_ifsc_error_message))
        } else if (errorCode == AppConstant.EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_beneficiary_name_error_message))
        } else if (errorCode == AppConstant.EMPTY_CONFIRM_AMOUNT_ERROR) {
            showToast(getString(R.string.empty_confirm_amount_message))
        } else if (errorCode == AppConstant.NO_MATCH_AMOUNT_AND_CONFIRM_AMOUNT_ERROR) {
            showToast(getString(R.string.no_match_amount_error_message))
        } else if (errorCode == AppConstant.EMPTY_TOTAL_PAY_AMOUNT_ERROR) {
            showToast(getString(R.string.empty_total_pay_amount_message))
        } else if (errorCode == AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_from_date_error_message))
        } else if (errorCode == AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE) {
            showToast(getString(R.string.empty_to_date_error_message))
        } else if (errorCode == AppConstant.EMPTY_SUBSCRIBER_ERROR) {
            showToast(getString(R.string.empty_subscriber_id_error_message))
        }

    }

    fun showSnackBar(text: String) {
        ChocoBar.builder().setActivity(this).setText(text).setDuration(0).red().show()
    }

    fun getAndroidId(): String {
        return Settings.Secure.getString(getContentResolver(),
            Settings.Secure.ANDROID_ID)
    }

    @Throws(JSONException::class)
    abstract fun onResponseHandler(response: String, requestCode: Int)

    abstract fun onErrorHandler(err: Throwable)

    /**
     * Returns the request's subscription, which a screen may dispose of to drop a reply it no
     * longer wants. A failed request, or a reply its handler cannot read, is told to the user.
     */
    fun execute(params: String, requestCode: Int): Disposable {
        // The request is logged with its Password value masked.
        Log.d("$TAG Request : ", maskPassword(params))
        return requestInterface.performServerRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    hideProgress()
                    // The body can only be read once
                    val res = response.string()
                    // Gets the same requestCode that was passed to execute, for example
                    // GET_BALANCE_REQUEST_CODE when the call came from refreshBalance.
                    onResponseHandler(res, requestCode)
                    Log.d("$TAG Response : ", res)
                }, { err ->
                    hideProgress()
                    println(err)
                    // The generic error toast is shown first, then onErrorHandler runs, so a
                    // subclass can add its own reaction but cannot stop the toast.
                    showToast(getString(R.string.request_error_message))
                    onErrorHandler(err)
                })
                .also { compositeDisposable.add(it) }
    }

    // Hides the password before a request is logged
    private fun maskPassword(params: String): String {
        // Only a top-level "Password" key is replaced. Text that is not a JSON object is returned
        // unchanged, and so are nested passwords. For example, {"UserID":"u","Password":"p"} is
        // logged with "****" as the password.
        return try {
            val json = JSONObject(params)
            if (json.has("Password")) {
                json.put("Password", "****")
            }
            json.toString()
        } catch (e: JSONException) {
            params
        }
    }

    fun appLogout() {
        val mAlertDialog = AlertDialog.Builder(this)
        // Back and outside taps cannot dismiss the dialog, so the user must choose Yes or No.
        mAlertDialog.setCancelable(false)
        mAlertDialog.setMessage(getResources().getString(R.string.applogout))
        mAlertDialog.setPositiveButton("Yes") { dialog, which ->

            val pref = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            // Clearing the AppConstant.PREF_NAME file removes everything the save helpers stored,
            // including the mobile number and password that refreshBalance reads. The permission
            // flags live in the default preferences and are kept.
            editor.clear()
            editor.commit()
            val i = Intent(this, LoginActivity::class.java)
            startActivity(i)
            // Finishes every activity listed in AppConstant.ACTIVITIES after LoginActivity is
            // started, then finishes this one.
            for (i in AppConstant.ACTIVITIES.indices) {
                AppConstant.ACTIVITIES[i].finish()
            }
            finish()
        }

        mAlertDialog.setNegativeButton("No") { dialog, which -> dialog.cancel() }

        val alertDialog = mAlertDialog.create()
        alertDialog.show()
    }


    fun refreshBalance() {
        // The spinner appears and touches are blocked before the connection check, so the offline
        // branch must hide it again.
        showProgress()
        var isConnected: Boolean = ConnectionDetector.isConnected(this);
        // Reads the stored mobile number and password; if either was never saved,
        // AppConstant.DEFAULT_VALUE is sent instead.
        var Mobile = getFromPrefs(AppConstant.MOBILE)
        var pwd = getFromPrefs(AppConstant.PASSWORD)
        if (!isConnected) {
            hideProgress()
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            //data
            val jsonRequest = JSONObject()
            try {
                jsonRequest.put("MethodName", "GetBalance")
                jsonRequest.put("UserID", Mobile)
                jsonRequest.put("Password", pwd)
            } catch (e1: JSONException) {
                // A failed put is only printed, and the request is still sent with whatever fields
                // were set.
                e1.printStackTrace()
            }

            // This logs the masked request once; execute then logs the same masked request again.
            Log.d(TAG + " Request : ", maskPassword(jsonRequest.toString()))
            // The returned subscription is not kept here, but execute has added it to
            // compositeDisposable, so onDestroy still disposes it.
            execute(jsonRequest.toString(), GET_BALANCE_REQUEST_CODE)
        }
    }

}
