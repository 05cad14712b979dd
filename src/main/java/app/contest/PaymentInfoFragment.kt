/*
 * Shows a bottom sheet that lists the exams a purchase covers and lets the user start a payment
 * for them. When the view is created, the price and course passed through newInstance fill the
 * title and pay button. Then loadExams sends a request, and handleExamsResponse turns its reply
 * into CourseItem rows for PaymentCategoryAdapter. Tapping pay checks the network, flips
 * payFlipper to its second child and sends a payment request; handleResponse reads the reply on
 * the main dispatcher and either opens PaymentWebViewActivity with the returned checkout URL or
 * shows an error. The two flippers and the course list are the state these steps share.
 */
package app.contest

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.ApiRequests
import app.ads.SessionPrefs
import app.constants.ApiConstants
import app.util.MessageToaster
import app.util.NetworkChecker
import com.bralano.exitexam.R
import com.bralano.exitexam.model.data.CourseItem
import com.bralano.exitexam.view.activity.PaymentWebViewActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class PaymentInfoFragment : BottomSheetDialogFragment() {
    /**
     * Child 1 is shown while a payment request is outstanding; every path through handleResponse
     * sets it back to child 0, the pay button.
     */
    private var payFlipper: ViewFlipper? = null

    /**
     * Starts at child 0 and moves to child 1 once the exam reply is handled; it is set to GONE
     * when the request fails, the reply reports an error, cannot be parsed or holds no items.
     */
    private var examFlipper: ViewFlipper? = null
    private var categoryAdapter: PaymentCategoryAdapter? = null
    /**
     * Created empty in each onCreateView and appended to by handleExamsResponse; the adapter is
     * given this same list.
     */
    private var courses: ArrayList<CourseItem>? = null
    private var categoryList: RecyclerView? = null
    /**
     * Both come from the arguments bundle and default to an empty string when a key is missing;
     * they stay null when there are no arguments at all.
     */
    private var price: String? = null
    private var course: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, so the bottom sheet theme is applied
        // here rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    companion object FACTORY {
        /**
         * Stores price and course in the arguments bundle under the keys onCreateView reads back,
         * so they survive the system recreating the fragment.
         */
        fun newInstance(price: String, course: String): PaymentInfoFragment {
            val fragment = PaymentInfoFragment()
            val args = Bundle()
            args.putString("price", price)
            args.putString("course", course)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_payment_info, container, false)

        val payIt = view.findViewById<TextView>(com.bralano.exitexam.R.id.payIt)

        val paymentInfo = view.findViewById<TextView>(com.bralano.exitexam.R.id.payment_info)

        payIt.setOnClickListener(View.OnClickListener { v: View ->
            onPayClicked(
                v
            )
        })

        val info = view.findViewById<TextView>(com.bralano.exitexam.R.id.otherInfo)

        payFlipper = view.findViewById(com.bralano.exitexam.R.id.payViewFlipper)

        examFlipper = view.findViewById(com.bralano.exitexam.R.id.examListViewFlipper)
        // Child 0 stays visible until the exam reply has been handled.
        examFlipper?.setDisplayedChild(0)

        categoryList = view.findViewById(com.bralano.exitexam.R.id.recyclerView)
        val layoutManager = LinearLayoutManager(requireActivity())
        categoryList?.setLayoutManager(layoutManager)

        courses = ArrayList()

        val args = getArguments()
        if (args != null) {
            price = args.getString("price", "")
            course = args.getString("course", "")

            val titleTxt = view.findViewById<TextView?>(com.bralano.exitexam.R.id.title)
            titleTxt?.setText(course)

            // For example, newInstance("500", "Physics") gives a button reading "Pay 500 ETB"
            // under the title "Physics".
            payIt?.setText("Pay " + price + " ETB")

            paymentInfo.text = Html.fromHtml("Included exams:-")

            info.text = Html.fromHtml(" <a href=\"https://t.me/example_channel\">Join our Telegram</a>.")
            // Without LinkMovementMethod the anchor in the HTML text would be drawn but would not
            // respond to taps.
            info.movementMethod = LinkMovementMethod.getInstance()
        }


        // Runs after the flipper, list and courses fields are set, because the reply handler
        // writes to all three.
        loadExams()

        return view
    }

    private fun onPayClicked(view: View?) {
        // Without a connection only a toast is shown and the pay button stays in place.
        if (NetworkChecker.isNetworkAvailable(requireActivity())) {
            payFlipper?.setDisplayedChild(1)
            val category = ApiConstants.CATEGORY_NAME
            val price = price

            processPayment(category, price.toString())
        } else {
            MessageToaster.show(requireActivity(), getString(com.bralano.exitexam.R.string.msg_no_internet))
        }
    }

    private fun openCheckout(url: String) {
        // The sheet is closed first, and the URL is passed under an extra key made of the package
        // name plus "url", which the activity has to read with the same key.
        dismiss()
        val intent = Intent(requireActivity(), PaymentWebViewActivity::class.java)
            .putExtra(requireActivity().packageName + "url", url)

        startActivity(intent)
    }

    private fun processPayment(category: String, price: String) {
        // Values are nullable because the SessionPrefs lookups below may return null.
        val params = HashMap<String?, String?>()

        params.put("chapa_payment", "1")

        params.put(ApiConstants.PRICE_KEY, price)

        params.put("email", SessionPrefs.getStringOrNull("email", requireActivity()))
        params.put("userName", SessionPrefs.getStringOrNull("name", requireActivity()))

        params.put(ApiConstants.DESCRIPTION_KEY, "Payment for $category exams")
        // Concatenating with an empty string turns a missing user id into the text "null" rather
        // than a null map entry.
        params.put(ApiConstants.USER_ID_KEY, "" + SessionPrefs.getStringOrNull("userId", context))
        params.put(ApiConstants.SESSION_KEY, "" + ApiConstants.SESSION_VALUE)


        // The payment request is started off the main thread
        lifecycleScope.launch(Dispatchers.IO) {
            // handleResponse moves every UI change onto Dispatchers.Main, so it does not depend on
            // which thread the callback runs on.
            ApiRequests.startSecondarySession({ success, response ->
                handleResponse(success, response)
            }, params)
        }
    }


    /**
     * A usable reply is JSON whose "message" equals "success" and which holds "checkout_url". Any
     * other message shows a generic error. A missing key or malformed body throws JSONException
     * inside the main coroutine and is caught there.
     */
    private fun handleResponse(success: Boolean, response: String) {
        if (success) {
            try {
                lifecycleScope.launch(Dispatchers.Main) {
                    try {
                        val json = JSONObject(response)

                        if (json.getString("message") == "success") {
                            val checkoutUrl = json.getString("checkout_url")
                            openCheckout(checkoutUrl)
                        } else {
                            MessageToaster.show(requireActivity(), getString(R.string.something_went_wrong))
                        }

                        // Also runs after openCheckout, so the flipper is reset even while the
                        // sheet is being dismissed.
                        payFlipper?.setDisplayedChild(0)
                    } catch (e: JSONException) {
                        payFlipper?.setDisplayedChild(0)
                        MessageToaster.show(requireActivity(), getString(R.string.something_went_wrong))
                    }
                }
            } catch (e: JSONException) {
                lifecycleScope.launch(Dispatchers.Main) {
                    payFlipper?.setDisplayedChild(0)
                    MessageToaster.show(
                        requireActivity(),
                        getString(com.bralano.exitexam.R.string.something_went_wrong)
                    )
                    e.printStackTrace()
                }
            }
        } else {
            // A failed request returns the pay button and says so.
            lifecycleScope.launch(Dispatchers.Main) {
                payFlipper?.setDisplayedChild(0)
                MessageToaster.show(requireActivity(), getString(R.string.something_went_wrong))
            }
        }
    }


    /**
     * FLAG_KEY set to "1" together with the session id selects the exam list. The reply goes to
     * handleExamsResponse, and this request is started directly rather than inside a coroutine.
     */
    private fun loadExams() {
        val queryParams = HashMap<String?, String?>()
        queryParams.put(ApiConstants.FLAG_KEY, "1")
        queryParams.put(ApiConstants.SESSION_ID_KEY, "" + ApiConstants.SESSION_VALUE)
        ApiRequests.startSecondarySession(
            { success, response -> this.handleExamsResponse(success, response) },
            queryParams
        )
    }

    /**
     * The reply must be a JSON object with a boolean under ERROR_KEY and an array under ITEMS_KEY.
     * Each element needs all seven string fields, since getString throws on a missing one and
     * sends the whole reply to the catch branch.
     */
    private fun handleExamsResponse(success: Boolean, response: String) {
        if (success) {
            try {
                val jsonObject = JSONObject(response)
                if (!jsonObject.getBoolean(ApiConstants.ERROR_KEY)) {
                    val items = jsonObject.getJSONArray(ApiConstants.ITEMS_KEY)
                    // The until-range stops before the length, so for 3 items i takes 0, 1 and 2.
                    for (i in 0..<items.length()) {
                        val item = CourseItem()
                        val jsonItem = items.getJSONObject(i)

                        // Read the course fields
                        item.setId(jsonItem.getString(ApiConstants.ID_KEY))
                        item.setTitle(jsonItem.getString(ApiConstants.TITLE_KEY))
                        item.setSubcategory(jsonItem.getString("subcategory_name"))
                        item.setCategoryId(jsonItem.getString(ApiConstants.CATEGORY_ID_KEY))
                        item.setDuration(jsonItem.getString(ApiConstants.DURATION_KEY))
                        item.setCategoryName(jsonItem.getString(ApiConstants.CATEGORY_NAME_KEY))
                        item.setStatus(jsonItem.getString(ApiConstants.STATUS_KEY))

                        // Add them in an array
                        courses?.add(item)
                    }

                    // An empty list hides the flipper, but the adapter is still created and
                    // attached below.
                    if (courses?.isEmpty() == true) examFlipper?.setVisibility(View.GONE)

                    // Set the data for the PaymentCategoryAdapter
                    categoryAdapter = PaymentCategoryAdapter(courses)
                    examFlipper?.setDisplayedChild(1)
                    categoryList?.setAdapter(categoryAdapter)
                } else {
                    // A reply flagged as an error hides the list area in the same way as a parse
                    // or request failure.
                    examFlipper?.setVisibility(View.GONE)
                    examFlipper?.setDisplayedChild(1)
                }
            } catch (e: JSONException) {
                examFlipper?.setVisibility(View.GONE)
                examFlipper?.setDisplayedChild(1)
                e.printStackTrace()
            }
        } else {
            examFlipper?.setVisibility(View.GONE)
            examFlipper?.setDisplayedChild(1)
        }
    }

    /**
     * Each row inflates payment_sub_layout_category and shows only the course title.
     */
    class PaymentCategoryAdapter(private val courses: ArrayList<CourseItem>?) :
        RecyclerView.Adapter<PaymentCategoryAdapter.CategoryViewHolder?>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CategoryViewHolder {
            val itemView = LayoutInflater.from(parent.getContext())
                .inflate(
                    com.bralano.exitexam.R.layout.payment_sub_layout_category,
                    parent,
                    false
                )
            return CategoryViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            val currentItem: CourseItem = courses!!.get(position)

            holder.titleView.text = currentItem.title
        }

        override fun getItemCount(): Int {
            // A null list reports zero rows, so onBindViewHolder is never asked for a position.
            return if (courses != null) courses.size else 0
        }

        inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView

            init {
                titleView = itemView.findViewById(com.bralano.exitexam.R.id.title)
            }
        }
    }
}
