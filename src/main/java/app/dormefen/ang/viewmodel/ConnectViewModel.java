package app.dormefen.ang.viewmodel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.dormefen.ang.api.repository.AppRepository;
import app.dormefen.ang.service.V2RayServiceManager;

/**
 * The V2Ray connection as the connect screen sees it, fed by the V2Ray service's broadcasts:
 * running or not, the connected seconds and the traffic text "up - down".
 */
public class ConnectViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> isRunning = new MutableLiveData<>();
    private final MutableLiveData<Long> connectedTimeInSec = new MutableLiveData<>();
    private final MutableLiveData<String> connectedStatsData = new MutableLiveData<>();
    private boolean listening;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra(V2RayServiceManager.EXTRA_KEY, 0)) {
                case V2RayServiceManager.MSG_STATE_RUNNING:
                    isRunning.setValue(true);
                    break;
                case V2RayServiceManager.MSG_STATE_NOT_RUNNING:
                    isRunning.setValue(false);
                    break;
                case V2RayServiceManager.MSG_STATE_STATS:
                    connectedTimeInSec.setValue(intent.getLongExtra(V2RayServiceManager.EXTRA_TIME, 0));
                    if (intent.hasExtra(V2RayServiceManager.EXTRA_CONTENT)) {
                        connectedStatsData.setValue(intent.getStringExtra(V2RayServiceManager.EXTRA_CONTENT));
                    }
                    break;
            }
        }
    };

    /**
     * The repository is taken for the factory's sake; this model's state comes from the service,
     * not from the API.
     */
    public ConnectViewModel(@NonNull Application application, AppRepository appRepository) {
        super(application);
    }

    public LiveData<Boolean> isRunning() {
        return isRunning;
    }

    public LiveData<Long> getConnectedTimeInSec() {
        return connectedTimeInSec;
    }

    public LiveData<String> getConnectedStatsData() {
        return connectedStatsData;
    }

    /**
     * Listens to the service's reports and asks a running service for its state. A second call
     * changes nothing.
     */
    public void startListenBroadcast() {
        if (listening) {
            return;
        }
        listening = true;
        V2RayServiceManager.INSTANCE.registerReceiver(getApplication(), receiver, V2RayServiceManager.ACTION_ACTIVITY);
        getApplication().sendBroadcast(V2RayServiceManager.INSTANCE.message(getApplication(),
                V2RayServiceManager.ACTION_SERVICE, V2RayServiceManager.MSG_REGISTER_CLIENT));
    }

    /**
     * Called after a migration. This screen lists no V2Ray servers, so nothing is held to reload.
     */
    public void reloadServerList() {
    }

    @Override
    protected void onCleared() {
        if (listening) {
            getApplication().unregisterReceiver(receiver);
        }
    }
}
