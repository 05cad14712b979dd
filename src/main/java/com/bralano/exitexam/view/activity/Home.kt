/*
 * Hosts the main screen: it styles the status bar, links the bottom navigation bar to the
 * navigation host, checks Play for an in-app update and reacts to a payment result carried in the
 * launching intent's data URI. onCreate starts an available update that allows the immediate type,
 * and onResume restarts such a flow when Play reports one already in progress, so leaving the app
 * does not skip it. Both flows use updateRequestCode, which onActivityResult matches in order to
 * log a non-OK result. The URI's path picks one of three handlers, and each reads the thirdPartyId
 * query parameter.
 */
package com.bralano.exitexam.view.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import app.contest.ContestHelper
import app.util.MessageToaster
import com.bralano.exitexam.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class Home : AppCompatActivity() {
    private var navController: NavController? = null
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Request code shared by both update flows and checked in onActivityResult; any value works as
     * long as all three places use the same one.
     */
    private val updateRequestCode = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.main_bg)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

        setContentView(R.layout.activity_home)
        val bottomNavigationView: BottomNavigationView = findViewById(R.id.bottom_navigation)
        // The nav host must exist in the layout that was just set, so this lookup has to come
        // after setContentView.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        navController?.let{
            NavigationUI.setupWithNavController(bottomNavigationView, it)
        }

        appUpdateManager = AppUpdateManagerFactory.create(this)

        // Start an immediate in-app update when one is available
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ) {
                // An update that is available but does not allow the immediate type is ignored
                // here.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                    appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, this, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).setAllowAssetPackDeletion(true).build(), updateRequestCode)

            }
        }

        ContestHelper.setup(this)

        // Only a launch that carries data, such as a payment redirect link, reaches the branches
        // below; a path other than the three listed does nothing.
        val data: Uri? = intent?.data
        data?.let { uri ->
            when (uri.path) {
                "/success" -> {
                    handleSuccessPayment(uri, this@Home)
                }
                "/failure" -> {
                    handleFailurePayment(uri)
                }
                "/cancel" -> {
                    handleCancelPayment(uri)
                }
            }
        }


    }

    override fun onSupportNavigateUp(): Boolean {
        return navController!!.navigateUp() || super.onSupportNavigateUp()
    }

    private fun handleSuccessPayment(uri: Uri, context: Context) {
        val paymentId = uri.getQueryParameter("thirdPartyId")
        val paymentData = paymentId?.split(",")

        paymentData?.let {
            // For thirdPartyId "a,b,c" the split gives [a, b, c] and this logs "a b c"; with no
            // such parameter the whole block is skipped.
            Log.e("handlePaymentSuccess: ", paymentData[0]+" "+paymentData[1]+" "+paymentData[2])

            // The toast is shown only when the parameter is present.
            MessageToaster.showSuccess(context, "Successful")
        }

    }

    private fun handleFailurePayment(uri: Uri) {

        val paymentId = uri.getQueryParameter("thirdPartyId")
        val paymentData = paymentId?.split(",")

        paymentData?.let {
            Log.e("handlePaymentSuccess: ", paymentData[0]+" "+paymentData[1]+" "+paymentData[2])
        }

    }

    private fun handleCancelPayment(uri: Uri) {

        val paymentId = uri.getQueryParameter("thirdPartyId")
        val paymentData = paymentId?.split(",")

        paymentData?.let {
            Log.e("handlePaymentSuccess: ", paymentData[0]+" "+paymentData[1]+" "+paymentData[2])
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == updateRequestCode) {
            // Any result other than RESULT_OK is only logged; the activity keeps running as
            // before.
            if (resultCode != RESULT_OK) {
                Log.e("Ethio Exit Exam", "Update flow failed! Result code: $resultCode")
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Resume an immediate update that is already in progress
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // This uses the overload that takes the update type and request code directly, so
                // the resumed flow is again the immediate type and reports to the same request
                // code.
                appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, updateRequestCode)
            }
        }
    }
}
