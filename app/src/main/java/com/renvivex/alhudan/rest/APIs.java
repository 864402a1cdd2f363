/*
 * Declares the app's Retrofit service contract: each method maps one server endpoint, relative to
 * the base URL set in ApiCreater, to a typed Call whose JSON body Gson turns into the matching
 * response class. Callers get an implementation from ApiCreater.getConnection() and must execute
 * or enqueue the returned Call before any request is sent. Query parameters are appended to the
 * URL, Field values are form-encoded, and Part values become multipart sections named by their
 * annotations.
 */
package com.renvivex.alhudan.rest;

import com.renvivex.alhudan.responses.AllCategoryItemsResponse;
import com.renvivex.alhudan.responses.AllCategoryResponse;
import com.renvivex.alhudan.responses.ContactUsResponse;
import com.renvivex.alhudan.responses.InsertFileResponse;
import com.renvivex.alhudan.responses.LogInResponse;
import com.renvivex.alhudan.responses.MainCategoryResponse;
import com.renvivex.alhudan.responses.NotificationResponse;
import com.renvivex.alhudan.responses.RegisterationResponse;
import com.renvivex.alhudan.responses.SendProblemResponse;
import com.renvivex.alhudan.responses.SentMessageResponse;
import com.renvivex.alhudan.responses.ShowAllInFolderResponse;
import com.renvivex.alhudan.responses.ShowAllUsersResponse;
import com.renvivex.alhudan.responses.ShowMessageResponse;
import com.renvivex.alhudan.responses.SubCategoryResponse;
import com.renvivex.alhudan.responses.UpdateResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface APIs {
    /**
     * The type value is appended to the URL, so type 2 requests api/allCategory?type=2.
     */
    @GET("api/allCategory")
    Call<AllCategoryResponse> allCategory(@Query("type") int type);

    @GET("api/subCategory")
    Call<SubCategoryResponse> subCategory(@Query("cat_id") int id);

    /**
     * Both this and all_subCategory_items send the same main_id key to different endpoints, so one
     * id can fetch either the main category or all of its subcategory items.
     */
    @GET("api/main_Category")
    Call<MainCategoryResponse> main_Category(@Query("main_id") int id);

    /**
     * Every field is a RequestBody, so callers must wrap each string, usually as plain text,
     * before calling, and each part takes the name given in its annotation.
     */
    @Multipart
    @POST("api/registeration")
    Call<RegisterationResponse> register(@Part("first_name") RequestBody first_name,
                                         @Part("last_name") RequestBody last_name,
                                         @Part("email") RequestBody email,
                                         @Part("phone") RequestBody phone,
                                         @Part("password") RequestBody password,
                                         @Part("firebase_token") RequestBody firebase_token);

    /**
     * The firebase_token is sent with the credentials on each login, so the server gets the device
     * token along with the sign-in.
     */
    @Multipart
    @POST("api/login")
    Call<LogInResponse> login(@Part("email") RequestBody email,
                              @Part("password") RequestBody password,
                              @Part("firebase_token") RequestBody firebase_token);

    /**
     * Logout is a GET keyed only by user_id, and it shares UpdateResponse with updateprofile.
     */
    @GET("api/logout")
    Call<UpdateResponse> logout(@Query("user_id") int id);

    /**
     * Three insertFile overloads post to the same path, and Java picks one by argument types; this
     * one sends only a folder name and the inside value as form fields.
     */
    @FormUrlEncoded
    @POST("api/insert_file")
    Call<InsertFileResponse> insertFile(
            @Field("folder_name") String folder_name,
            @Field("inside") int inside);

    @FormUrlEncoded
    @POST("api/insert_file")
    Call<InsertFileResponse> insertFile(
            @Field("folder_name") String folder_name,
            @Field("image") MultipartBody.Part image,
            @Field("inside") int inside);

    /**
     * Retrofit requires an unnamed Part of type MultipartBody.Part, so the image part must carry
     * its own form name, for example one built with MultipartBody.Part.createFormData.
     */
    @Multipart
    @POST("api/insert_file")
    Call<InsertFileResponse> insertFile(
            @Part MultipartBody.Part image,
            @Part("inside") int inside);

    @GET("api/allnotification")
    Call<NotificationResponse> allnotification();

    /**
     * As in the multipart insertFile, pimage has no name in its annotation, so the part passed in
     * must already carry its form name.
     */
    @Multipart
    @POST("api/updateprofile")
    Call<UpdateResponse> updateprofile(@Part("user_id") RequestBody user_id,
                                       @Part("first_name") RequestBody first_name,
                                       @Part("last_name") RequestBody last_name,
                                       @Part("email") RequestBody email,
                                       @Part("phone") RequestBody phone,
                                       @Part("password") RequestBody password,
                                       @Part MultipartBody.Part pimage);

    @GET("api/show_all_In_Folder")
    Call<ShowAllInFolderResponse> show_all_In_Folder(@Query("inside") int inside);

    /**
     * Deletion reuses ShowAllInFolderResponse, so callers read the reply with the same class used
     * for listing folder contents.
     */
    @GET("api/delete_InFolder")
    Call<ShowAllInFolderResponse> delete_InFolder(@Query("folder_id") int folder_id);

    @GET("api/show_aboutUs")
    Call<ContactUsResponse> show_aboutUs();

    @GET("api/all_subCategory_items")
    Call<AllCategoryItemsResponse> all_subCategory_items(@Query("main_id") int main_id);

    @GET("api/show_allusers")
    Call<ShowAllUsersResponse> show_allusers(@Query("user_id") int user_id);

    @FormUrlEncoded
    @POST("api/insert_problems")
    Call<SendProblemResponse> insert_problems(@Field("user_id") int user_id,
                                              @Field("message") String message);

    /**
     * The two int ids are turned into request bodies by the Gson converter, while the message text
     * is passed already wrapped.
     */
    @Multipart
    @POST("api/sentMessage")
    Call<SentMessageResponse> sentMessage(
            @Part("sender_id") int sender_id,
            @Part("receiver_id") int receiver_id,
            @Part("message") RequestBody message);

    /**
     * Both ids go in the query string, receiver first, for example
     * api/showMessage?receiver_id=5&sender_id=9.
     */
    @GET("api/showMessage")
    Call<ShowMessageResponse> showMessage(@Query("receiver_id") int receiver_id,
                                          @Query("sender_id") int sender_id);
}
