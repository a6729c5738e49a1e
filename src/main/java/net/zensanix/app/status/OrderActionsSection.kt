/*
 * Builds the action panel of an order edit screen. The constructor inflates the layout, and init
 * shows or hides the sign, send, delete, settings, copy and print cells according to the order's
 * state and whether its type needs a signature. Sending runs a chain of checks, then a connection
 * check, then a confirm dialog that finishes the activity and hands the order to MainActivity.
 * Signature capture stores the bytes through the repository and reloads the order so that later
 * checks and the preview see the new payload.
 */
package net.zensanix.app.status

import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.graphics.BitmapFactory
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.guardanis.sigcap.c
import kotlinx.android.extensions.LayoutContainer
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale
import net.zensanix.app.R.id.cell_copy_as_new
import net.zensanix.app.R.id.cell_delete
import net.zensanix.app.R.id.cell_print_receipt
import net.zensanix.app.R.id.cell_send_order
import net.zensanix.app.R.id.cell_settings
import net.zensanix.app.R.id.cell_sign_order
import net.zensanix.app.R.id.signature_image_view
import net.zensanix.app.R
import net.zensanix.app.ZensaNixApp
import net.zensanix.app.activities.MainActivity
import net.zensanix.app.customviews.IconActionCell
import net.zensanix.app.fragments.OrderSettingsDialog
import net.zensanix.data.Logger2
import net.zensanix.repository.CustomerRepository
import net.zensanix.repository.DataStore
import net.zensanix.helpers.NetworkChecker
import net.zensanix.model.Order
import net.zensanix.repo.AppSettings
import org.jetbrains.anko.intentFor

/**
 * order is a var because reloadOrder replaces it after a signature is stored; every later method
 * reads the refreshed copy.
 */
