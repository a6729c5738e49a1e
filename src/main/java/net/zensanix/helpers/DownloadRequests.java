/*
 * Factory for FileDownloader jobs that fetch files from the configured base URL into local files.
 * createDownload supplies the application context plus the username and password read from
 * AppSettings at call time. Each per-kind method chooses the URL path, the destination file and a
 * title, then appends validators to the downloader's listeners: a non-empty check for every kind,
 * a JSON check for settings, and SQLite checks for the database files.
 */
package net.zensanix.helpers;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.dao.impls.CustomerDatabase;
import net.zensanix.dao.impls.SearchFilterDatabase;
import net.zensanix.dao.impls.UserDatabase;
import net.zensanix.helpers.callbacks.LoadCallback;
import net.zensanix.model.Customer;
import net.zensanix.model.SearchFilter;
import net.zensanix.repo.AppSettings;

public final class DownloadRequests {

    /**
     * Looks the settings up on every call, so the next download built picks up the current base
     * URL.
     */
    public static AppSettings getSettings() {
        return ZensaNixApp.appComponent.getSettings();
    }

    public static FileDownloader createDownload(URL url, File destination, String title, LoadCallback listener) {
        AppSettings settings = ZensaNixApp.appComponent.getSettings();
        return new FileDownloader(ZensaNixApp.getAppContext(), url, settings.getUsername(), settings.getPassword(), destination, title, listener);
    }



    public static FileDownloader createSettingsDownload(LoadCallback listener) throws IOException {
        // Each call gets its own unique temp file in the cache directory, so repeated settings
        // downloads never share a destination.
        File file = File.createTempFile("acme", "settings", ZensaNixApp.getAppContext().getCacheDir());
        URL url = new URL(getSettings().getBaseUrl() + "/ZensaNixSettings");
        FileDownloader downloader = createDownload(url, file, "Settings", listener);
        downloader.listeners.add(FileValidators.nonEmptyValidator);
        downloader.listeners.add(FileValidators.jsonValidator);
        return downloader;
    }


    public static FileDownloader createCustomerListDownload(LoadCallback listener) throws MalformedURLException {
        // The user database is closed first because this download writes straight into its file,
        // getUserDatabaseFile().
        UserDatabase.closeInstance();
        URL url = new URL(getSettings().getBaseUrl() + "/jellyusers/sq3/userfile.sq3");
        FileDownloader downloader = createDownload(url, UserDatabase.getUserDatabaseFile(), "Customer List", listener);
        downloader.listeners.add(FileValidators.nonEmptyValidator);
        downloader.listeners.add(FileValidators.sqliteValidator);
        // customersTableValidator also needs a non-empty customers table, so a database that opens
        // but has no customers is rejected.
        downloader.listeners.add(FileValidators.customersTableValidator);
        return downloader;
    }



    public static FileDownloader createAssetDownload(String category, String fileName, LoadCallback listener) throws IOException {
        // The URL is built before the temp file, so a MalformedURLException leaves no file behind;
        // File.createTempFile throws IllegalArgumentException if fileName is shorter than three
        // characters.
        URL url = new URL(getSettings().getBaseUrl() + "/assets/" + fileName);
        File file = File.createTempFile(fileName, "asset", ZensaNixApp.getAppContext().getCacheDir());
        // The title joins the category and the name with a space; for example, "Logos" and
        // "top.png" give "Logos top.png".
        FileDownloader downloader = createDownload(url, file, category + " " + fileName, listener);
        downloader.listeners.add(FileValidators.nonEmptyValidator);
        return downloader;
    }


    public static FileDownloader createSearchFilterDownload(SearchFilter searchFilter) throws MalformedURLException {
        File file = SearchFilterDatabase.getFile(searchFilter.templateId);
        URL url = new URL(getSettings().getBaseUrl() + "/searchfilters/sq3/" + searchFilter.templateId);
        // Passes a null callback, unlike the factories that take a listener; both the local file
        // and the remote path come from templateId.
        FileDownloader downloader = createDownload(url, file, "Search Filter: " + searchFilter.templateName, null);
        downloader.listeners.add(FileValidators.nonEmptyValidator);
        downloader.listeners.add(FileValidators.sqliteValidator);
        return downloader;
    }

    public static FileDownloader createCustomerDataDownload(Customer customer) throws MalformedURLException {
        File file = CustomerDatabase.customerFile(customer);
        // The remote path ends in custId, and the local file comes from
        // CustomerDatabase.customerFile(customer).
        URL url = new URL(getSettings().getBaseUrl() + "/customerdata/sq3/" + customer.custId);
        FileDownloader downloader = createDownload(url, file, "Customer data: " + customer.custId, null);
        downloader.listeners.add(FileValidators.nonEmptyValidator);
        downloader.listeners.add(FileValidators.sqliteValidator);
        return downloader;
    }
}
