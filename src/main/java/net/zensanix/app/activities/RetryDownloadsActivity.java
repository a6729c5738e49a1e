/*
 * Lets the user retry downloads that failed earlier. onCreate turns the Attachment list passed in
 * the intent into FileDownloader resources, hands them to a DownloadSelectionFragment and shows
 * it. Once the user chooses, onDownloadSelected swaps in the downloadQueue from
 * DownloadBaseActivity and moves each chosen item into it. Up and back both call openMainActivity
 * after the default handling.
 */
package net.zensanix.app.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.fragments.DownloadBaseActivity;
import net.zensanix.app.fragments.DownloadFilesFragment;
import net.zensanix.app.fragments.DownloadSelectionFragment;
import net.zensanix.helpers.FileDownloader;
import net.zensanix.helpers.Resource;
import net.zensanix.model.Attachment;

public class RetryDownloadsActivity extends DownloadBaseActivity implements DownloadFilesFragment.DownloadProgressListener, DownloadSelectionFragment.DownloadSelectionListener {

  DownloadSelectionFragment fragment;
  private List<Resource> failedItems;

  @Override
  public final boolean onSupportNavigateUp() {
    super.onSupportNavigateUp();
    openMainActivity();
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    openMainActivity();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_retry_downloads);

    //Load the previously failed downloads
    List<Attachment> failedDownloads = getIntent()
        .getParcelableArrayListExtra("Failed Downloads");

    // The fragment is created first because each downloader takes the account and auth token from
    // the fragment's appService.
    fragment = DownloadSelectionFragment.newInstance();

    List<Resource> items = new ArrayList<>();
    // The intent must carry the Failed Downloads extra. Each entry becomes one downloader built
    // from its url, file and title, with a callback made from the title.
    for (int i = 0; i < failedDownloads.size(); i++) {
      Attachment file = failedDownloads.get(i);
      FileDownloader resource =
          new FileDownloader(ZensaNixApp.getAppContext(), file.url, fragment.appService.getAccount(),
              fragment.appService.getAuthToken(), file.file, file.title, catalogCallback(file.title));
      items.add(resource);
    }
    fragment.items = items;

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.frameLayout_Retry, fragment);
    // commitNow attaches the fragment synchronously, before onCreate returns.
    ft.commitNow();
  }

  @Override
  public final void onDownloadSelected(List<Resource> failedItems) {
    this.failedItems = failedItems;

    //show the download queue with the files to retry
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // commitNow attaches the queue fragment before tasks are added below.
    ft.replace(R.id.frameLayout_Retry, downloadQueue);
    ft.commitNow();

    //add items to queue
    while (!this.failedItems.isEmpty()) {
      downloadQueue.addTask(this.failedItems.get(0));
      this.failedItems.remove(0);
    }
  }
}