class OrderActionsSection(private val activity: AppCompatActivity, private var order: Order, viewGroup: ViewGroup) :
        LayoutContainer {

    /**
     * Inflated without attaching, so the caller must add containerView to viewGroup itself.
     */
    override val containerView = activity.layoutInflater.inflate(R.layout.activity_order_edit_actions_section, viewGroup, false)

    private val settingsManager: AppSettings = ZensaNixApp.appComponent.getAppContext()
    private val orderValidator: CustomerRepository = ZensaNixApp.appComponent.getCustomerRepository()
    private val orderRepository: DataStore = ZensaNixApp.appComponent.getDataStore()

    private val uploader = NetworkChecker(activity, settingsManager)

    /**
     * Kept so that showSendConfirmDialog can refuse to stack a second confirmation on top of one
     * already showing.
     */
    private var dialog: AlertDialog? = null

    companion object {}

    init {
        // Signature cells take part only for unsent orders whose type requires a signature.
        // Tapping either the cell or the preview image starts capture with a no-op follow-up.
        if (order.isUnsent() && settingsManager.isSignatureRequired(order.type)) {
            containerView.findViewById<IconActionCell>(cell_sign_order).setOnClickListener { captureSignature {} }
            containerView.findViewById<ImageView>(signature_image_view).setOnClickListener { captureSignature {} }

            containerView.findViewById<IconActionCell>(cell_sign_order).title.text =
                    activity.getString(R.string.order_action_sign)
                            .format(order.type)
            // Decides whether the sign cell or the stored signature image is visible.
            showSignature()

        } else {
            containerView.findViewById<IconActionCell>(cell_sign_order).apply { visibility = View.GONE }
            containerView.findViewById<ImageView>(signature_image_view).apply { visibility = View.GONE }
        }


        // Only unsent orders get a visible send cell; otherwise it keeps the visibility set in the
        // layout.
        if (order.isUnsent()) {
            containerView.findViewById<IconActionCell>(cell_send_order).run {
                visibility = View.VISIBLE
                title.text = activity.getString(R.string.order_action_send)
                        .format(order.getType())

                setOnClickListener { onSendClicked() }
            }
        }

        // Orders that are not sent get delete and settings actions titled with their type, and the
        // copy action is hidden.
        if (!order.isSent()) {
            containerView.findViewById<IconActionCell>(cell_delete).title.text = activity.getString(R.string.order_action_delete)
                    .format(order.getType())

            containerView.findViewById<IconActionCell>(cell_settings).title.text = activity.getString(R.string.order_action_settings)
                    .format(order.getType())

            containerView.findViewById<IconActionCell>(cell_settings).setOnClickListener { showSettingsDialog() }
            containerView.findViewById<IconActionCell>(cell_delete).apply { visibility = View.VISIBLE }
            containerView.findViewById<IconActionCell>(cell_delete).setOnClickListener { showDeleteDialog() }
            containerView.findViewById<IconActionCell>(cell_copy_as_new).apply { visibility = View.GONE }
        }

        // The print receipt cell is hidden in every state.
        containerView.findViewById<IconActionCell>(cell_print_receipt).apply { visibility = View.GONE }

    }

    fun reloadOrder() {
        // Throws if the repository returns null for this id.
        order = orderRepository.getItem(order.id)!!
    }

    /**
     * The checks run in order: already sent, no items, items needing attention, missing signature,
     * then connectivity. Each failure shows a toast and stops.
     */
    fun onSendClicked() {
        if (order.isSent()) {
            Toast.makeText(activity, R.string.orderUploadError_orderPreviouslySent, Toast.LENGTH_SHORT).show()
            return
        }

        if (orderRepository.getItemCount(order) == 0) {
            Toast.makeText(activity, R.string.orderUploadError_orderEmpty, Toast.LENGTH_SHORT).show()
            return
        }

        // Items with warnings always block sending. Unvalidated items block only while
        // orderValidator.isValid is true. Example: isValid false, 3 unvalidated, 0 warnings passes
        // this step.
        if ((orderValidator.isValid(order) && orderRepository.countUnvalidatedItems(order) != 0L) ||
                orderRepository.countItemsWithWarnings(order) > 0) {
            Toast.makeText(activity, R.string.warning_order_items_require_attention, Toast.LENGTH_LONG).show()
            return
        }

        // send order if signature is present else add signature

        if (settingsManager.isSignatureRequired(order.getType()) && order.getPayload() == null) {
            Toast.makeText(activity, R.string.warning_signature_required, Toast.LENGTH_LONG).show()
            // After a successful capture, onSendClicked runs again from the top; reloadOrder has
            // already refreshed the payload, so the signature check now passes.
            captureSignature { onSendClicked() }
            return
        }

        // Only a GOOD status opens the confirm dialog; a null or any other status does nothing
        // here.
        uploader.checkConnection()
                .subscribe(io.reactivex.functions.Consumer { o ->
                    val result = o as NetworkChecker.ConnectionStatus?

                    result?.let {
                        when (result) {
                            NetworkChecker.ConnectionStatus.GOOD -> showSendConfirmDialog()
                            else -> {}
                        }
                    }
                })
    }

    fun showSendConfirmDialog() {
        if (dialog?.isShowing == true) {
            return
        }

        dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_sendOrder_title)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.action_send) { di, _ ->
                    Logger2.getInstance().logInfoWithException("SendOrderDialog", "Click positive button on send order dialog, sending order", null)
                    di.dismiss()

                    // The chained also calls finish this activity first, then start MainActivity
                    // carrying the order as a Parcelable extra under INTENT_ORDER_FOR_SENDING,
                    // with CLEAR_TOP so an existing MainActivity instance is reused.
                    activity.intentFor<MainActivity>()
                            .putExtra("INTENT_ORDER_FOR_SENDING", order as Parcelable)
                            .addFlags(FLAG_ACTIVITY_CLEAR_TOP)
                            .also { activity.finish() }
                            .also { activity.startActivity(it) }
                }
                .show()
    }

    fun showSettingsDialog() {
        OrderSettingsDialog.newInstance(order.type)
                .show(activity.supportFragmentManager, "OrderSettingsDialog")
    }

    fun showDeleteDialog() {
        // The title inserts the order status label, lowercased with Locale.ENGLISH so the result
        // does not depend on the device locale.
        AlertDialog.Builder(activity)
                .setTitle(activity.resources.getString(R.string.dialog_deleteThisX_title,
                        order.getStatus().getLabel(activity.resources).toLowerCase(Locale.ENGLISH)))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.action_delete) { _, _ ->
                    orderRepository.delete(order)
                    // The activity closes right after delete returns.
                    activity.finish()
                }
                .show()

    }

    private fun showSignature() {
        // With a payload, the sign cell is hidden and the decoded image shown; without one, the
        // sign cell is shown and the image hidden.
        order.payload?.let { bytes ->
            containerView.findViewById<IconActionCell>(cell_sign_order).apply { visibility = View.GONE }
            containerView.findViewById<ImageView>(signature_image_view).apply { visibility = View.VISIBLE }

            // decodeByteArray returns null for bytes it cannot decode, and setImageBitmap(null)
            // then leaves the image view empty.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    .let { containerView.findViewById<ImageView>(signature_image_view).setImageBitmap(it) }
        } ?: run {
            containerView.findViewById<IconActionCell>(cell_sign_order).apply { visibility = View.VISIBLE }
            containerView.findViewById<ImageView>(signature_image_view).apply { visibility = View.GONE }
        }
    }


    private fun captureSignature(onSigned: (() -> Unit)?) {
        c().a(activity, object : c.a_2 {
            override fun a(signature: File) {
                // On success the stored bytes replace the signature, the order is reloaded so its
                // payload matches, the preview is redrawn, and only then does onSigned run.
                val bytes = signature.readFile()!!
                orderRepository.setSignature(order, bytes)
                reloadOrder()
                showSignature()
                onSigned?.invoke()
            }

            override fun a(e: Throwable) {
                // On failure the stored signature is cleared and onSigned is not called, so a send
                // waiting on the signature stops here.
                orderRepository.setSignature(order, null)
                showSignature()
            }
        })
    }

    /**
     * Returns null when the file cannot be opened. The buffer is sized to the file length and
     * filled by a single read, and it is returned even if that read throws IOException. The return
     * inside use exits readFile, and use still closes the stream.
     */
    private fun File.readFile(): ByteArray? {
        return try {
            FileInputStream(this).use {
                val buffer = ByteArray(this.length().toInt())
                try {
                    it.read(buffer)
                } catch (ignored: IOException) {
                }
                return buffer
            }
        } catch (ignored: FileNotFoundException) {
            null
        }
    }
}
