package app.dormefen.ang.api.repository;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import app.dormefen.Application;
import app.dormefen.model.CommonRequestModel;
import app.dormefen.viewModels.ApiResponse;
import app.dormefen.vpn.R;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The newer generation's API calls, made with Retrofit on the same base URL setting as ApiUtils
 * (api_base_url). Every request is a POST of the request model's JSON to "api"; its action
 * selects the answer.
 */
public class AppRepository {

    public interface ApiService {
        @POST("api")
        Call<ResponseBody> post(@Body CommonRequestModel requestModel);
    }

    private final ApiService apiService;

    public AppRepository() {
        apiService = new Retrofit.Builder()
                .baseUrl(Application.getInstance().getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                // Answers on the main thread, on every platform Retrofit may detect.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiService.class);
    }

    /**
     * Sets LOADING on the caller's data, then SUCCESS with the response, or ERROR with
     * the failure or an HTTP error status. Called and answered on the main thread.
     */
    public void post(CommonRequestModel requestModel, MutableLiveData<ApiResponse> result) {
        result.setValue(ApiResponse.loading());
        apiService.post(requestModel).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    result.setValue(ApiResponse.success(response));
                } else {
                    result.setValue(ApiResponse.error(new retrofit2.HttpException(response)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                result.setValue(ApiResponse.error(t));
            }
        });
    }
}
