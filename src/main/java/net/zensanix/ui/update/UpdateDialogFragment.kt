/*
 * Shows a dialog that checks for a newer app build, downloads it and starts the system installer.
 * The ViewModel owns the update checker and a LiveData UpdateState. onCreate starts the version
 * check only when no state has been posted yet, and each later step posts a new state.
 * StateObserver, attached in onStart, redraws the single message and action button for the current
 * state and wires the button to begin a download or launch the install. Because the state lives in
 * the ViewModel, a recreated dialog redraws from the last state instead of checking again.
 */
package net.zensanix.ui.update

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import net.zensanix.app.R
import net.zensanix.di.component.ViewModelFactory

class UpdateDialogFragment : DialogFragment() {

    private lateinit var viewModel: UpdateDialogViewModel
    private val disposables = CompositeDisposable()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Removes the dialog's title bar. The forced dialog!! throws if this fragment is ever
        // shown without a dialog.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return inflater.inflate(R.layout.dialog_application_updater, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ViewModel is scoped to this fragment, so it and its state outlive configuration
        // changes.
        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(UpdateDialogViewModel::class.java)
        if (viewModel.state.value != null) return
        // Idle is shown while the check runs. postValue dispatches on the main thread later, so if
        // the result is posted before that, only the newer state is delivered.
        viewModel.mutableState.postValue(UpdateDialogViewModel.UpdateState.Idle)
        // The check runs only while the ViewModel has no state, so a recreated fragment keeps the
        // current one. Its subscription is tied to the ViewModel's disposables.
        viewModel.updateChecker.apply {
            checkForUpdate()
                    .subscribeBy(onSuccess = { availableVersion ->
                        val currentVersion = getInstalledVersionInfo()

                        if (availableVersion.versionCode > currentVersion.versionCode) {
                            viewModel.mutableState.postValue(
                                    UpdateDialogViewModel.UpdateState.UpdateAvailable(availableVersion))
                        } else {
                            viewModel.mutableState.postValue(
                                    UpdateDialogViewModel.UpdateState.UpToDate)
                        }
                    }).addTo(viewModel.disposables)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onStart() {
        super.onStart()

        // Each call creates a new StateObserver. Removing the old one first keeps a stop/start
        // cycle from leaving two observers that both redraw.
        viewModel.state.removeObservers(this)
        viewModel.state.observe(this, StateObserver())
    }

    override fun onStop() {
        super.onStop()

        // Ends the download subscriptions held by this fragment. The version check lives in the
        // ViewModel's disposables and is not touched here.
        disposables.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class StateObserver : Observer<UpdateDialogViewModel.UpdateState> {
        override fun onChanged(state: UpdateDialogViewModel.UpdateState?) {
            state ?: return

            // Idle and UpToDate are singletons and are compared by equality. The other states
            // carry data and are matched by type.
            if (state == UpdateDialogViewModel.UpdateState.Idle) {
                requireView().findViewById<TextView>(R.id.text_message).text =
                        "Downloading latest version information..."
                // INVISIBLE keeps the button's space in the layout, unlike GONE.
                requireView().findViewById<Button>(R.id.button_action).visibility = View.INVISIBLE
            } else if (state == UpdateDialogViewModel.UpdateState.UpToDate) {
                requireView().findViewById<TextView>(R.id.text_message).text =
                        "Already on the latest version."
                requireView().findViewById<Button>(R.id.button_action).visibility = View.INVISIBLE
            } else if (state is UpdateDialogViewModel.UpdateState.UpdateAvailable) {
                val info = state.info

                requireView().findViewById<TextView>(R.id.text_message).text =
                        "Version ${info.versionName} is available for download."
                requireView().findViewById<Button>(R.id.button_action).apply {
                    text = "Download update"
                    visibility = View.VISIBLE
                    isEnabled = true

                    // DownloadingApplication is posted before the download starts, so the button
                    // is disabled right away. An error posts DownloadApplicationFailed with the
                    // error's message, or with fallback text when the message is null. Completion
                    // posts ReadyToInstall with the same version info.
                    setOnClickListener {
                        viewModel.apply {
                            mutableState.postValue(UpdateDialogViewModel.UpdateState.DownloadingApplication(info))

                            updateChecker.run {
                                downloadApkFile(info)
                                        .subscribeBy(
                                                onError = {
                                                    mutableState.postValue(
                                                            UpdateDialogViewModel.UpdateState.DownloadApplicationFailed(
                                                                    it.localizedMessage
                                                                            ?: "Download failed for an unknown reason."
                                                            )
                                                    )
                                                },
                                                onComplete = {
                                                    mutableState.postValue(
                                                            UpdateDialogViewModel.UpdateState.ReadyToInstall(
                                                                    info
                                                            )
                                                    )
                                                }
                                        )
                            }.addTo(disposables)
                        }
                    }
                }
            } else if (state is UpdateDialogViewModel.UpdateState.DownloadingApplication) {
                requireView().findViewById<TextView>(R.id.text_message).text =
                        "Downloading Acme version ${state.info.versionName}..."
                // The button stays visible but disabled, so repeated taps cannot start a second
                // download.
                requireView().findViewById<Button>(R.id.button_action).isEnabled = false
            } else if (state is UpdateDialogViewModel.UpdateState.DownloadApplicationFailed) {
                requireView().findViewById<TextView>(R.id.text_message).text =
                        "Download failed: ${state.errorMessage}"
                requireView().findViewById<Button>(R.id.button_action).visibility = View.INVISIBLE
            } else if (state is UpdateDialogViewModel.UpdateState.ReadyToInstall) {
                val info = state.info

                requireView().findViewById<TextView>(R.id.text_message).text =
                        "Acme version ${info.versionName} is ready to install."
                requireView().findViewById<Button>(R.id.button_action).apply {
                    text = "Install update"
                    visibility = View.VISIBLE
                    isEnabled = true

                    setOnClickListener {
                        viewModel.apply {
                            val updater = updateChecker

                            // Throws if the fragment is no longer attached when the button is
                            // tapped.
                            val activity = activity!!

                            val apkFile = updater.apkFile
                            val intent: Intent

                            if (updater.isNougatOrLater) {
                                val contentUri = activity
                                        .run {
                                            FileProvider.getUriForFile(
                                                    this,
                                                    "net.zensanix.fileprovider",
                                                    apkFile
                                            )
                                        }

                                intent =
                                        Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                                            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            data = contentUri
                                        }
                            } else {
                                // Older versions accept a plain file URI when the package-archive
                                // MIME type is set.
                                val uri = Uri.fromFile(apkFile)

                                intent =
                                        Intent(Intent.ACTION_VIEW)
                                                .apply {
                                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                                    setDataAndType(
                                                            uri,
                                                            "application/vnd.android.package-archive"
                                                    )
                                                }
                            }

                            activity.startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments; the dialog gets everything it needs from its ViewModel.
         */
        @JvmStatic fun newInstance(): UpdateDialogFragment {
            return UpdateDialogFragment()
        }
    }
}
