/*
 * Keeps the update dialog's state across fragment recreation. It holds the update checker from the
 * app component, a CompositeDisposable for work tied to the ViewModel's lifetime, and the state
 * LiveData. The fragment posts to mutableState and observes the read-only state view of it.
 */
package net.zensanix.ui.update

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import net.zensanix.app.ZensaNixApp

class UpdateDialogViewModel : ViewModel() {

    val updateChecker = ZensaNixApp.appComponent.getUpdateChecker()
    val disposables = CompositeDisposable()
    val mutableState = MutableLiveData<UpdateState>()
    val state: LiveData<UpdateState> = mutableState

    override fun onCleared() {
        // Ends the version check subscription when the ViewModel is destroyed for good.
        disposables.clear()

        super.onCleared()
    }

    sealed class UpdateState {
        object Idle : UpdateState()

        object UpToDate : UpdateState()
        data class UpdateAvailable(val info: VersionInfo) : UpdateState()
        data class DownloadingApplication(val info: VersionInfo) : UpdateState()
        data class DownloadApplicationFailed(val errorMessage: String) : UpdateState()
        /**
         * Unlike the other data-carrying states, this is not a data class, so two instances are
         * equal only if they are the same object.
         */
        class ReadyToInstall(val info: VersionInfo) : UpdateState()
    }
}
