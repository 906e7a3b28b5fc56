/*
 * Hands the caller's request and its own LiveData to the repository's post, and getResponse
 * exposes that LiveData read-only. The caller sets the action before calling; repeated calls share
 * the one LiveData.
 */
package app.dormefen.viewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.dormefen.ang.api.repository.AppRepository;
import app.dormefen.model.CommonRequestModel;

/**
 * Asks the API for a Shadowsocks node (action getSSNode).
 */
public class GetGSSNodeViewModel extends ViewModel {
    private final AppRepository appRepository = new AppRepository();
    private final MutableLiveData<ApiResponse> response = new MutableLiveData<>();

    public LiveData<ApiResponse> getResponse() {
        return response;
    }

    public void getSSNode(CommonRequestModel requestModel) {
        appRepository.post(requestModel, response);
    }
}
