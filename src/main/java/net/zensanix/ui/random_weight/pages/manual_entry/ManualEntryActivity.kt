/*
 * Drives the edit screen of one random-weight order from ManualEntryViewModel. onCreate reads the
 * order id from the intent and wires the list adapter's tap and delete callbacks to the entry
 * dialog and to removeItem. It then shows each non-null orderDetails value in the list and asks
 * the view model to load the order, leaving at once if it cannot. Adding and editing both go
 * through ManualEntryDialog, told apart by a null or a set line id.
 */
package net.zensanix.ui.random_weight.pages.manual_entry

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import net.zensanix.app.R
import net.zensanix.di.component.ViewModelFactory
import net.zensanix.ui.random_weight.adapter.EditableRandomWeightAdapter
import net.zensanix.ui.random_weight.manualentry.ManualEntryDialog

/**
 * Edit screen of a random-weight order: lists its lines, adds lines by hand (ManualEntryDialog) or
 * by scanning, edits a manual line on tap and deletes lines. Opened by ManualEntryOrderAction with
 * "INTENT_ORDER_ID".
 */
class ManualEntryActivity : AppCompatActivity() {

    private lateinit var viewModel: ManualEntryViewModel
    private lateinit var itemAdapter: EditableRandomWeightAdapter
    /**
     * Stays -1 when the intent carries no order id; loadOrder is then called with -1.
     */
    private var orderId: Long = -1

    companion object {
        const val INTENT_ORDER_ID = "INTENT_ORDER_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manual_entry)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(ManualEntryViewModel::class.java)
        orderId = intent.getLongExtra(INTENT_ORDER_ID, -1)

        itemAdapter = EditableRandomWeightAdapter(baseContext,
                { item -> showEntryDialog(item.id) },
                { item -> viewModel.removeItem(item) })
        findViewById<ListView>(R.id.list_random_weight_items).adapter = itemAdapter
        findViewById<Button>(R.id.button_add_item).setOnClickListener { showEntryDialog(null) }

        // Observing with the activity as owner stops updates once the screen is destroyed; a null
        // value leaves the shown lines as they are.
        viewModel.orderDetails.observe(this, Observer {
            if (it == null) return@Observer
            itemAdapter.setItems(it)
        })

        // A false result shows a short toast and finishes the activity.
        if (!viewModel.loadOrder(orderId)) {
            Toast.makeText(baseContext, "Order not found", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun showEntryDialog(orderDetailId: Long?) {
        ManualEntryDialog.newInstance(orderId, orderDetailId).show(supportFragmentManager, "ManualEntryDialog")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up just finishes, returning to whatever screen opened this one.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
