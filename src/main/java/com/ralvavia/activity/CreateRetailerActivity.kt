/*
 * Builds a form for creating a retailer account and sends it to the server as JSON requests
 * through the inherited execute call. Each request carries a request code, and onResponseHandler
 * branches on that code. On screen creation it loads the lists in a fixed chain: member types,
 * then packages, then states, each request issued only after the previous response succeeds.
 * Cities load only when the user picks a state. Spinner selections are copied into the string
 * fields, and createRetailer reads those fields to validate the form and build the final request.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.pojo.MemberTypePojo
import com.ralvavia.util.ConnectionDetector

import org.json.JSONException
import org.json.JSONObject

class CreateRetailerActivity : BaseActivity(), AdapterView.OnItemSelectedListener {
    /**
     * Each request code labels one server call, and onResponseHandler uses it to tell which
     * response arrived, so the five values must stay distinct.
     */
    private val MEMBER_TYPE_REQUEST_CODE = 1023;
    private val MEMBER_PACKAGE_REQUEST_CODE = 1024;
    private val STATE_REQUEST_CODE = 1025;
    private val CITY_REQUEST_CODE = 1026;
    private val CREATE_RETAILER_REQUEST_CODE = 1027;

    /**
     * These fields hold the stored credentials and the currently selected ids. An empty string
     * means nothing is selected, and createRetailer checks exactly that.
     */
    var userId: String = ""
    var password: String = ""
    var state: String = ""
    var city: String = ""
    var memberType: String = ""
    var packageType: String = ""

    /**
     * Each list holds a "Select …" placeholder with id "0" at index 0, followed by the server
     * entries in response order. A spinner position is therefore used directly as an index into
     * its list.
     */
    private var memberTypeList: ArrayList<MemberTypePojo>? = null
    private var memberPackageList: ArrayList<MemberTypePojo>? = null
    private var stateList: ArrayList<MemberTypePojo>? = null
    private var cityList: ArrayList<MemberTypePojo>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_retailer)

        // The progress bar is registered before initialize runs, because initialize starts the
        // first network request and calls showProgress.
        var progressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(progressBar)


        initialize()
        setListener()
    }

    private fun setListener() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener { createRetailer() }
    }

    private fun initialize() {
        setHeader("Create Retailer")
        findViewById<TextView>(R.id.tv_title_balance).visibility = View.GONE
        findViewById<TextView>(R.id.tv_balance).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_top_up).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_refresh_balance).visibility = View.GONE
        // The credentials are read once here and then reused in every request body this screen
        // builds.
        userId = getFromPrefs(AppConstant.MOBILE)
        password = getFromPrefs(AppConstant.PASSWORD)
        // One listener serves all four spinners, and onItemSelected tells them apart by the view
        // id of the parent.
        findViewById<Spinner>(R.id.member_type_spinner).onItemSelectedListener = this
        findViewById<Spinner>(R.id.packages_spinner).onItemSelectedListener = this
        findViewById<Spinner>(R.id.state_spinner).onItemSelectedListener = this
        findViewById<Spinner>(R.id.city_spinner).onItemSelectedListener = this
        // Only the member type request is started here. The package and state requests are chained
        // from its response, so nothing else needs to run at startup.
        fetchMemberTypes()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Maps a spinner position to the matching id. Position 0 is the placeholder and sets the field
     * to "" so validation rejects it. For example, choosing position 2 in the member type spinner
     * stores memberTypeList[2].memberTypeId. The lists are non-null here only because each spinner
     * receives an adapter after its list is built.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent!!.id) {
            R.id.member_type_spinner -> {
                if (position != 0)
                    memberType = memberTypeList!![position].memberTypeId
                else
                    memberType = ""
            }

            R.id.packages_spinner -> {
                if (position != 0)
                    packageType = memberPackageList!![position].memberTypeId
                else
                    packageType = ""
            }
            // A state selection does more than store an id. It also requests that state's cities,
            // and the response replaces cityList and the city spinner's adapter. Choosing position
            // 0 clears the state without issuing a request.
            R.id.state_spinner -> {
                if (position != 0) {
                    state = stateList!![position].memberTypeId
                    showProgress()
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("MethodName", "getmembercity")
                        jsonObject.put("UserID", userId)
                        jsonObject.put("Password", password)
                        jsonObject.put("StateID", state)
                    } catch (exception: JSONException) {
                        exception.printStackTrace()
                    }

                    // Unlike fetchMemberTypes and createRetailer, this city request is sent
                    // without checking connectivity first.
                    execute(jsonObject.toString(), CITY_REQUEST_CODE)
                } else
                    state = ""
            }
            R.id.city_spinner -> {
                if (position != 0)
                    city = cityList!![position].memberTypeId
                else
                    city = ""
            }
        }
    }

    /**
     * Starts the load chain. When there is no connection, it shows a message and returns before
     * showProgress, so no loader is left spinning and no later lists are requested.
     */
    private fun fetchMemberTypes() {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }

        showProgress()

        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "getmembertype")
            jsonObject.put("UserID", userId)
            jsonObject.put("Password", password)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        execute(jsonObject.toString(), MEMBER_TYPE_REQUEST_CODE)
    }


    private fun createRetailer() {
        // Connectivity is sampled up front but checked only after every field passes. A user who
        // is offline therefore sees field errors first.
        val isConnected = ConnectionDetector.isConnected(this)
        val userName = findViewById<TextInputEditText>(R.id.et_first_name).text.toString().trim()
        val firmName = findViewById<TextInputEditText>(R.id.et_firm_name).text.toString().trim()
        val email = findViewById<TextInputEditText>(R.id.et_email).text.toString().trim()
        val mobile = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()
        val tpass = findViewById<TextInputEditText>(R.id.et_txn_pass).text.toString().trim()

        // Checks run in form order and stop at the first failure, so exactly one message is shown
        // per tap. Text fields are trimmed before checking, so input made only of spaces counts as
        // empty.
        if (TextUtils.isEmpty(userName)) {
            showValidationMessage(AppConstant.EMPTY_FIRST_NAME_ERROR)
        } else if (TextUtils.isEmpty(memberType)) {
            showValidationMessage(AppConstant.EMPTY_MEMBER_TYPE_ERROR)
        } else if (TextUtils.isEmpty(packageType)) {
            showValidationMessage(AppConstant.EMPTY_PACKAGE_TYPE_ERROR)
        } else if (TextUtils.isEmpty(firmName)) {
            showValidationMessage(AppConstant.EMPTY_FIRM_NAME_ERROR)
        } else if (TextUtils.isEmpty(state)) {
            showValidationMessage(AppConstant.EMPTY_STATE_ERROR)
        } else if (TextUtils.isEmpty(city)) {
            showValidationMessage(AppConstant.EMPTY_CITY_ERROR)
        } else if (TextUtils.isEmpty(email)) {
            showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(mobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (TextUtils.isEmpty(tpass)) {
            showValidationMessage(AppConstant.EMPTY_TXN_PASS_MESSAGE)
        } else if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()

            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "createretailer")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("FirstName", userName)
                // LastName, Address and PinCode are always sent as empty strings, because this
                // form has no inputs for them.
                jsonObject.put("LastName", "")
                jsonObject.put("Address", "")
                jsonObject.put("PinCode", "")
                jsonObject.put("EmailID", email)
                jsonObject.put("Mobile", mobile)
                jsonObject.put("StateID", state)
                jsonObject.put("CityID", city)
                jsonObject.put("PackageID", packageType)
                jsonObject.put("MemberTypeID", memberType)
                jsonObject.put("companyName", firmName)
                jsonObject.put("Tpass", tpass)
            } catch (exception: JSONException) {
                exception.printStackTrace()
            }
            execute(jsonObject.toString(), CREATE_RETAILER_REQUEST_CODE)
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

    /**
     * The response text is parsed once, then handled by the branch matching the request code. A
     * response that is not valid JSON makes the JSONObject constructor throw before any branch
     * runs. In every branch, Status "0" means success, and any other status shows the server's
     * "Error Description".
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        val jsonObject = JSONObject(response)
        if (requestCode == MEMBER_TYPE_REQUEST_CODE) {
            // The list is replaced before the status is checked. On failure it is left holding no
            // entries at all, not even the placeholder.
            memberTypeList = ArrayList()
            if (jsonObject.getString("Status") == "0") {
                val jsonArray = jsonObject.getJSONArray("data")
                // The placeholder takes index 0 so that the spinner starts on a prompt, and its id
                // "0" is never stored because onItemSelected maps position 0 to "".
                var dummyPojo = MemberTypePojo("Select Member Type", "0")
                memberTypeList!!.add(dummyPojo)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject1 = jsonArray.getJSONObject(i)
                    val memberType = jsonObject1.getString("membertype")
                    val memberTypeId = jsonObject1.getString("membertypeid")
                    val memberTypePojo = MemberTypePojo(memberType, memberTypeId)
                    memberTypeList!!.add(memberTypePojo)
                }
                // The adapter is built from the same list that onItemSelected indexes, which keeps
                // spinner positions and list indices aligned.
                val memberTypeAdapter = ArrayAdapter<MemberTypePojo>(this, android.R.layout.simple_spinner_dropdown_item, memberTypeList)
                memberTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(R.id.member_type_spinner).adapter = memberTypeAdapter


                showProgress()
                // This jsonObject is a new request body that shadows the parsed response inside
                // this block. The response itself has already been fully read by this point.
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("MethodName", "getmemberpackage")
                    jsonObject.put("UserID", userId)
                    jsonObject.put("Password", password)
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                }
                // The package request is issued only after member types load successfully. If
                // member types fail, the package and state spinners are never filled.
                execute(jsonObject.toString(), MEMBER_PACKAGE_REQUEST_CODE)
            } else
                showToast(jsonObject.getString("Error Description"))
        } else if (requestCode == MEMBER_PACKAGE_REQUEST_CODE) {
            memberPackageList = ArrayList()
            if (jsonObject.getString("Status") == "0") {
                val jsonArray = jsonObject.getJSONArray("data")

                // Packages read the PackageName and PackageID keys but are stored in the same pair
                // type used for member types.
                var dummyPojo = MemberTypePojo("Select Package", "0")
                memberPackageList!!.add(dummyPojo)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject1 = jsonArray.getJSONObject(i)
                    val memberType = jsonObject1.getString("PackageName")
                    val memberTypeId = jsonObject1.getString("PackageID")
                    val memberTypePojo = MemberTypePojo(memberType, memberTypeId)
                    memberPackageList!!.add(memberTypePojo)
                }
                val memberTypeAdapter = ArrayAdapter<MemberTypePojo>(this, android.R.layout.simple_spinner_dropdown_item, memberPackageList)
                memberTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(R.id.packages_spinner).adapter = memberTypeAdapter


                showProgress()
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("MethodName", "getmemberstate")
                    jsonObject.put("UserID", userId)
                    jsonObject.put("Password", password)
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                }
                // The state request closes the automatic chain. After this, further loading
                // depends on user selections.
                execute(jsonObject.toString(), STATE_REQUEST_CODE)
            } else
                showToast(jsonObject.getString("Error Description"))
        } else if (requestCode == STATE_REQUEST_CODE) {
            stateList = ArrayList()
            if (jsonObject.getString("Status") == "0") {
                // The state and city responses read their array from "Data", while the member type
                // and package responses read it from "data". A response using the other key makes
                // getJSONArray throw.
                val jsonArray = jsonObject.getJSONArray("Data")

                var dummyPojo = MemberTypePojo("Select State", "0")
                stateList!!.add(dummyPojo)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject1 = jsonArray.getJSONObject(i)
                    val memberType = jsonObject1.getString("StateName")
                    val memberTypeId = jsonObject1.getString("StateID")
                    val stateListPojo = MemberTypePojo(memberType, memberTypeId)
                    stateList!!.add(stateListPojo)
                }

                val stateListAdapter = ArrayAdapter<MemberTypePojo>(this, android.R.layout.simple_spinner_dropdown_item, stateList)
                stateListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(R.id.state_spinner).adapter = stateListAdapter
            } else
                showToast(jsonObject.getString("Error Description"))
        } else if (requestCode == CITY_REQUEST_CODE) {
            // A new city response replaces the previous list and adapter, so cities from an
            // earlier state are discarded whenever a state is chosen again; a refused one leaves
            // the city spinner empty and no city chosen.
            cityList = ArrayList()
            if (jsonObject.getString("Status") == "0") {
                val jsonArray = jsonObject.getJSONArray("Data")
                var dummyPojo = MemberTypePojo("Select City", "0")
                cityList!!.add(dummyPojo)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject1 = jsonArray.getJSONObject(i)
                    val memberType = jsonObject1.getString("CityName")
                    val memberTypeId = jsonObject1.getString("CityID")
                    val cityListPojo = MemberTypePojo(memberType, memberTypeId)
                    cityList!!.add(cityListPojo)
                }
            } else {
                city = ""
                showToast(jsonObject.getString("Error Description"))
            }

            val cityListAdapter = ArrayAdapter<MemberTypePojo>(this, android.R.layout.simple_spinner_dropdown_item, cityList)
            cityListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            findViewById<Spinner>(R.id.city_spinner).adapter = cityListAdapter
        } else if (requestCode == CREATE_RETAILER_REQUEST_CODE) {
            // On success, the server's Description is shown through optString, which yields "" if
            // the key is absent. The screen then closes. On failure the screen stays open with all
            // entered values kept.
            if (jsonObject.getString("Status") == "0") {
                val message = jsonObject.optString("Description")
                showToast(message)
                finish()
            } else
                showToast(jsonObject.getString("Error Description"))
        }
    }


}
