package app.dormefen.viewModels;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * One state of an API request: LOADING while it is out, SUCCESS with the response, or ERROR with
 * the failure.
 */
public class ApiResponse {

    public enum Status {
        LOADING, SUCCESS, ERROR
    }

    public final Status status;
    public final Response<ResponseBody> data;
    public final Throwable error;

    private ApiResponse(Status status, Response<ResponseBody> data, Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static ApiResponse loading() {
        return new ApiResponse(Status.LOADING, null, null);
    }

    public static ApiResponse success(Response<ResponseBody> data) {
        return new ApiResponse(Status.SUCCESS, data, null);
    }

    public static ApiResponse error(Throwable error) {
        return new ApiResponse(Status.ERROR, null, error);
    }
}
