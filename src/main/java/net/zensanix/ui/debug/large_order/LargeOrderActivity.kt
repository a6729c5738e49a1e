/*
 * Debug tool that fills an unsent order with many catalog items. onStart loads the unsent orders
 * once into LargeOrderBloc and shows them through OrderAdapter. Tapping an order starts a
 * background job that inserts up to 1500 distinct catalog items into that order. The job reports
 * its progress through the bloc's state LiveData, which the activity observes to update a progress
 * label.
 */
package net.zensanix.ui.debug.large_order

import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import net.zensanix.app.R
import net.zensanix.dao.impls.CatalogDatabase
import net.zensanix.di.component.ViewModelFactory
import net.zensanix.model.Operation
import org.jetbrains.anko.doAsync

class LargeOrderActivity : AppCompatActivity() {

    lateinit var bloc: LargeOrderBloc
    lateinit var adapter: OrderAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_large_order)

        bloc = ViewModelProviders.of(this, ViewModelFactory()).get(LargeOrderBloc::class.java)

        // Anko's doAsync runs the tap job on a background thread. Its first lambda is the error
        // handler: it resets the state to Idle and shows the toast on the UI thread.
        adapter = OrderAdapter(baseContext) { order ->
            bloc.doAsync({ error ->
                error.printStackTrace()
                bloc.stateMutable.postValue(LargeOrderBloc.LoadState.Idle)
                runOnUiThread {
                    Toast.makeText(applicationContext, "Could not generate items", Toast.LENGTH_LONG).show()
                }
            }) {
                // postValue is used here and in the rest of the job because the job runs off the
                // main thread.
                bloc.stateMutable.postValue(LargeOrderBloc.LoadState.Loading)

                val db = CatalogDatabase.openCatalog(bloc.appSettings.catalogName(), order.type)
                // distinctBy keeps the first item for each number, so a duplicated number is
                // inserted only once.
                val uniqueItems = db.allItems.distinctBy { it.number }
                // Only the first 1500 distinct catalog items are added to the order
                val chunks = uniqueItems
                    .take(1500)

                val transactions = chunks

                // Progress posts the zero-based index, so with 1500 items the label runs from 0 /
                // 1500 to 1499 / 1500 before Idle replaces it. Because postValue can merge rapid
                // updates, the label may skip numbers.
                for ((index, item) in transactions.withIndex()) {
                    bloc.repository.insertDetail(order, item)
                    bloc.stateMutable.postValue(
                        LargeOrderBloc.LoadState.ItemsGenerating(index, transactions.size))
                }

                bloc.stateMutable.postValue(LargeOrderBloc.LoadState.Idle)
            }
        }


    }

    override fun onStart() {
        super.onStart()

        // The flag lives in the ViewModel, so the orders load once per ViewModel and not again
        // when onStart reruns or after a rotation.
        if(!bloc.loaded) {
            bloc.loaded = true
            bloc.stateMutable.postValue(LargeOrderBloc.LoadState.Idle)
            bloc.ordersMutable.postValue(bloc.repository.findOrdersByStatus(Operation.UNSENT))
        }

        val listOrdersView = findViewById<ListView>(R.id.list_large_orders)
        listOrdersView.adapter = adapter

        // onStart runs each time the activity returns to the foreground, so the old observers are
        // removed before the new ones are added.
        bloc.state.removeObservers(this)
        bloc.orders.removeObservers(this)
        bloc.state.observe(this, Observer { state ->
            val loadState = state ?: LargeOrderBloc.LoadState.Idle
            val textView = findViewById<TextView>(R.id.text_order_generate_progress)
            val text = when (loadState) {
                is LargeOrderBloc.LoadState.Idle -> "Select an order"
                is LargeOrderBloc.LoadState.ItemsGenerating -> "${loadState.count} / ${loadState.total}"
                is LargeOrderBloc.LoadState.Loading -> "Getting items..."
            }
            textView.text = text
        })

        bloc.orders.observe(this, Observer { order ->
            adapter.items = order
            adapter.notifyDataSetChanged()
        })
    }
}
