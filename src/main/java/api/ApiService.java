/*
 * Declares the server endpoints as Retrofit methods, with paths relative to the base URL that
 * ApiClient.getService sets. Methods marked @FormUrlEncoded send their arguments as form fields;
 * the others send no body. Calls meant for ApiClient.request must return a ResultEntity subtype.
 * The token header is added by ApiClient's interceptor rather than declared here.
 */
package api;

import com.example.moliao.model.moliao.GiveGetEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.example.moliao.model.moliao.SignV2Entity;
import com.example.moliao.model.moliao.TVbeanEntity;
import com.example.moliao.model.moliao.UserEntity;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The server's API (Retrofit); calls other than SMS and login need the token header.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("api/sms/send")
    Call<ResultEntity> sendSmsCode(@Field("phone") String phone, @Field("type") int type);

    /**
     * LoginHelper passes the phone saved in AppUtil together with the code the user typed.
     */
    @FormUrlEncoded
    @POST("api/login/code")
    Call<UserEntity> loginByCode(@Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("api/login/password")
    Call<UserEntity> loginByPassword(@Field("phone") String phone, @Field("password") String password);

    /** platform is "wx" or "qq". */
    @FormUrlEncoded
    @POST("api/login/openid")
    Call<UserEntity> loginByOpenId(@Field("platform") String platform, @Field("openId") String openId);

    /**
     * Takes no fields; the only caller data sent is the token header the interceptor adds.
     */
    @POST("api/video/match")
    Call<ResultEntity> videoMatch();

    @POST("api/video/stop")
    Call<ResultEntity> stopVideoMatch();

    @GET("api/gift/info")
    Call<GiveGetEntity> getGiveInfo();

    /**
     * The four gift routes share giftId, count and userId. The guard route takes no remark, and
     * the bag route sends a bagId instead of a giftId.
     */
    @FormUrlEncoded
    @POST("api/gift/send")
    Call<ResultEntity> sendGift(@Field("giftId") int giftId, @Field("count") int count,
                                @Field("userId") String userId, @Field("remark") String remark);

    @FormUrlEncoded
    @POST("api/gift/send-secret")
    Call<ResultEntity> sendSecretGift(@Field("giftId") int giftId, @Field("count") int count,
                                      @Field("userId") String userId, @Field("remark") String remark);

    @FormUrlEncoded
    @POST("api/gift/send-guard")
    Call<ResultEntity> sendGuardGift(@Field("giftId") int giftId, @Field("count") int count,
                                     @Field("userId") String userId);

    @FormUrlEncoded
    @POST("api/gift/send-bag")
    Call<ResultEntity> sendBagGift(@Field("bagId") int bagId, @Field("count") int count,
                                   @Field("userId") String userId, @Field("remark") String remark);

    /** ids is a JSON array of encounter ids, e.g. "[5,9]". */
    @FormUrlEncoded
    @POST("api/encounter/submit")
    Call<ResultEntity> submitEncounter(@Field("ids") String ids, @Field("userId") String userId);

    /** ids is a JSON array of user id strings, e.g. ["10002"]. */
    @FormUrlEncoded
    @POST("api/fate/submit")
    Call<ResultEntity> submitFate(@Field("ids") String ids);

    @GET("api/tv/last")
    Call<TVbeanEntity> getLastTv();

    @POST("api/sign")
    Call<SignV2Entity> signV2();
}
