/*
 * Shows the order screen as one ListView built from a MergeAdapter. The adapter stacks a customer
 * panel, a disclaimer and three order sections (unsent, sent, templates), and each section is fed
 * by its own OrderAdapter reloaded from the order repository by status. Header buttons, action
 * cells and order rows open dialogs that create, copy, delete, send or clear orders, and any
 * upload first needs a GOOD network check before orders go to the UploadQueue. While a
 * confirmation or upload is pending, order actions are disabled through setOrderActionsEnabled. A
 * cancelled dialog, a finished upload summary or an OrderActionsEvent re-enables them. Bus events,
 * received only between onResume and onPause, trigger refreshViews or refreshOrderLists to redraw
 * the sections and header counts.
 */
package net.zensanix.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

import net.zensanix.app.CustomerSectionBinder;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.OrderAdapter;
import net.zensanix.app.customviews.IconActionCell;
import net.zensanix.app.dialogs.CatalogExpiredDialog;
import net.zensanix.app.dialogs.CopyOrderDialog;
import net.zensanix.app.dialogs.CustomerChooserDialog;
import net.zensanix.app.dialogs.OrderCreateDialog;
import net.zensanix.app.dialogs.SimpleListDialog;
import net.zensanix.app.dialogs.UploadFailedDialogFragment;
import net.zensanix.app.holders.DisclaimerCell;
import net.zensanix.app.holders.HeaderCell;
import net.zensanix.app.mode.OrderAction;
import net.zensanix.app.mode.OrderActionFactory;
import net.zensanix.app.mode.PackagedOrderAction;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.assortment.AssortmentManager;
import net.zensanix.catalog.Assortment;
import net.zensanix.catalog.SellingMode;
import net.zensanix.data.Logger2;
import net.zensanix.repository.CustomerRepository;
import net.zensanix.events.ExpandCustomerDetailsEvent;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.helpers.NetworkChecker;
import net.zensanix.helpers.UploadQueue;
import net.zensanix.model.Customer;
import net.zensanix.model.Order;
import net.zensanix.model.Operation;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.NodeListener;

/**
 * Each of the three order adapters gets this fragment as its NodeListener in onCreate; the
 * overridden onOrderSelected, onOrderDeleteRequested, onCopyOrder and onSendOrder handle the
 * per-order actions.
 */
public class OrderListFragment extends Fragment implements NodeListener {

