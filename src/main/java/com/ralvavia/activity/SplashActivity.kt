/*
 * Runs the splash screen. It requests the company logo over the network and then moves to the
 * login or main screen. getCompanyLogo subscribes on the io scheduler and handles the result on
 * the main thread. A reply with status "0" stores the logo in preferences, shows it, and starts a
 * 3-second delayed hop chosen by whether a user id is saved. Without a connection, or when the
 * request fails, it shows a persistent retry bar that calls getCompanyLogo again.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.os.Handler
import android.content.Intent
import android.view.View

import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import com.pd.chocobar.ChocoBar
import com.ralvavia.R
import com.ralvavia.pojo.CompanyDetailPojo
import com.ralvavia.util.ConnectionDetector
import com.ralvavia.util.network.AppApiHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_splash.*

import org.json.JSONException
import org.json.JSONObject

class SplashActivity : BaseActivity() {
    /**
     * Runs the delayed hop; a splash destroyed before it runs removes it, so it opens nothing.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        setupProgressBar(progressbar)
        initialize()
    }

    private fun initialize() {
        getCompanyLogo()
    }

    fun getCompanyLogo() {
        val requestObject = JSONObject()
        val requestParams = HashMap<String, String>()
        try {
            requestObject.put("MethodName", "GetCompanyLogo")
            requestParams["Request"] = requestObject.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Progress is shown only when a request is actually sent. Both the success and the error
        // consumer hide it again.
        if (ConnectionDetector.isConnected(this)) {
            showProgress()
            compositeDisposable.add(AppApiHelper().getCompanyLogo(requestObject.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { companyDetailPojos: List<CompanyDetailPojo> ->
                        hideProgress()
                        // Only the first element of the reply is checked. A non-zero status shows
                        // its error text and the screen stays on the splash.
                        if (companyDetailPojos[0].status.equals("0")) {
                            saveIntoPrefs(AppConstant.LOGO, companyDetailPojos[0].companyLogo!!)
                            iv_logo.loadImage(companyDetailPojos[0].companyLogo!!)
                            navigateToHome()
                        } else {
                            showToast(companyDetailPojos[0].errorDescription!!)
                        }
                    }, Consumer {
                        hideProgress()
                        println(it)
                        showRetryBar(getString(R.string.request_error_message))
                    }))
        } else {
            showRetryBar("Internet is not Connected.")
        }
    }

    private fun showRetryBar(text: String) {
        // LENGTH_INDEFINITE keeps the bar up until Retry is tapped. Retry repeats the whole
        // connectivity check and request.
        ChocoBar.builder().setActivity(this)
                .setText(text)
                .setDuration(ChocoBar.LENGTH_INDEFINITE)
                .red()
                .setAction("Retry", object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        getCompanyLogo()
                    }
                }).show()
    }

    fun navigateToHome() {
        // The 3000 ms delay keeps the logo visible before leaving. finish() in both branches
        // removes the splash from the back stack.
        handler.postDelayed(object : Runnable {
            override fun run() {
                // An empty saved user id sends the user to LoginActivity. Any other value goes
                // straight to MainActivity.
                if (getFromPrefs(AppConstant.USER_ID) == "") {
                    startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                    finish()
                } else {
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                }
            }
        }, 3000)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onErrorHandler(err: Throwable) {
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
    }
}
