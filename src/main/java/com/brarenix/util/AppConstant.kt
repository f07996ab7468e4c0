/*
 * Holds app-wide constants in one singleton: a name string and key strings for stored values,
 * regexes for email and password checks, small request codes, numbered validation error codes, and
 * shared mutable collections. serviceName() and serviceIcon() fill two maps keyed by the same
 * service id strings, so one id yields both a label and a drawable. Both maps stay empty until
 * their filler runs. ACTIVITIES and circleList live as long as the object and are shared by every
 * caller that reads or writes them.
 */
package com.brarenix.util

import android.app.Activity
import com.ralvavia.R
import com.ralvavia.pojo.CirclePojo

object AppConstant {

    internal val PREF_NAME = "com.pixyrsrecharge.prefs"
    internal val DEFAULT_VALUE = ""
    internal val DEVICE_ID = "device_id"
    internal val ANDROID_ID = "Android_ID"
    internal val IMEIid = "IMEI"
    internal val IPADDRESS = "IPADDRESS"
    internal val USER_ID = "user_id"
    internal val NAME = "name"
    internal val First_Name = "first_name"
    internal val Last_Name = "last_name"
    internal val EMAIL = "email"
    internal val MOBILE = "mobile"
    internal val BALANCE = "balance"
    internal val ADDRESS = "Address"
    internal val PICTURE = "Picture"
    internal val DATE_OF_BIRTH = "date_of_birth"
    internal val PACKAGE_ID = "package_id"
    internal val MEMBER_TYPE_ID = "member_type_id"
    internal val PASSWORD = "password"
    internal val LOGO = "company_logo"
    internal val SUPPORT_MAIL = "support_mail"
    internal val SUPPORT_NUMBER = "suport_number"
    internal val CUSTOMER_CARE_NUMBER = "customer_care_number"


