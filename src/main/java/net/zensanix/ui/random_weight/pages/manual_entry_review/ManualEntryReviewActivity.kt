/*
 * Shows the lines of one order in a list, with up navigation as the only action. onCreate creates
 * the view model and adapter and reads the order id from the intent. Each onStart attaches the
 * adapter, rebinds the list observer, subscribes to load failures and asks the view model to load.
 * onStop drops the Rx subscriptions. Because the view model loads only once, a return to the
 * screen rebinds the observers without reading the store again.
 */
package net.zensanix.ui.random_weight.pages.manual_entry_review

import android.os.Bundle
import android.view.MenuItem
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import net.zensanix.app.R
import net.zensanix.di.component.ViewModelFactory
import net.zensanix.ui.random_weight.adapter.RandomWeightAdapter

class ManualEntryReviewActivity : AppCompatActivity() {

    private lateinit var viewModel: ManualEntryReviewViewModel
    private lateinit var itemAdapter : RandomWeightAdapter

    private val disposables = CompositeDisposable()
    /**
     * -1 stands for an intent without the extra and is passed to loadOrder as is, so a missing
     * order ends in the toast.
     */
    private var orderId : Long = -1

    companion object {
        const val INTENT_ORDER_ID = "INTENT_ORDER_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_random_weight_review)

        // The !! assumes the theme supplies an action bar; the up arrow it enables is handled in
        // onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Get view Model
        this.viewModel = ViewModelProviders.of(this, ViewModelFactory())
                .get(ManualEntryReviewViewModel::class.java)

        // Get view objects
        this.itemAdapter = RandomWeightAdapter(baseContext)

        // Get intent arguments
        this.orderId = intent.getLongExtra(INTENT_ORDER_ID, -1)
    }

    override fun onStart() {
        super.onStart()
        val listItems : ListView = findViewById(R.id.list_random_weight_review_page)
        listItems.adapter = itemAdapter

        // onStart can run many times for one activity and creates a new observer each time, so
        // earlier observers are removed first to avoid duplicate list updates.
        this.viewModel.orderDetails.removeObservers(this)
        this.viewModel.orderDetails.observe(this, Observer {
            if (it == null) return@Observer
            itemAdapter.setItems(it)
        })

        // Subscribed before loadOrder because a PublishSubject does not replay, so a failure
        // emitted earlier would never reach this toast.
        this.viewModel.loadFailedEvents.subscribe {
            Toast.makeText(baseContext, "Order not found", Toast.LENGTH_SHORT).show()

        }.addTo(disposables)

        this.viewModel.loadOrder(orderId)
    }

    override fun onStop() {
        super.onStop()
        // clear, unlike dispose, leaves the container usable, so the next onStart can add new
        // subscriptions to it.
        disposables.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
