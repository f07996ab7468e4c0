/*
 * Runs the main dashboard. It has a navigation drawer that opens other screens and a five-tab bar
 * whose selection swaps fragments into one container. On creation it reads the stored user
 * details, fills the drawer header, shows the Home tab and starts a chain of server calls. Each
 * reply arrives in onResponseHandler keyed by the request code given to execute, and the
 * active-services, circles and news handlers each send the next request, so they always run in
 * that order. Service names and icons gathered here go into public parallel lists, and circles
 * replace those in the shared AppConstant.circleList.
 */
package com.ralvavia.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.dialog.ComplaintDialog
import com.ralvavia.fragments.ComplaintsFragment
import com.ralvavia.fragments.HomeFragment
import com.ralvavia.fragments.ReportsFragment
import com.ralvavia.fragments.SupportFragment
import com.ralvavia.fragments.TopUpFragment
import com.ralvavia.pojo.CirclePojo
import com.ralvavia.pojo.ServiceTypePojo
import com.ralvavia.util.ConnectionDetector

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the click listener for quick links and as the drawer's item listener; execute,
 * showProgress, showToast and the prefs helpers are inherited.
 */
class MainActivity : BaseActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Rebuilt on every active-services reply; only entries whose Status is "0" are kept.
     */
    private lateinit var serviceTypeList: ArrayList<ServiceTypePojo>
    /**
     * Each fragment is created once in initialze and reused on every tab switch.
     * setCurrentTabFragment dereferences them with !!, so it must not run before initialze.
     */
    private var fragmentHome: HomeFragment? = null
    private var fragmentReports: ReportsFragment? = null
    private var fragmentComplaints: ComplaintsFragment? = null
    private var fragmentSupport: SupportFragment? = null
    private var topUpFragment: TopUpFragment? = null
    /**
     * Holds the stored MOBILE value, which is sent as UserID in every request and shown in the
     * drawer header.
     */
    private lateinit var userId: String
    private lateinit var password: String
    private lateinit var packageId: String
    /**
     * These codes tag each execute call so onResponseHandler can tell the replies apart; they must
     * stay distinct from each other and from GET_BALANCE_REQUEST_CODE.
     */
    private val ACTIVE_SERVICES_REQUEST_CODE = 1002
    private val CIRCLE_REQUEST_CODE = 1005
    private val NEWS_REQUEST_CODE = 1006
    /**
     * Parallel lists, filled in onResponseHandler: index i of serviceName and serviceIcon describe
     * the same service.
     */
    val serviceName: ArrayList<String> = ArrayList()
    val serviceIcon: ArrayList<Int> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The progress bar is set up before initialze, whose last step calls showProgress.
        setupProgressBar(progressbar)
        initialze()
        setListener()
    }

    private fun setListener() {
        nav_view.setNavigationItemSelectedListener(this@MainActivity)
    }

    private fun initialze() {
        // A null tint list shows the menu icons in their own colours instead of the theme tint.
        nav_view.itemIconTintList = null

        // The toggle ties the toolbar's drawer button to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this,
                drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        // Retailers cannot create further retailers
        var userID = getFromPrefs(AppConstant.USER_ID)
        // IDs with the "RT" prefix hide the create-retailer item; every other ID keeps it. This
        // check reads USER_ID, while the requests below use MOBILE.
        if (userID.startsWith("RT")) {
            val navigationView = findViewById<NavigationView>(R.id.nav_view)
            val menu = navigationView.menu
            menu.findItem(R.id.nav_create_retailer).isVisible = false
        }

        // These values are read once here and reused by every request this screen sends; they are
        // not read again on resume.
        userId = getFromPrefs(AppConstant.MOBILE)
        password = getFromPrefs(AppConstant.PASSWORD)
        packageId = getFromPrefs(AppConstant.PACKAGE_ID)

        // Header view 0 is the drawer header; its two text views show the stored name and the
        // mobile number.
        var headerView = nav_view.getHeaderView(0)
        var tv_name = headerView.findViewById<TextView>(R.id.txt_name)
        var tv_mobile = headerView.findViewById<TextView>(R.id.txt_userId)
        tv_name.text = getFromPrefs(AppConstant.NAME)
        tv_mobile.text = userId

        fragmentHome = HomeFragment.newInstance("a", "b")
        fragmentReports = ReportsFragment.newInstance("a", "b")
        fragmentComplaints = ComplaintsFragment.newInstance("a", "b")
        fragmentSupport = SupportFragment.newInstance("a", "b")
        topUpFragment = TopUpFragment.newInstance("a", "b")
        // Passing true selects Home as it is added. The listener is attached only afterwards, so
        // that selection never reaches it, which is why setCurrentTabFragment(0) is called
        // explicitly below.
        tabLayout.addTab(tabLayout.newTab().setText("Home").setIcon(R.drawable.ic_home), true)
        tabLayout.addTab(tabLayout.newTab().setText("Reports").setIcon(R.drawable.ic_list))
        tabLayout.addTab(tabLayout.newTab().setText("Complaints").setIcon(R.drawable.ic_rupee_refund))
        tabLayout.addTab(tabLayout.newTab().setText("Support").setIcon(R.drawable.ic_headphones))
        tabLayout.addTab(tabLayout.newTab().setText("Top up").setIcon(R.drawable.ic_wallet_new))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            // Positions follow the order the tabs were added, from 0 for Home to 4 for Top up,
            // matching the cases in setCurrentTabFragment.
            override fun onTabSelected(tab: TabLayout.Tab) {
                setCurrentTabFragment(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Reselecting the current tab does nothing, so its fragment is not replaced again.
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        setCurrentTabFragment(0)
        // Starts the request chain; each reply handler in onResponseHandler sends the next
        // request.
        getActiveServices()
    }

    private fun setCurrentTabFragment(tabPosition: Int) {
        // Any position outside 0..4 changes nothing.
        when (tabPosition) {
            0 -> replaceFragment(fragmentHome!!, "Home")
            1 -> replaceFragment(fragmentReports!!, "Reports")
            2 -> replaceFragment(fragmentComplaints!!, "Complaints")
            3 -> replaceFragment(fragmentSupport!!, "Support")
            4 -> replaceFragment(topUpFragment!!, "Top up")
        }
    }

    /**
     * The tag is both the header title and the fragment-manager tag; onResponseHandler later looks
     * up the Home fragment by the tag "Home", so that string must match. commit is asynchronous
     * and applies the replace on a later main-thread pass.
     */
    fun replaceFragment(fragment: Fragment, tag: String) {
        setDashboardHeader(tag)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame_container, fragment, tag)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commit()
    }

    /**
     * Items with no matching branch only close the drawer. Returning true lets NavigationView show
     * the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.nav_cashout_registration) {
            startActivity(Intent(this, CashoutRegistrationActivity::class.java))
        } else if (id == R.id.nav_cashout_summary) {
            startActivity(Intent(this, CashoutSummaryActivity::class.java))
        }
        else if (id == R.id.nav_change_password) {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        } else if (id == R.id.nav_create_retailer) {
            startActivity(Intent(this, CreateRetailerActivity::class.java))
        } else if (id == R.id.nav_log_out) {
            appLogout()
        } else if (id == R.id.nav_transaction_report) {
            startActivity(Intent(this, RechargeHistoryAct::class.java))
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Only views with id ll_list_item are handled, and their tag under key R.string.service must
     * be a String. A known name opens OperatorActivity with an upper-case SERVICE extra: for
     * example, tag "Gas" gives "GAS". Any other name only shows a toast.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.ll_list_item) {
            val tag = v.getTag(R.string.service) as String

            if (tag == "Mobile") {
                startActivity(Intent(this, OperatorActivity::class.java).putExtra("SERVICE", "MOBILE"))
            } else if (tag == "Datacard") {
                startActivity(Intent(this, OperatorActivity::class.java).putExtra("SERVICE", "DATACARD"))
            } else if (tag == "DTH") {
                startActivity(Intent(this, OperatorActivity::class.java).putExtra("SERVICE", "DTH"))
            } else if (tag == "Landline") {
                startActivity(Intent(this, OperatorActivity::class.java).putExtra("SERVICE", "LANDLINE"))
            } else if (tag == "Electricity") {
                startActivity(Intent(this, OperatorActivity::class.java).putExtra("SERVICE", "ELECTRICITY"))
            } else if (tag == "Gas") {
                startActivity(Intent(this, OperatorActivity::class.java).putExtra("SERVICE", "GAS"))
            } else if (tag == "Insurance") {
                startActivity(Intent(this, OperatorActivity::class.java).putExtra("SERVICE", "INSURANCE"))
            } else {
                showToast("Coming Soon!!")
            }
        } else if (v.id == R.id.iv_complaint) {
            // The complaint icon of a history row in the Complaints tab; its tags hold the
            // transaction id and the number.
            val complaintDialog = ComplaintDialog.newInstance(v.getTag(R.string.complaint) as String, v.getTag(R.string.mobile) as String)
            complaintDialog.show(supportFragmentManager)
        }
    }

    override fun onBackPressed() {
        // Back first closes an open drawer; the default back handling runs only when the drawer is
        // already closed.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        // The balance is refreshed on every return to this screen, including the first start after
        // onCreate.
        refreshBalance()
        super.onResume()
    }

    private fun getActiveServices() {
        // With no connection a message is shown and nothing is sent, so the circles and news
        // requests never follow either.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            var obj = JSONObject()
            // A JSONException from put is only logged, and the request is still sent with whatever
            // fields were added.
            try {
                obj.put("MethodName", "GetActiveServices")
                obj.put("UserID", userId)
                obj.put("Password", password)
                obj.put("PackageID", packageId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), ACTIVE_SERVICES_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // The reply is a JSON array of objects, each with a Status field. "0" marks a usable
        // entry; any other value shows its "Error Description" as a toast, once per failing entry.
        if (requestCode == ACTIVE_SERVICES_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            serviceTypeList = ArrayList()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                if (obj.getString("Status") == "0") {
                    val id = obj.optString("ServiceTypeID")
                    val name = obj.optString("ServiceTypeName")
                    serviceTypeList.add(ServiceTypePojo(id, name))
                } else {
                    val error = obj.getString("Error Description")
                    showToast(error)
                }
            }

            // Each returned ID is matched against AppConstant's service map, in server order, and
            // IDs with no entry are skipped. For example, if IDs 2 and 9 come back and only 2 is
            // mapped, one name and one icon are appended, both at the same index. The lists are
            // appended to, not cleared.
            for (i in 0 until serviceTypeList.size) {
                for (entry in AppConstant.serviceName().entries) {
                    if (entry.key == serviceTypeList[i].serviceTypeID) {
                        serviceName.add(AppConstant.serviceName()[entry.key]!!)
                        serviceIcon.add(AppConstant.serviceIcon()[entry.key]!!)
                        break
                    }
                }
            }

            // The Home fragment is found by its tag. While another tab shows there is none, and
            // Home fills its grid from these lists when it resumes.
            if (!serviceName.isEmpty()) {
                val homeFragment = supportFragmentManager.findFragmentByTag("Home") as HomeFragment?
                homeFragment?.setAdapter()
            }


            // Circles are requested only when at least one active service came back; otherwise the
            // chain stops here.
            if (serviceTypeList.size > 0) {
                showProgress()
                var obj = JSONObject()
                try {
                    obj.put("MethodName", "GetCircles")
                    obj.put("UserID", userId)
                    obj.put("Password", password)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                execute(obj.toString(), CIRCLE_REQUEST_CODE)
            }
        }
        else if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                if (obj.getString("Status") == "0") {
                    // Each successful entry overwrites the label, so the last one wins. The text
                    // is the Rs string followed by the raw Balance value.
                    val balance = obj.optString("Balance")
                    tv_balance.text = resources.getString(R.string.Rs) + balance
                } else {
                    val error = obj.getString("Error Description")
                    showToast(error)
                }
            }
        }
        else if (requestCode == CIRCLE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            // The shared list is emptied, so a dashboard made again does not list the circles
            // twice. A placeholder circle with ID "0" then goes ahead of the server's circles.
            var pojo = CirclePojo("0", "Select Circle", "0")
            AppConstant.circleList.clear()
            AppConstant.circleList.add(pojo)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                if (obj.getString("Status") == "0") {
                    val circleId = obj.getString("CircleID")
                    val circleName = obj.getString("CircleName")
                    val circleCode = obj.getString("CircleCode")
                    pojo = CirclePojo(circleId, circleName, circleCode)
                    AppConstant.circleList.add(pojo)
                } else {
                    val error = obj.getString("Error Description")
                    showToast(error)
                }
            }

            // The placeholder keeps the size at least one, so the news request always follows a
            // circle reply.
            if (AppConstant.circleList.size > 0) {
                showProgress()
                var obj = JSONObject()
                try {
                    obj.put("MethodName", "Getnews")
                    obj.put("UserID", userId)
                    obj.put("Password", password)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                execute(obj.toString(), NEWS_REQUEST_CODE)
            }
        } else if (requestCode == NEWS_REQUEST_CODE) {
            // Unlike the other replies, news is a single object whose data array holds the items.
            // A JSONException is logged and leaves the ticker as it was.
            try {
                val obj = JSONObject(response)
                if (obj.getString("Status") == "0") {
                    val jsonArray = obj.getJSONArray("data")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val newsTag = jsonObject.getString("newsdesc")
                        // fromHtml reduces the markup to plain text, and removing line separators
                        // keeps the ticker on one line.
                        var rawString = Html.fromHtml(jsonObject.getString("newsdesc")).toString()
                        val line_Separator = System.getProperty("line.separator")
                        rawString = rawString.replace(line_Separator, "")

                        // Make the ticker open the link embedded in the news HTML
                        if (newsTag.contains("href=\"")) {
                            // The link is cut out of the raw HTML by splitting text. For an item
                            // like <a href="P">T</a>, splitting on href=" leaves P">T</a>, and
                            // splitting that on the closing quote gives P.
                            val newsLink = newsTag.split( Regex("href=\"")).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (newsLink.size > 1) {
                                val url = newsLink[1].split(Regex("\"")).dropLastWhile { it.isEmpty() }.toTypedArray()
                                val link = url[0]
                                println(link)

                                // Each item with a link replaces the click listener, so the last
                                // such item decides where a click goes.
                                txt_tag_line.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        val intent = Intent("android.intent.action.VIEW", Uri.parse(url[0]))
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        // The intent is first pinned to one browser package. If
                                        // that package has no matching activity, the catch clears
                                        // it so any app that handles the link can open it.
                                        intent.setPackage("com.android.chrome")
                                        try {
                                            startActivity(intent)
                                        } catch (ex: ActivityNotFoundException) {
                                            // Chrome not available; fall back to any handler
                                            intent.setPackage(null)
                                            startActivity(intent)
                                        }
                                    }
                                })
                            }
                        }

                        // Each item overwrites the text, so only the last one stays visible. A
                        // TextView with marquee ellipsizing scrolls only while it is selected.
                        txt_tag_line.text = rawString
                        txt_tag_line.isSelected = true
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * execute has already told the user of the failure; a failed step ends the request chain.
     */
    override fun onErrorHandler(err: Throwable) {
    }
}