    internal val EMAIL_REGEX = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}"
    /**
     * Lookaheads demand at least one lowercase letter, one digit and one of #?!@$%^&*- anywhere,
     * plus six or more characters in total. Uppercase is never required. "abc12!" passes, while
     * "abcdef1" fails for lack of a symbol. The dollar sign is escaped only so Kotlin does not
     * read it as a template.
     */
    internal val PASSWORD_REGEX = "(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@\$%^&*-]).{6,}$"
    /**
     * A mutable list of Activity references. This object never adds to it or clears it, so its
     * callers own its contents.
     */
    internal val ACTIVITIES = ArrayList<Activity>()

    /**
     * Request codes 1 to 4 are distinct, so a result can be traced back to the screen that was
     * started.
     */
    internal val START_SIGN_UP = 1
    internal val START_MAP = 2
    internal val SHOW_DETAIL = 3
    internal val EDIT_DETAILS = 4


    /**
     * Error codes run from 1001 to 1053 with no gaps or repeats, so each value names exactly one
     * failed check.
     */
    internal val EMPTY_EMAIL_ERROR = 1001
    internal val INVALID_EMAIL_ERROR = 1002
    internal val EMPTY_PASSWORD_ERROR = 1003
    internal val LOGIN_FAILURE = 1004
    internal val EMPTY_FIRST_NAME_ERROR = 1005
    internal val EMPTY_SURNAME_ERROR = 1006
    internal val EMPTY_MOBILE_ERROR = 1007
    internal val REGISTER_FAILURE = 1008
    internal val INTERNET_FAILURE = 1009

    internal val EMPTY_AMOUNT_ERROR = 1010
    internal val AMOUNT_ZERO_ERROR = 1011
    internal val CIRCLE_ERROR = 1012
    internal val INVALID_LANDLINE_ERROR = 1013
    internal val INVALID_ACCOUNT_ERROR = 1014
    internal val INVALID_BILLING_UNIT_ERROR = 1015
    internal val INVALID_PROCESS_CYCLE_ERROR = 1016
    internal val INVALID_CONSUMER_NUMBER_ERROR = 1017
    internal val INVALID_BILL_GROUP_ERROR = 1018
    internal val INVALID_DOB_ERROR = 1019
    internal val INVALID_POLICY_ERROR = 1020
    internal val EMPTY_DATE_ERROR = 1021
    internal val PAYMENT_MODE_ERROR = 1022
    internal val REMARK_MODE_ERROR = 1023
    internal val BANK_DETAIL_ERROR = 1024
    internal val EMPTY_OLD_PASSWORD_ERROR = 1025
    internal val EMPTY_NEW_PASSWORD_ERROR = 1026
    internal val EMPTY_CONFIRM_PASSWORD_ERROR = 1027
    internal val NO_MATCH_PASSWORD_ERROR = 1028
    internal val EMPTY_MEMBER_TYPE_ERROR = 1029
    internal val EMPTY_PACKAGE_TYPE_ERROR = 1030
    internal val EMPTY_FIRM_NAME_ERROR = 1031
    internal val EMPTY_STATE_ERROR = 1032
    internal val EMPTY_CITY_ERROR = 1033
    internal val EMPTY_EMAIL_ERROR_MESSAGE = 1034
    internal val EMPTY_TXN_PASS_MESSAGE = 1035
    internal val EMPTY_RETAILER_MESSAGE = 1036
    internal val INVALID_MOBILE_ERROR = 1037
    internal val EMPTY_OTP_ERROR = 1038
    internal val EMPTY_COMPANY_ERROR_MESSAGE = 1039
    internal val EMPTY_OUTLET_NAME_ERROR_MESSAGE = 1040
    internal val EMPTY_PAN_ERROR_MESSAGE = 1041
    internal val EMPTY_PINCODE_ERROR_MESSAGE = 1042
    internal val EMPTY_ADDRESS_ERROR_MESSAGE = 1043
    internal val EMPTY_ACCOUNT_NO_ERROR_MESSAGE = 1044
    internal val EMPTY_BANK_ERROR_MESSAGE = 1045
    internal val EMPTY_IFSC_ERROR_MESSAGE = 1046
    internal val EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE = 1047
    internal val EMPTY_CONFIRM_AMOUNT_ERROR = 1048
    internal val NO_MATCH_AMOUNT_AND_CONFIRM_AMOUNT_ERROR = 1049
    internal val EMPTY_TOTAL_PAY_AMOUNT_ERROR = 1050
    internal val EMPTY_FROM_DATE_ERROR_MESSAGE = 1051
    internal val EMPTY_TO_DATE_ERROR_MESSAGE = 1052
    internal val EMPTY_SUBSCRIBER_ERROR = 1053


    /**
     * Public and reassignable. It is empty until serviceName() runs.
     */
    var serviceName = HashMap<String, String>()
    var serviceIcon = HashMap<String, Int>()

    // Fills the service id -> display name map and returns it
    fun serviceName(): HashMap<String, String> {
        // put replaces any existing value for the same key, so repeated calls keep ten entries and
        // return the same map. The ids are not contiguous. "PAN\nCard" holds a newline, so that
        // label spans two lines.
        serviceName.put("1", "Mobile")
        serviceName.put("3", "Datacard")
        serviceName.put("5", "DTH")
        serviceName.put("6", "Landline")
        serviceName.put("7", "Electricity")
        serviceName.put("8", "Gas")
        serviceName.put("9", "Insurance")
        serviceName.put("10", "AEPS")
        serviceName.put("11", "Money Transfer")
        serviceName.put("15", "PAN\nCard")
        return serviceName
    }

    // Fills the service id -> drawable resource map and returns it
    fun serviceIcon(): HashMap<String, Int> {
        // These keys match the ones in serviceName(), so a single id looks up both its label and
        // its drawable.
        serviceIcon.put("1", R.drawable.ic_prepaid)
        serviceIcon.put("3", R.drawable.ic_datacard)
        serviceIcon.put("5", R.drawable.ic_monitor)
        serviceIcon.put("6", R.drawable.ic_landlin)
        serviceIcon.put("7", R.drawable.ic_electicity)
        serviceIcon.put("8", R.drawable.ic_gas)
        serviceIcon.put("9", R.drawable.ic_insuarance)
        serviceIcon.put("10", R.drawable.ic_fingerprint)
        serviceIcon.put("11", R.drawable.ic_money)
        serviceIcon.put("15", R.drawable.ic_id_card)
        return serviceIcon
    }


    /**
     * Starts empty, and nothing in this object fills it.
     */
    var circleList = ArrayList<CirclePojo>()
}
