package com.ralvavia.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast

import com.ralvavia.R
import com.ralvavia.util.network.ApiClient
import com.ralvavia.util.network.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import org.json.JSONException

/**
 * Base for fragments that call the server through execute and take the result in onResponseHandler
 * or onErrorHandler; subclasses must call setupProgressBar before showProgress or hideProgress.
 */
abstract class BaseFragment : Fragment() {
    private var TAG: String = javaClass.simpleName

    lateinit var   progressBar: ProgressBar
    /**
     * Built once per fragment instance when the fragment object is constructed.
     */
    val requestInterface: RequestInterface = ApiClient.getClient().create(RequestInterface::class.java)
    /**
     * Holds this fragment's requests, so that their replies are dropped once the fragment is
     * destroyed; it stays usable for the same fragment added again.
     */
    private val compositeDisposable = CompositeDisposable()
     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
     }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    fun setupProgressBar(pb: ProgressBar) {
        progressBar = pb
    }

    /**
     * Removes FLAG_NOT_TOUCHABLE so the window takes touches again after a request ends; throws if
     * the fragment is not attached, because activity is forced non-null.
     */
    fun hideProgress() {
        progressBar.visibility = View.GONE
        activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Calls hideProgress first so the flag is cleared before it is set again, so two calls in a
     * row still leave exactly one block in place.
     */
    fun showProgress() {
        hideProgress()
        progressBar.visibility = View.VISIBLE
        // While the bar shows, the whole activity window ignores touches, so the user cannot start
        // a second request.
        activity!!.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * The request runs on an io thread and both callbacks run on the main thread, so they may
     * touch views directly. A failed request, or a reply the handler cannot read, is told to the
     * user.
     */
    fun execute(params: String, requestCode: Int) {


        // Kept until the fragment is destroyed, so no callback arrives after the fragment is gone.
        compositeDisposable.add(
                requestInterface.performServerRequest(params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(Consumer<ResponseBody> { t ->
                            hideProgress()
                            // The body can be read only once, so it is kept in a local for both
                            // the handler and the log.
                            val responseBody = t.string()
                            onResponseHandler(responseBody,requestCode)
                            Log.d(this.TAG + " Response : ", responseBody)
                        }, Consumer<Throwable> { e ->
                            hideProgress()
                            println(e)
                            Toast.makeText(activity, R.string.request_error_message, Toast.LENGTH_SHORT).show()
                            onErrorHandler(e)
                        }))
    }


    /**
     * A JSONException thrown here goes to the subscribe error path instead of onErrorHandler.
     */
    @Throws(JSONException::class)
    abstract fun onResponseHandler( response: String, requestCode: Int)
    abstract fun onErrorHandler(err: Throwable)
    }
