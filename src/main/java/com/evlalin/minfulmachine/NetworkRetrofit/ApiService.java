/*
 * Declares each REST call as a Retrofit method returning a Call, which runs through enqueue or
 * execute on a service from ApiUtils. Replies either decode into model classes or stay raw
 * JsonObject trees that callers pick apart. Calls that need the session must come from
 * getHeaderAPIService or getImageAPIService so they carry the bearer token.
 */
package com.evlalin.minfulmachine.NetworkRetrofit;

import com.evlalin.minfulmachine.Model.CampDetail;
import com.evlalin.minfulmachine.Model.CreateCustomer;
import com.evlalin.minfulmachine.Model.CustomerHistoryDatum;
import com.evlalin.minfulmachine.Model.ManagerRole;
import com.evlalin.minfulmachine.Model.RequestMake;
import com.evlalin.minfulmachine.Model.RequestMoney.Datum;
import com.evlalin.minfulmachine.Model.UserDataInfo;
import com.evlalin.minfulmachine.Model.UserListData.UserList;
import com.evlalin.minfulmachine.Model.UserRole;
import com.evlalin.minfulmachine.Model.Vaccine;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * The REST server's calls. Paths are relative to ApiUtils.BASE_URL.
 */
public interface ApiService {

    /**
     * Paths have no leading slash; with one, Retrofit would resolve from the host root and drop
     * the api/ segment of the base URL.
     */
    @POST("users/login")
    Call<JsonObject> userLogin(@Body JsonObject body);

    @POST("users/register")
    Call<JsonObject> userRegister(@Body JsonObject body);

    @GET("roles")
    Call<UserRole> getUserRoleList();

    @GET("roles/{roleId}/managers")
    Call<ManagerRole> getManagerList(@Path("roleId") String roleId);

    @GET("camps")
    Call<List<CampDetail>> getCampDetails();

    @POST("camps")
    Call<CampDetail> CreateCamp(@Body JsonObject body);

    /**
     * Multipart picture uploads; ApiUtils.getImageAPIService gives these two-minute read and write
     * timeouts.
     */
    @Multipart
    @POST("camps/{campId}/picture")
    Call<JsonObject> uploadFile(@Path("campId") String campId, @Part MultipartBody.Part picture);

    @GET("vaccines")
    Call<List<Vaccine>> getVaccineList();

    @POST("customers")
    Call<JsonObject> saveCustomer(@Body CreateCustomer customer);

    /**
     * Retrofit URL-encodes path values before putting them into the URL.
     */
    @GET("camps/{campId}/customers")
    Call<List<CustomerHistoryDatum>> getCustomerList(@Path("campId") String campId);

    @GET("users")
    Call<UserList> getUserList();

    @GET("users/all")
    Call<List<UserDataInfo>> getAllUsers();

    @GET("users/me")
    Call<JsonObject> getUserdetails();

    @PUT("users/{userId}")
    Call<JsonObject> saveUserData(@Path("userId") String userId, @Body JsonObject body);

    @POST("wallet/transfer")
    Call<JsonObject> transferMoney(@Body JsonObject body);

    /**
     * Unlike most posts here, the reply decodes straight into RequestMake.
     */
    @POST("requests")
    Call<RequestMake> makeRequest(@Body JsonObject body);

    @GET("requests")
    Call<List<Datum>> getRequestList();

    @Multipart
    @POST("requests/{requestId}/picture")
    Call<JsonObject> requestImageMoney(@Path("requestId") String requestId, @Part MultipartBody.Part picture);

    /**
     * Accept and reject send no body; the request id in the path is their whole input.
     */
    @POST("requests/{requestId}/accept")
    Call<JsonObject> acceptRequest(@Path("requestId") String requestId);

    @POST("requests/{requestId}/reject")
    Call<JsonObject> rejectRequest(@Path("requestId") String requestId);
}
