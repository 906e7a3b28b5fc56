/*
 * Passes the caller's request and this model's LiveData to its own AppRepository's post, exposing
 * the LiveData read-only. Which credentials come back depends on the action the caller set; every
 * call reuses the same LiveData.
 */
package app.dormefen.viewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.dormefen.ang.api.repository.AppRepository;
import app.dormefen.model.CommonRequestModel;

/**
 * Asks the API for OpenConnect credentials (action getStandardUserpass or getPremiumUserpass).
 */
public class StandardVpnUserPassViewModel extends ViewModel {
    private final AppRepository appRepository = new AppRepository();
    private final MutableLiveData<ApiResponse> response = new MutableLiveData<>();

    public LiveData<ApiResponse> getResponse() {
        return response;
    }

    public void getstandardVPNUserPass(CommonRequestModel requestModel) {
        appRepository.post(requestModel, response);
    }
}
