/*
 * Base for dialog fragments that send one JSON string to the server and hand the reply back to a
 * subclass. A subclass calls showProgress, then execute with the request body and a request code.
 * execute runs the call on an IO thread, hides the progress dialog on the main thread, and passes
 * the body text and that same code to onResponseHandler, or the Throwable to onErrorHandler. The
 * code lets one subclass tell several kinds of request apart.
 */
package com.ralvavia.dialog

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.widget.Toast
import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.activity.BaseActivity
import com.ralvavia.util.CommonUtil
import com.ralvavia.util.network.ApiClient
import com.ralvavia.util.network.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException

abstract class BaseDialogView : DialogFragment() {
    private var parentActivity: BaseActivity? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Created once per dialog instance, when the fragment is constructed.
     */
    val requestInterface = ApiClient.getClient().create(RequestInterface::class.java)
    /**
     * Holds this dialog's request, so that its reply is dropped once the dialog is destroyed.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Called on the main thread with the full body text and the code that was passed to execute.
     */
    @Throws(JSONException::class)
    abstract fun onResponseHandler(response: String, requestCode: Int)
    /**
     * Called on the main thread after the progress dialog has been hidden and a generic error
     * toast has been shown.
     */
    abstract fun onErrorHandler(err: Throwable)

    /**
     * Any fragment already under the same tag is removed in the same transaction, so showing twice
     * leaves one dialog. The transaction goes on the back stack, so Back pops the dialog.
     */
    override fun show(fragmentManager: FragmentManager, tag: String) {
        val ft = fragmentManager.beginTransaction()
        val prevFragment = fragmentManager.findFragmentByTag(tag)
        if (prevFragment != null) {
            ft.remove(prevFragment)
        }
        ft.addToBackStack(null)

        super.show(ft, tag)
    }

    /**
     * Does nothing if no progress dialog has been shown or it has already closed.
     */
    fun hideProgress() {
        if (progressDialog != null) {
            val isShowing = progressDialog!!.isShowing
            if (isShowing) {
                progressDialog!!.cancel()
            }
        }
    }

    /**
     * Closes any earlier progress dialog first, so repeated calls don't stack spinners.
     */
    fun showProgress() {
        hideProgress()
        progressDialog = CommonUtil.showLoadingDialog(context)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // parentActivity is set only when the host is a BaseActivity; otherwise it stays null.
        if (context is BaseActivity) {
            parentActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Drops a request still in flight, and its progress dialog with it.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        hideProgress()
        super.onDestroy()
    }

    fun dismissDialog(tag: String) {
        dismiss()
    }

    /**
     * Reads the app's private preference file, and a missing key gives AppConstant.DEFAULT_VALUE.
     * The fragment must be attached, because activity is dereferenced with !!.
     */
    fun getFromPrefs(key: String): String {
        val prefs = activity!!.getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        return prefs.getString(key, AppConstant.DEFAULT_VALUE)
    }

    /**
     * The request is kept until the dialog is destroyed, so no callback runs after the dialog is
     * gone. A failed request, or a reply the handler cannot read, is told to the user.
     */
    fun execute(params: String, requestCode: Int) {

        // observeOn puts both callbacks on the main thread, while subscribeOn makes the request
        // run on an IO thread whatever its place in the chain.
        compositeDisposable.add(requestInterface.performServerRequest(params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                    { s ->
                        hideProgress()
                        // the body can only be read once
                        val response = s.string()
                        onResponseHandler(response, requestCode)
                        Log.d(" Response : ", response)
                    },
                    { error ->
                        hideProgress()
                        println(error)
                        Toast.makeText(activity, R.string.request_error_message, Toast.LENGTH_LONG).show()
                        onErrorHandler(error)


                    }
            ))

    }


}