    /**
     * Shared negative-button handler. dialog.cancel() makes Android fire the dialog's
     * OnCancelListener, so when paired with cancelListener, tapping Cancel also re-enables order
     * actions.
     */
    static final DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };
    public final  String                                   tag                   = OrderListFragment.class.getSimpleName();
    private       CustomerSectionBinder                    customerPanel;
    /**
     * Mirror of customerPanel.expanded, written to the saved state under CUSTOMER_DETAILS_EXPANDED
     * and read back in onCreateView.
     */
    private       boolean                                  customerDetailsExpanded     = false;
    final         AppSettings                              session               = ZensaNixApp.appComponent.appSettings();
    final         AssortmentManager assortmentManager     = ZensaNixApp.appComponent.assortmentManager();
    final         CustomerRepository customerLookup = ZensaNixApp.appComponent.customerRepository();
    /**
     * Assigned in onCreate; every list reload, order creation and deletion below goes through it.
     */
    OrderDaoHelper                                       orderRepository;
    /**
     * The attaching activity, told about each newly created order so it can open it.
     */
    OrderCreateDialog.OrderCreateListener host;
    /**
     * Last confirmation AlertDialog shown, kept so onPause can cancel it if it is still on screen.
     */
    AlertDialog                                          dialog;
    /**
     * Runs for the Cancel button, back press, outside touch or the cancel in onPause, and undoes
     * the setOrderActionsEnabled(false) done before a confirmation. A positive button only
     * dismisses, which does not reach this listener.
     */
    final         DialogInterface.OnCancelListener         cancelListener        = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            setOrderActionsEnabled(true);
            dialog.dismiss();
        }
    };
    /**
     * Holds all fixed cells and the three OrderAdapters in the order set in onCreateView;
     * refreshViews shows or hides sections with setActive instead of removing them.
     */
    MergeAdapter                      adapter;
    ListView                                             listView;
    private       OrderAdapter unsentAdapter;
    private       OrderAdapter sentAdapter;
    private       OrderAdapter templateAdapter;
    private       Resources                              resources;
    private       DisclaimerCell disclaimerHolder;
    HeaderCell unsentHeader;
    IconActionCell newOrderCell;
    HeaderCell sentHeader;
    HeaderCell templatesHeader;
    IconActionCell newTemplateCell;

    public static OrderListFragment newInstance() {
        return new OrderListFragment();
    }

    // creation: sets up the repository, the host and the order adapters
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderRepository = OrderDaoHelper.Companion.getInstance();
        resources = getResources();
        // The object returned by getActivity() must implement OrderCreateDialog.OrderCreateListener, or this
        // cast throws ClassCastException.
        host = (OrderCreateDialog.OrderCreateListener) getActivity();

        // One adapter per status section; their rows are filled later by refreshOrderLists.
        unsentAdapter = new OrderAdapter(getContext(), this);
        sentAdapter = new OrderAdapter(getContext(), this);
        templateAdapter = new OrderAdapter(getContext(), this);
    }

    // builds the list view and its sections
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View       view    = inflater.inflate(R.layout.fragment_main_activity_test_tab, container, false);
        final Context context = getContext();
        // Without a context only the bare layout is returned and no section is built, so fields
        // such as adapter and customerPanel stay null.
        if (context == null) { return view; }

        customerPanel = new CustomerSectionBinder(context, session, assortmentManager);


        adapter = new MergeAdapter();
        listView = (ListView) view.findViewById(R.id.listView);
        View disclaimerCellView;
        // The inflated root is reused as the disclaimer cell only if it already carries a
        // DisclaimerCell tag. Otherwise a separate cell_disclaimer row is inflated and tagged, so
        // its holder can be read back below.
        if (view != null && view.getTag() instanceof DisclaimerCell) {
            disclaimerCellView = view;
        } else {
            disclaimerCellView = inflater.inflate(R.layout.cell_disclaimer, listView, false);
            disclaimerCellView.setTag(new DisclaimerCell(disclaimerCellView));
        }
        disclaimerHolder = (DisclaimerCell) disclaimerCellView.getTag();
        disclaimerHolder.root.setId(R.id.mainDisclaimer);

        // create header cells
        unsentHeader = HeaderCell.from(inflater, listView);
        unsentHeader.root.setId(R.id.headerUnsentOrders);
        // Initial titles use whatever the adapters hold now; refreshOrderLists rewrites these
        // texts after reloading from the repository on each resume.
        unsentHeader.titleView.setText(resources.getQuantityString(R.plurals.ordersList_sectionTitle_nUnsent, unsentAdapter.getCount(), unsentAdapter.getCount()));
        unsentHeader.button.setText(R.string.ordersList_sectionAction_sendAll);
        newOrderCell = new IconActionCell(context, null);
        newOrderCell.setId(R.id.actionCellNewOrder);
        newOrderCell.titleView.setText("New order");
        newOrderCell.iconView.setImageResource(R.drawable.fa_plus_square);

        sentHeader = HeaderCell.from(inflater, listView);
        sentHeader.root.setId(R.id.headerSentOrders);
        sentHeader.titleView.setText(resources.getQuantityString(R.plurals.ordersList_sectionTitle_nSent, sentAdapter.getCount(), sentAdapter.getCount()));
        sentHeader.button.setText(R.string.ordersList_sectionAction_clearSent);

        templatesHeader = HeaderCell.from(inflater, listView);
        templatesHeader.root.setId(R.id.headerTemplates);
        templatesHeader.titleView.setText(resources.getQuantityString(R.plurals.ordersList_sectionTitle_nTemplate, templateAdapter.getCount(), templateAdapter.getCount()));
        // The templates section has no bulk action, so its header button is hidden.
        templatesHeader.button.setVisibility(View.GONE);
        newTemplateCell = new IconActionCell(context, null);
        newTemplateCell.setId(R.id.actionCellNewTemplate);
        newTemplateCell.titleView.setText("New Template");
        newTemplateCell.iconView.setImageResource(R.drawable.fa_plus_square);


        // declare adapter sections
        adapter.addView(customerPanel.updatesHeader);
        adapter.addView(customerPanel.updatesCell);
        adapter.addView(disclaimerHolder.root);
        adapter.addView(customerPanel.customersHeader);
        adapter.addView(customerPanel.customerCell.root);
        adapter.addView(unsentHeader.root);
        adapter.addView(newOrderCell);
        adapter.addAdapter(unsentAdapter);
        adapter.addView(sentHeader.root);
        adapter.addAdapter(sentAdapter);

        adapter.addView(templatesHeader.root);
        adapter.addView(newTemplateCell);
        adapter.addAdapter(templateAdapter);

        // setup disclaimer text

        String disclaimer = session.getDisclaimer();
        // A null disclaimer hides only the text view; the disclaimer row itself stays in the
        // adapter.
        if (disclaimer == null) {
            disclaimerHolder.disclaimerView.setVisibility(View.GONE);
        } else {
            disclaimerHolder.disclaimerView.setVisibility(View.VISIBLE);
            disclaimerHolder.disclaimerView.setText(disclaimer);
        }

        // setup listeners
        customerPanel.setUpdateListener(this);

        // The same listener is set on the customer header title and on its action button, so both
        // open the customer chooser.
        View.OnClickListener chooseCustomer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.holder.getInstance().logInfoWithException(tag, "Click choose customer", null);
                CustomerChooserDialog chooser = new CustomerChooserDialog();
                // The chooser is shown only when getFragmentManager() is non-null; otherwise the click does nothing.
                if (getFragmentManager() != null)
                    chooser.show(getFragmentManager(), "dialog");
            }
        };
        customerPanel.customersHeader.titleView.setOnClickListener(chooseCustomer);
        customerPanel.customersHeader.actionButton.setOnClickListener(chooseCustomer);

        unsentHeader.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final FragmentActivity activity = getActivity();
                if (activity == null) { return;}

                // check network connection
                final NetworkChecker checker = new NetworkChecker( activity, session);
                // Nothing below runs unless the check emits GOOD; any other status ends the click
                // with actions still enabled.
                checker.checkConnection().subscribe(new Consumer<NetworkChecker.ConnectionStatus>() {
                    @Override
                    public void accept(NetworkChecker.ConnectionStatus status) throws Exception {

                        switch (status) {
                            case GOOD:
                                // if all good, then proceed
                                break;
                            default: // do nothing otherwise
                                return;
                        }
                        // Send all unsent orders that have data
                        final List<Order> unsentOrders = orderRepository.findOrdersByStatus(Operation.UNSENT);

                        // filter out all empty orders, remove from list
                        for (Iterator<Order> iter = unsentOrders.iterator(); iter.hasNext(); ) {
                            Order o = iter.next();
                            // An order is dropped when countItems returns 0; for example, 4 unsent
                            // orders with one empty leave 3 to validate.
                            int itemCount = orderRepository.countItems(o);
                            if (itemCount == 0) { iter.remove(); }
                        }

                        // nothing left to send
                        if (unsentOrders.size() == 0) {
                            Logger2.holder.getInstance().logInfoWithException(tag, "No non-empty orders to send", null);
                            Toast.makeText(getActivity(), R.string.toast_uploadError_allOrdersEmpty, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // verify orders are valid
                        List<Order> ordersNeedingSignatures = new ArrayList<>();
                        List<Order> ordersStillNeedingAttention = new ArrayList<>();
                        for (Order order : unsentOrders) {
                            // Each remaining order's customer is resolved through saveCustomer
                            // before its catalog and checks are run.
                            Customer customer = customerLookup.saveCustomer (order);

                            // When no catalog opens for this customer and order type, the order
                            // skips the checks below. It then joins neither rejection list and
                            // stays in unsentOrders.
                            if (CatalogDatabase.openCatalog(customer, order.type) == null) continue;

                            // By Java precedence this reads (isValid && substitutions != 0) ||
                            // forceOuts > 0. Any force-out item alone marks the order, while
                            // substitution items count only when isValid is true.
                            final boolean needsAttention = customerLookup.isValid(order) && orderRepository.countItemsNeedingSubstitution(order) != 0 || orderRepository.countItemsNeedingForceOut(order) > 0;
                            if (needsAttention) {
                                ordersStillNeedingAttention.add( order );
                            }
                            // An order can land in both lists; removeAll below handles that
                            // without error.
                            if ( session.isSignatureRequired( order.type ) && order.payload == null ) {
                                ordersNeedingSignatures.add( order );
                            }
                        }

                        // After both removals, unsentOrders holds only the orders that passed, and
                        // this is the list handed to the upload queue.
                        unsentOrders.removeAll(ordersNeedingSignatures);
                        unsentOrders.removeAll(ordersStillNeedingAttention);

                        // put together dialog message display
                        String message = getString(R.string.n_orders_need_attention, ordersStillNeedingAttention.size());

                        // if some orders need signatures, bail
                        if (ordersNeedingSignatures.size() > 0) {
                            // One order missing a signature stops the whole bulk send, even when
                            // others are ready. Actions were not disabled yet, so nothing needs
                            // re-enabling.
                            Toast.makeText( getContext(), getString( R.string.n_orders_require_signature, ordersNeedingSignatures.size() ), Toast.LENGTH_LONG ).show();
                            return;
                        }

                        // if no orders can be sent, bail
                        if (unsentOrders.size() == 0 ) {
                            Logger2.holder.getInstance().logInfoWithException(tag, "No valid orders to send", null);
                            // With nothing sendable, the attention line and the unable-to-send
                            // text are shown as a toast instead of a dialog.
                            message += getString(R.string.unable_to_send_any_orders);
                            Toast.makeText( getContext(), message, Toast.LENGTH_LONG ).show();
                            return;
                        } else if (ordersStillNeedingAttention.size() != 0) {
                            Logger2.holder.getInstance().logInfoWithException(tag, unsentOrders.size() + " valid orders to send, " +
                                    ordersStillNeedingAttention.size() + " invalid orders wont be sent", null);
                            // The ready count is appended only when some orders were held back;
                            // otherwise the dialog shows just the attention line for 0 orders.
                            message += "\n " + getString(R.string.n_orders_ready_to_be_sent, unsentOrders.size());
                        }

                        // disable actions until the dialog is answered
                        setOrderActionsEnabled(false);


                        // The Cancel path of this dialog re-enables actions through
                        // cancelListener, while Send all leaves them disabled until
                        // onUploadsFinished.
                        if (getActivity() != null) {
                            dialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.ordersList_bulkUploadConfirmPrompt)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.ordersList_sectionAction_sendAll, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Logger2.holder.getInstance().logInfoWithException(tag, "Click positive button on send all dialog, sending orders", null);
                                            dialog.dismiss();
                                            // Results come back later as UploadsSnapshot and
                                            // UploadSummary bus events handled below.
                                            UploadQueue.getInstance().enqueueAll(unsentOrders);
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_cancel, cancelClickListener)
                                    .setOnCancelListener(cancelListener)
                                    .show();
                        }

                    }
                });
            }
        });

        sentHeader.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is taken from the adapter at click time, so confirming deletes the
                // orders that were shown when the dialog opened.
                final List<Order> sentOrders = sentAdapter.items;
                Logger2.holder.getInstance().logInfoWithException(tag, "Click clear all sent orders", null);
                setOrderActionsEnabled(false);

                if (getActivity() != null) {
                    dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.ordersList_bulkDeleteConfirmPrompt)
                            .setPositiveButton(R.string.ordersList_sectionAction_clearSent, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger2.holder.getInstance().logInfoWithException(tag, "Click positive button on clear all sent orders dialog", null);
                                    // Confirming re-enables actions itself, because dismiss does
                                    // not run cancelListener; refreshOrderLists then reloads the
                                    // emptied sent section.
                                    setOrderActionsEnabled(true);
                                    dialog.dismiss();
                                    for (Order o: sentOrders) {
                                        orderRepository.deleteOrder(o);
                                    }
                                    refreshOrderLists();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, cancelClickListener)
                            .setOnCancelListener(cancelListener)
                            .show();
                }

            }
        });

        // Attached only after every section has been added to the merge adapter.
        listView.setAdapter(adapter);

        final Context context1 = context;
        newOrderCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once when the cell is clicked and used to create the order, while the
                // expiry check below reads the session customer again when a type is picked.
                final Customer customer = session.getCustomer();

                final SimpleListDialog dialog = new SimpleListDialog( context1 );

                dialog.titleView.setText( "Select Order Type" );
                dialog.setAdapter( buildOrderTypeAdapter( context1 ) );
                dialog.setMessage( "Type cannot be changed later." );
                dialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Items are the session's order type strings plus the appended Cancel
                        // entry; picking Cancel only dismisses.
                        final String value = ( String ) parent.getItemAtPosition( position );

                        if( !value.equals( "Cancel" ) ) {

                            Assortment assortment = assortmentManager.findAssortment( session.getCustomer(), value );
                            // An expired assortment for the chosen type blocks creation and shows
                            // CatalogExpiredDialog instead.
                            if( assortmentManager.isExpired( assortment ) ) {
                                showCustomerPicker();
                            } else {
                                // Packaged selling asks for a price type first. The order is
                                // created, given that price type and saved only inside the
                                // callback.
                                if( session.getSellingMode( value ) == SellingMode.PACKAGED ) {
                                    PackagedOrderAction.Companion.pickPricingType( getActivity(), customer, new Function1<Order.PriceType, Object>() {
                                        @Override
                                        public Object invoke( Order.PriceType p1 ) {
                                            Order order = orderRepository.createOrder( customer, value, false );
                                            order.priceType = p1;
                                            orderRepository.updateOrder( order );

                                            // The host is handed the new order in both branches.
                                            host.onOrderCreated( order );
                                            return null;
                                        }
                                    } );


                                } else {
                                    Order order = orderRepository.createOrder( customer, value, false );

                                    host.onOrderCreated( order );
                                }
                            }
                        }

                        // Dismissed in every case, including Cancel and the expired branch.
                        dialog.dismiss();
                    }
                } );

                dialog.show();

            }
        });

        newTemplateCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Customer customer = session.getCustomer();

                final SimpleListDialog dialog = new SimpleListDialog( context1 );

                dialog.titleView.setText( "Select Template Type" );
                dialog.setAdapter( buildOrderTypeAdapter( context1 ) );
                dialog.setMessage( "Type cannot be changed later." );
                dialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        final String value = ( String ) parent.getItemAtPosition( position );

                        if( !value.equals( "Cancel" ) ) {

                            Assortment assortment = assortmentManager.findAssortment( session.getCustomer(), value );
                            if( assortmentManager.isExpired( assortment ) ) {
                                showCustomerPicker();
                            } else {
                                // Passes true where the new-order cell passes false, and skips the
                                // packaged price-type step.
                                Order order = orderRepository.createOrder( customer, value, true );

                                host.onOrderCreated( order );
                            }
                        }

                        dialog.dismiss();
                    }
                } );

                dialog.show();

            }
        });


        // Restores the flag saved by onSaveInstanceState into both the field and the panel.
        if (savedInstanceState != null) {
            customerDetailsExpanded = savedInstanceState.getBoolean("CUSTOMER_DETAILS_EXPANDED");
            customerPanel.expanded = customerDetailsExpanded;
        }
        return view;
    }

    /**
     * Copies the session's order types, so appending Cancel leaves the session list untouched; an
     * empty type list yields a dialog with only Cancel.
     */
    private ArrayAdapter<String> buildOrderTypeAdapter(Context context) {
        ArrayList<String> orderTypes = new ArrayList<>( session.getOrderTypes() );
        orderTypes.add( "Cancel" );
        return new ArrayAdapter<>(context, R.layout.cell_dialog_menu_item, orderTypes);
    }

    /**
     * Shared by both creation dialogs when the chosen type's assortment has expired.
     */
    final void showCustomerPicker() {

        final CatalogExpiredDialog dialog = new CatalogExpiredDialog();
        dialog.show( getFragmentManager(), tag );

    }

    // saves the instance state
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (customerPanel.customerCell != null)
            outState.putBoolean("CUSTOMER_DETAILS_EXPANDED", customerDetailsExpanded);
    }

    // resume: subscribe to bus events and refresh
    @Override
    public final void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause confines the @Subscribe handlers to the
        // resumed state; refreshViews then catches up on anything missed meanwhile.
        MainThreadBus.register(this);
        refreshViews();
    }

    // pause: close the open dialog and unsubscribe
    @Override
    public final void onPause() {
        super.onPause();

        // Cancelling rather than dismissing runs cancelListener, so actions disabled for a pending
        // confirmation are re-enabled before the pause.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        MainThreadBus.unregister(this);
    }

    @Subscribe
    public void onCustomerChanged(Customer customer) {
        refreshViews();
    }

    private void refreshViews() {
        // Example: with a download date but no customer, the customer header and cell show and all
        // order sections hide; with neither, only the updates cells and disclaimer remain.
        final boolean downloaded = session.getLastDownloadDate() != null;
        final boolean detailsJoin = downloaded && session.getCustomer() != null;

        adapter.setActive(customerPanel.customersHeader, downloaded);
        adapter.setActive(customerPanel.customerCell.root, downloaded);
        adapter.setActive(unsentHeader.root, detailsJoin);
        adapter.setActive(newOrderCell, detailsJoin);
        adapter.setActive(unsentAdapter, detailsJoin);
        adapter.setActive(sentHeader.root, detailsJoin);
        adapter.setActive(sentAdapter, detailsJoin);
        adapter.setActive(templatesHeader.root, detailsJoin);
        adapter.setActive(newTemplateCell, detailsJoin);
        adapter.setActive(templateAdapter, detailsJoin);

        // Lists are reloaded before the final notify, so rows and counts match the new visibility.
        refreshOrderLists();

        customerPanel.updateViews();

        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onExpandCustomerDetails(ExpandCustomerDetailsEvent event) {
        // Each event flips the state, so two events restore it; the field copy keeps it for
        // onSaveInstanceState.
        customerPanel.expanded = !customerPanel.expanded;
        customerDetailsExpanded = customerPanel.expanded;
        customerPanel.updateViews();
    }

    @Override
    public final void onOrderSelected( final Order order ) {
        // Editing is offered only for an unlocked, editable order whose assortment has not
        // expired; an expired one shows CatalogExpiredDialog, and every other order opens review.
        OrderAction action = OrderActionFactory.INSTANCE.forOrder( order );
        if ( !order.isLocked() && order.isEditable() ) {
            Customer customer = customerLookup.saveCustomer(order);

            Assortment assortment = assortmentManager.findAssortment(customer, order.type);
            if ( assortmentManager.isExpired(assortment) ) {

                CatalogExpiredDialog dialog = new CatalogExpiredDialog();
                dialog.show( getFragmentManager(), tag );

            } else {
                action.openEdit( getActivity() );
            }
        } else {
            action.openReview( getActivity() );
        }
    }

    @Subscribe
    public void onUploadsUpdate( UploadQueue.UploadsSnapshot event ) {
        refreshOrderLists();
    }

    @Subscribe
    public void onUploadsFinished( UploadQueue.UploadSummary summary ) {
        // Any failure shows the failure dialog with the last error and the failed count instead of
        // the success toast; for example, 3 succeeded and 1 failed shows only the dialog.
        if( summary.failedCount > 0 ) {
            UploadFailedDialogFragment dialog = UploadFailedDialogFragment.newInstance( summary.lastError, summary.failedCount );

            if( getActivity() != null ) {
                dialog.show( getActivity().getSupportFragmentManager(), tag );
            }
        } else {
            String typical = getString( R.string.toast_nUploadsSucceeded, summary.succeededCount );
            Toast.makeText( getContext(), typical, Toast.LENGTH_LONG ).show();
        }

        // Ends the disabled state started by a send confirmation, whatever the outcome.
        setOrderActionsEnabled( true );
        refreshOrderLists();
    }

    @Override
    public final void onOrderDeleteRequested( final Order order ) {
        // The title names the order's status label in lower case, looked up with
        // Operation.fromString on the status string.
        if( getActivity() != null ) {
            dialog = new AlertDialog.Builder( getActivity() )
                .setTitle( getResources().getString( R.string.dialog_deleteThisX_title, Operation.fromString( order.status ).getLabel( getResources() ).toLowerCase() ) )
                .setPositiveButton( R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        Logger2.holder.getInstance().logInfoWithException(tag, "Click positive button on delete order dialog, deleting order", null);
                        dialog.dismiss();
                        orderRepository.deleteOrder(order);
                        refreshOrderLists();
                    }
                } )
                .setNegativeButton( R.string.dialog_cancel, cancelClickListener )
                .setOnCancelListener( cancelListener )
                .show();
        }

    }

    @Override
    public final void onCopyOrder( final Order order ) {

        // The customer is resolved even with no activity attached; the expiry check then chooses
        // between CatalogExpiredDialog and CopyOrderDialog.
        Customer customer = customerLookup.saveCustomer(order);

        if( getActivity() != null ) {

            Assortment assortment = assortmentManager.findAssortment( customer, order.type );
            if( assortmentManager.isExpired( assortment ) ) {

                CatalogExpiredDialog dialog = new CatalogExpiredDialog();
                dialog.show( getFragmentManager(), tag );

            } else {
                CopyOrderDialog dialog = CopyOrderDialog.newInstance( order );
                dialog.show( getActivity().getSupportFragmentManager(), "CopyOrder" );
            }
        }
    }

    @Override
    public final void onSendOrder(final Order order) {
        final Activity activity = getActivity();
        if (activity == null)
            return;

        final NetworkChecker checker = new NetworkChecker(activity, session);
        // disable actions so they cant be pressed again
        setOrderActionsEnabled(false);
        checker.checkConnection().subscribe(new Consumer<NetworkChecker.ConnectionStatus>() {
            @Override
            public void accept(NetworkChecker.ConnectionStatus status) throws Exception {
                switch (status) {
                    case GOOD:
                        // break here to proceed to send order
                        break;
                    // Only CANCELLED re-enables actions here; other non-GOOD statuses return and
                    // leave them as they are.
                    case CANCELLED:
                        setOrderActionsEnabled(true);
                        return;
                    default: // do nothing otherwise
                        return;
                }

                dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.ordersList_singleUploadConfirmPrompt)
                        .setPositiveButton(R.string.action_send, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger2.holder.getInstance().logInfoWithException(tag, "Click positive button on send order dialog, sending order", null);
                                dialog.dismiss();

                                // Substitution items are counted only when the check is enabled
                                // for this order type; otherwise the count is taken as 0.
                                long emptyViewsToFill = session.isSubstitutionCheckEnabled( order.type ) ? orderRepository.countItemsNeedingSubstitution( order ) : 0;

                                int forceOutItems = orderRepository.countItemsNeedingForceOut(order);
                                // Checks run in a fixed order and only the first failure is
                                // reported: signature, then substitutions, then force-out.
                                // Example: signature present, check disabled and 2 force-out items
                                // gives the force-out toast with 2 and re-enables actions.
                                if ( session.isSignatureRequired( order.type ) && order.payload == null ) {
                                    Toast.makeText( getContext(), R.string.warning_signature_required, Toast.LENGTH_LONG ).show();
                                    setOrderActionsEnabled( true );
                                } else if( emptyViewsToFill > 0 ) {
                                    Toast.makeText( getContext(), getString( R.string.warning_substitution_required, emptyViewsToFill), Toast.LENGTH_LONG ).show();
                                    setOrderActionsEnabled( true );
                                } else if (forceOutItems > 0) {
                                    Toast.makeText( getContext(), getString( R.string.warning_force_out_required, forceOutItems ), Toast.LENGTH_LONG ).show();
                                    setOrderActionsEnabled(true);
                                }
                                else {
                                    // Only this path keeps actions disabled; onUploadsFinished
                                    // re-enables them.
                                    UploadQueue.getInstance().enqueue(order);
                                }

                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, cancelClickListener)
                        .setOnCancelListener(cancelListener)
                        .show();
            }


        });
    }



    /**
     * The flag is stored on every adapter so all rows agree, and the refresh applies it to the
     * header buttons at once.
     */
    public final void setOrderActionsEnabled( boolean enabled ) {
        unsentAdapter.actionsEnabled = enabled;
        sentAdapter.actionsEnabled = enabled;
        templateAdapter.actionsEnabled = enabled;

        refreshOrderLists();
    }

    /**
     * Each call reloads all three lists by status from the repository, then sets the plural header
     * titles from the new counts.
     */
    final void refreshOrderLists() {

        unsentAdapter.setItems( orderRepository.findOrdersByStatus( Operation.UNSENT ) );
        sentAdapter.setItems( orderRepository.findOrdersByStatus( Operation.SENT ) );
        templateAdapter.setItems( orderRepository.findOrdersByStatus( Operation.TEMPLATE ) );

        unsentHeader.titleView.setText( resources.getQuantityString( R.plurals.ordersList_sectionTitle_nUnsent, unsentAdapter.getCount(), unsentAdapter.getCount() ) );
        sentHeader.titleView.setText( resources.getQuantityString( R.plurals.ordersList_sectionTitle_nSent, sentAdapter.getCount(), sentAdapter.getCount() ) );
        templatesHeader.titleView.setText( resources.getQuantityString( R.plurals.ordersList_sectionTitle_nTemplate, templateAdapter.getCount(), templateAdapter.getCount() ) );

        // Send all and Clear sent are enabled only with at least one row and actions enabled; for
        // example, 0 sent orders keeps Clear sent disabled.
        unsentHeader.button.setEnabled( unsentAdapter.getCount() > 0 && unsentAdapter.actionsEnabled );
        sentHeader.button.setEnabled( sentAdapter.getCount() > 0 && sentAdapter.actionsEnabled );

        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEnableOrderActions( final OrderActionsEvent event ) {
        setOrderActionsEnabled( true );
    }

    /**
     * Empty marker event; only its type matters for bus delivery.
     */
    public static final class OrderActionsEvent {

    }

}
