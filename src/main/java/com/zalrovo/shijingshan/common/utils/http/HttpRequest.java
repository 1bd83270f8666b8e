/*
 * Builds one Retrofit API over OkHttp for the server's calls and returns each call as an RxJava
 * Observable, which sends nothing until it is subscribed. getInstance reads the server setting on
 * every call and builds a new client when the setting differs. An interceptor reads the token from
 * DataController as each request is sent. A token saved after login therefore reaches later
 * requests without a rebuild.
 */
package com.zalrovo.shijingshan.common.utils.http;

import com.zalrovo.shijingshan.db.DataController;
import com.zalrovo.shijingshan.entity.request.Ucase;
import com.zalrovo.shijingshan.entity.response.AddressRsp;
import com.zalrovo.shijingshan.entity.response.BaiduAddressRsp;
import com.zalrovo.shijingshan.entity.response.BaseRsp;
import com.zalrovo.shijingshan.entity.response.CaseListRsp;
import com.zalrovo.shijingshan.entity.response.CaseRsp;
import com.zalrovo.shijingshan.entity.response.TaskInfoRsp;
import com.zalrovo.shijingshan.entity.response.TaskListRsp;
import com.zalrovo.shijingshan.entity.response.UploadImgRsp;
import com.zalrovo.shijingshan.entity.response.UserInfoRsp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The server's calls. The base URL is the system property {@value #SERVER_PROPERTY} (default
 * {@value #DEFAULT_SERVER}); every call carries the saved token in the {@value #TOKEN_HEADER} header.
 */
public class HttpRequest {

    /**
     * Read on every getInstance call, so changing this system property moves the next callers to
     * the new server.
     */
    public static final String SERVER_PROPERTY = "inspection.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";
    public static final String TOKEN_HEADER = "token";

    private static HttpRequest instance;

    private final String baseUrl;
    private final Api api;

    interface Api {
        @POST("login")
        Observable<UserInfoRsp> login(@Body Map<String, String> credentials);

        @GET("addresses")
        Observable<AddressRsp> getAddressList();

        @GET("norms")
        Observable<AddressRsp> getNormList();

        @GET("tasks")
        Observable<TaskListRsp> getTaskList();

        @GET("tasks/{id}")
        Observable<TaskInfoRsp> getTaskById(@Path("id") int taskId);

        @GET("tasks/{id}/cases")
        Observable<CaseListRsp> getCaseListByTaskId(@Path("id") int taskId);

        @GET
        Observable<CaseRsp> getCaseDetailByUrl(@Url String caseUrl);

        @POST("images")
        Observable<UploadImgRsp> uploadImage(@Body RequestBody image, @Query("name") String name,
                                             @Query("address") String address, @Query("check_time") String checkTime);

        @POST("cases")
        Observable<BaseRsp> reportCase(@Body Ucase ucase);

        @PUT
        Observable<BaseRsp> reportCase(@Url String caseUrl, @Body Ucase ucase);

        @GET("geocoder/reverse")
        Observable<BaiduAddressRsp> getBaiduAddressByLatLng(@Query("location") String location);
    }

    /**
     * Builds the client again when the server setting has changed since the last call.
     */
    public static synchronized HttpRequest getInstance() {
        String baseUrl = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        // A changed setting replaces the shared instance; callers that still hold the old one keep
        // the old URL.
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new HttpRequest(baseUrl);
        }
        return instance;
    }

    private HttpRequest(String baseUrl) {
        this.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // Looked up for each request rather than at build time; with no saved token
                    // the request goes out unchanged.
                    String token = DataController.getInstance().getToken();
                    Request request = chain.request();
                    if (token != null) {
                        // header() replaces any token header already present rather than adding a
                        // second one.
                        request = request.newBuilder().header(TOKEN_HEADER, token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    /**
     * Gson sends the map as a JSON object with the keys username and password.
     */
    public Observable<UserInfoRsp> login(String username, String password) {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("username", username);
        credentials.put("password", password);
        return api.login(credentials);
    }

    public Observable<AddressRsp> getAddressList() {
        return api.getAddressList();
    }

    public Observable<AddressRsp> getNormList() {
        return api.getNormList();
    }

    public Observable<TaskListRsp> getTaskList() {
        return api.getTaskList();
    }

    public Observable<TaskInfoRsp> getTaskById(int taskId) {
        return api.getTaskById(taskId);
    }

    public Observable<CaseListRsp> getCaseListByTaskId(int taskId) {
        return api.getCaseListByTaskId(taskId);
    }

    public Observable<CaseRsp> getCaseDetailByUrl(String caseUrl) {
        return api.getCaseDetailByUrl(caseUrl);
    }

    /**
     * Sends the image file as the request body, with the address and check time it was taken
     * at; a null name sends the file's own name.
     */
    public Observable<UploadImgRsp> uploadImage(File file, String address, String checkTime, String name) {
        // The whole file is the body, typed image/jpeg. Name, address and check time go as query
        // parameters, and Retrofit leaves out a null address or check time.
        RequestBody image = RequestBody.create(MediaType.parse("image/jpeg"), file);
        return api.uploadImage(image, name != null ? name : file.getName(), address, checkTime);
    }

    public Observable<BaseRsp> reportCase(Ucase ucase) {
        return api.reportCase(ucase);
    }

    /**
     * Sends the edited case to its own URL.
     */
    public Observable<BaseRsp> reportCase(String caseUrl, Ucase ucase) {
        // PUTs to the given URL, while the other overload POSTs a new case to "cases" under the
        // base URL.
        return api.reportCase(caseUrl, ucase);
    }

    /**
     * Reverse geocoding of a BD-09 point.
     */
    public Observable<BaiduAddressRsp> getBaiduAddressByLatLng(double lat, double lng) {
        // The point goes as "lat,lng" in that order; e.g. 39.9 and 116.4 give "39.9,116.4".
        return api.getBaiduAddressByLatLng(lat + "," + lng);
    }
}
