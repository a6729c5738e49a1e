/*
 * Lists documents in an expandable list grouped by name, with one action button per document that
 * depends on its download state. The group names come from the document store when the adapter is
 * built and again on each reloadGroups call. Each group's documents arrive later through
 * onCategory, from the CategoryLoadTask started in the constructor, and are kept in a map keyed by
 * group name. Until they arrive the group reports zero children. Button taps never change the
 * adapter directly: they start a network check that leads to a download, or post open and delete
 * events on the main-thread bus.
 */
package net.zensanix.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.helpers.DocumentDownloader;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.helpers.NetworkChecker;
import net.zensanix.loading.CategoryLoadTask;
import net.zensanix.dao.impls.DocumentDatabase;
import net.zensanix.model.DocumentInfo;

/**
 * An adapter for the list of documents shown on a document screen.
 */
public class DocumentsExpandableAdapter extends BaseExpandableListAdapter
    implements CategoryLoadTask.CategoryListener {
    public static final String TAG = "g";
    private LayoutInflater inflater;
    /**
     * Built during field initialisation with this adapter as its listener, so it already exists
     * when the constructor body calls execute on it.
     */
    public CategoryLoadTask loader = new CategoryLoadTask(this);
    private Context context;
    private Activity activity;
    private DocumentDatabase store;
    private List<String> groups;
    /**
     * Maps a group name to its documents; a group with no entry counts as empty.
     */
    private Map<String, List<DocumentInfo>> childrenByGroup = new HashMap<String, List<DocumentInfo>>();

    /**
     * Creates a list adapter for the passed context and activity.
     */
    public DocumentsExpandableAdapter (Context context, Activity activity) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
        this.store = DocumentDatabase.getInstance();
        // The groups are loaded before the loader starts, so the group list is in place when
        // onCategory triggers a redraw.
        reloadGroups();
        loader.execute();
    }

    @Override
    public Object getChild (int groupPosition, int childPosition) {
        return getDocument(groupPosition, childPosition);
    }

    @Override
    public long getChildId (int groupPosition, int childPosition) {
        // Child and group ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView (int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = this.inflater.inflate(R.layout.cell_document, parent, false);

        final DocumentInfo document = getDocument(groupPosition, childPosition);

        // Set the document name
        TextView docName = (TextView) convertView.findViewById(R.id.textView_documentName);
        docName.setText(document.name);

        // Based on the state of the document, enable or disable the button
        Button button = (Button) convertView.findViewById(R.id.cell_view_button);
        final DocumentDownloader.DocumentState state = DocumentDownloader.getInstance().getDocumentState(context,
            document);

        final Button del = (Button) convertView.findViewById(R.id.cell_button_delete);
        // Hidden on every bind because convertView may come from a downloaded row; only the
        // DOWNLOADED case shows it again.
        del.setVisibility(View.GONE);

        switch (state) {
            case NOT_DOWNLOADED:
                // Allows the user to take action downloading the document to the local store
                button.setText(R.string.download_document_button);

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        DocumentDownloader downloader = DocumentDownloader.getInstance();
                        Activity activity = DocumentsExpandableAdapter.this.activity;
                        final DocumentInfo doc = document;

                        ZensaNixApp zzz = ZensaNixApp.instance;
                        // The download starts only once the connection check emits;
                        // GoodResultListener receives the downloader, the activity and the
                        // document.
                        NetworkChecker networkChecker = new NetworkChecker(activity, zzz.appSettings());
                        networkChecker.checkConnection().subscribe(new net.zensanix.helpers.GoodResultListener(downloader,
                            activity, doc));
                    }
                };

                button.setOnClickListener(clickListener);
                button.setEnabled(true);
                break;
            case DOWNLOADED:
                // Allows the user to take action opening the document
                button.setText(R.string.view_document_button);

                View.OnClickListener clickListener2 = new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        // Opening is left to whatever listens on the bus for OpenDocumentEvent.
                        MainThreadBus.post(new DocumentDownloader.OpenDocumentEvent(document));
                    }
                };

                button.setOnClickListener(clickListener2);
                button.setEnabled(true);

                del.setVisibility(View.VISIBLE);

                View.OnClickListener clickListener3 = new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        MainThreadBus.post(new DocumentDownloader.DeleteDocumentEvent(document));
                    }
                };
                del.setOnClickListener(clickListener3);
                break;
            case DOWNLOADING:
                // Tells the user to wait while the document is being downloaded to the local store
                button.setText(R.string.downloading_document_button);
                // A disabled button cannot fire, so a listener left on a recycled view stays
                // inactive while the document downloads.
                button.setEnabled(false);
                break;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount (int groupPosition) {
        String group = this.groups.get(groupPosition);
        List<DocumentInfo> docsInGroup = this.childrenByGroup.get(group);
        // No entry means onCategory has not yet delivered this group's documents.
        if (docsInGroup == null)
            return 0;
        return docsInGroup.size();
    }

    @Override
    public Object getGroup (int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount () {
        return this.groups.size();
    }

    @Override
    public long getGroupId (int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = this.inflater;
        if (convertView == null)
            convertView = inflater.inflate(R.layout.cell_section_header, parent, false);

        TextView header = (TextView) convertView.findViewById(R.id.textView);
        int child = getChildrenCount(groupPosition);
        String group = this.groups.get(groupPosition);
        // The header shows the group name followed by its child count in parentheses, so a group
        // Manuals with 3 documents reads Manuals(3); Locale.ENGLISH keeps the count in ASCII
        // digits.
        header.setText(String.format(Locale.ENGLISH, "%s(%d)", group, child));

        return convertView;
    }

    @Override
    public boolean hasStableIds () {
        return false;
    }

    @Override
    public boolean isChildSelectable (int groupPosition, int childPosition) {
        // Rows cannot be selected; documents are acted on only through their buttons.
        return false;
    }

    /**
     * Reloads the list of document groups from the store.
     */
    public final void reloadGroups () {
        try {
            // The names are copied into a new ArrayList. If getDocumentNames throws, groups keeps
            // its old value and the exception propagates, but the finally block still notifies
            // observers.
            this.groups = new ArrayList<String>(this.store.getDocumentNames());
        } finally {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the document at the given group and child position.
     */
    private DocumentInfo getDocument (int groupPosition, int childPosition) {
        String group = this.groups.get(groupPosition);
        List<DocumentInfo> children = this.childrenByGroup.get(group);
        // Assumes the group's list has been delivered; the list asks only for child positions
        // below getChildrenCount, which stays zero until then.
        return children.get(childPosition);
    }

    @Override
    public final void onCategory (String category, List<DocumentInfo> results) {
        // A later result for the same category replaces the earlier list; a category missing from
        // groups is stored but never shown, because rows are reached only through the group list.
        this.childrenByGroup.put(category, results);
        notifyDataSetChanged();
    }
}
