/*
 * Wraps the server's REST API as static methods. Each method builds a fresh Retrofit client,
 * creates a small per-endpoint service interface, sends a JSON body built with org.json or Moshi,
 * and enqueues the call so that the result comes back later through a callback. Login, FB login
 * and register all pass through handleSuccessfulLoginResponse, which saves the access token and
 * its expiry in PreferencesManager. The authenticated calls later read that saved token back in
 * basicAuth. User JSON from login, me, updateCurrentUser and purchase verification goes to
 * handleUserJSONResponse, which copies the mobile number, sport type and association settings into
 * shared holders, and verifySuccessfulResponse turns HTTP errors into IOExceptions that carry the
 * server's error_description.
 */
package com.jalrimex.jalrimex.networking;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrimex.jalrimex.common.model.dao.QuestionResponse;
import com.jalrimex.jalrimex.common.model.dao.Questionnaire;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;
import com.jalrimex.jalrimex.common.model.dao.SportType;
import com.jalrimex.jalrimex.common.networking.AssessedRefereeJsonAdapter;
import com.jalrimex.jalrimex.common.networking.QuestionJsonAdapter;
import com.jalrimex.jalrimex.common.networking.QuestionResponseJsonAdapter;
import com.jalrimex.jalrimex.common.networking.QuestionnaireJsonAdapter;
import com.jalrimex.jalrimex.common.networking.QuestionnaireResponseJsonAdapter;
import com.jalrimex.jalrimex.common.networking.SportTypeJsonAdapter;
import com.jalrimex.jalrimex.helpers.PreferencesManager;
import com.jalrimex.jalrimex.helpers.UserSessionManager;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Rfc3339DateJsonAdapter;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Holds no instance state; every method is static, and results go to PreferencesManager,
 * UserSessionManager, Questionnaire's static setters, the Questionnaire DAO, or the caller's
 * callback.
 */
public class APIManager {
  /**
   * Intent actions sent through LocalBroadcastManager: the user event after me() has stored the
   * user, the questionnaires event after fetchQuestionnaires has updated active flags. Receivers
   * must register for these exact strings.
   */
  public static final String USER_FETCHED_EVENT = "user_fetched";
  public static final String QUESTIONNAIRES_FETCHED_EVENT = "questionnaires_fetched";

  /**
   * The system property that holds the server's base URL.
   */
  public static final String BASE_URL_PROPERTY = "jalrimex.api_url";

  /**
   * Content type for every JSON request body built here; OkHttp encodes the string with this
   * declared UTF-8 charset, so non-ASCII names and emails go out intact.
   */
  private static final MediaType MediaTypeJSON = MediaType.parse("application/json; charset=utf-8");

  /**
   * Password login sends the credentials only in the Authorization header, with no request body.
   */
  interface LoginService {
    @POST("v2.0/auth/login")
    Call<ResponseBody> token(@Header("Authorization") String auth);
  }

  /**
   * success receives the server's user id and whether the account was just created; failure
   * receives a readable message. On Android, Retrofit delivers these on the main thread.
   */
  public interface UserAuthCallback {
    void success(String id, boolean newUser);
    void failure(String error);
  }

  /**
   * Login with an email/mobile number and a password.
   * @param email The user's email or mobile number
   * @param password The user's password
   * @param callback The success/failure callback
   */
  public static void login(Context context, String email, String password, UserAuthCallback callback)
          throws IOException
  {
    // Builds a "Basic " header from the email or mobile number and the password, so they never
    // appear in a body.
    String basicAuth = Credentials.basic(email, password);

    Retrofit retrofit = getRetrofit();
    LoginService service = retrofit.create(LoginService.class);
    // Retrofit turns the interface method into a request; enqueue returns at once and the outcome
    // arrives in one of the two methods below.
    Call<ResponseBody> call = service.token(basicAuth);

    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          // Checks the status, saves the token and user settings, and returns the nested user
          // object; an error status becomes an IOException that is caught below.
          JSONObject userJsonObject = handleSuccessfulLoginResponse(context, response);
          String id = userJsonObject.getString("id");
          // The server signals a newly created account with 201; a 200 for an existing account
          // gives false.
          boolean newUser = response.code() == 201;
          callback.success(id, newUser);
        } catch (IOException | JSONException e) {
          e.printStackTrace();
          callback.failure(e.getLocalizedMessage());
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Reached when no HTTP response arrived at all, for example a network error or timeout.
        callback.failure(t.getLocalizedMessage());
      }
    });
  }

  /**
   * Unlike password login, the FB credentials travel in a JSON body rather than a header.
   */
  interface FBLoginService {
    @POST("v2.0/auth/login_fb")
    Call<ResponseBody> token(@Body RequestBody body);
  }

  /**
   * Login with an FB token.
   * @param fbToken The FB access token
   * @param fbUserId The user's FB userid
   * @param callback The success/failure callback
   */
  public static void fbLogin(Context context, String fbToken, String fbUserId, UserAuthCallback callback)
          throws IOException, JSONException
  {
    Retrofit retrofit = getRetrofit();
    FBLoginService service = retrofit.create(FBLoginService.class);
    // Send JSON payload
    JSONObject json = new JSONObject();
    // JSONObject.put with a null value removes the key, so a null id or token is left out of the
    // payload instead of being sent as null.
    json.put("fb_userid", fbUserId);
    json.put("fb_token", fbToken);
    RequestBody requestBody = RequestBody.create(MediaTypeJSON, json.toString());

    Call<ResponseBody> call = service.token(requestBody);

    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          JSONObject userJsonObject = handleSuccessfulLoginResponse(context, response);
          String id = userJsonObject.getString("id");
          boolean newUser = response.code() == 201;
          callback.success(id, newUser);
        } catch (IOException | JSONException e) {
          e.printStackTrace();
          callback.failure(e.getLocalizedMessage());
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.failure(t.getLocalizedMessage());
      }
    });
  }

  /**
   * Signup takes the new user's fields wrapped in a "user" object; no Authorization header, since
   * no token exists yet.
   */
  interface RegisterService {
    @POST("v2.0/auth/signup")
    Call<ResponseBody> register(@Body RequestBody body);
  }

  /**
   * Register a new member
   *
   * @param firstName User's first name
   * @param lastName User's last name
   * @param email User's email address
   * @param mobileNumber User's phone number
   * @param password User's desired password
   * @param countryCode User's country by Code string
   * @param callback Success/Failure callback
   */
  public static void register(Context context,
                              String firstName,
                              String lastName,
                              String email,
                              String mobileNumber,
                              String associationCode,
                              String password,
                              String countryCode,
                              String countryState,
                              UserAuthCallback callback)
          throws IOException, JSONException
  {
    Retrofit retrofit = getRetrofit();

    // Each field goes under the server's snake_case key; null arguments (for example a missing
    // association code) are dropped from the object by JSONObject.put.
    JSONObject userJson = new JSONObject();
    userJson.put("first_name", firstName);
    userJson.put("last_name", lastName);
    userJson.put("email", email);
    userJson.put("mobile_number", mobileNumber);
    userJson.put("association_code", associationCode);
    userJson.put("password", password);
    userJson.put("country_code", countryCode);
    userJson.put("country_state", countryState);

    JSONObject json = new JSONObject();
    // The server expects the fields nested under "user", giving {"user": {"first_name": ...,
    // ...}}.
    json.put("user", userJson);

    RequestBody requestBody = RequestBody.create(MediaTypeJSON, json.toString());

    RegisterService service = retrofit.create(RegisterService.class);
    Call<ResponseBody> call = service.register(requestBody);
    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          // Signup replies in the same auth shape as login, so the same handler saves the token
          // and settings.
          JSONObject userJsonObject = handleSuccessfulLoginResponse(context, response);
          String id = userJsonObject.getString("id");
          // Signup always reports a new user, whatever 2xx code was returned, unlike the status
          // check in login.
          callback.success(id, true);
        } catch (IOException | JSONException e) {
          e.printStackTrace();
          callback.failure(e.getLocalizedMessage());
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.failure(t.getLocalizedMessage());
      }
    });
  }

  /**
   * Same path as UpdateMeService; GET reads the user, PATCH below changes it.
   */
  interface MeService {
    @GET("v2.0/users/me")
    Call<ResponseBody> me(@Header("Authorization") String auth);
  }

  interface UpdateMeService {
    @PATCH("v2.0/users/me")
    Call<ResponseBody> me(@Header("Authorization") String auth, @Body RequestBody body);
  }

  /**
   * Shared callback for calls whose result is stored as a side effect rather than returned.
   */
  public interface Callback {
    void success();
    void failure(String error);
  }

  /**
   * Retrieves the current user's data from the server and stores it locally
   */
  public static void me(Context context, Callback callback)
  {
    // Use the credentials from the local storage for the Basic Auth call
    String auth = basicAuth(context);

    // A new Retrofit instance per call; none is cached between requests.
    Retrofit retrofit = getRetrofit();
    MeService service = retrofit.create(MeService.class);
    Call<ResponseBody> call = service.me(auth);

    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          // Must run before reading the body: on an error status body() is null and the message
          // lives in errorBody().
          verifySuccessfulResponse(response);

          // string() reads and closes the body stream, so the body can be read only once; the
          // string is reused afterwards.
          String responseBodyStr = response.body().string();
          Log.i("verifyPurchaseToken: ", responseBodyStr);
          JSONObject responseJson = new JSONObject(responseBodyStr);

          // Here the user sits under a top-level "user" key, while login responses nest it under
          // "auth".
          JSONObject userJsonObject = responseJson.getJSONObject("user");
          // handleUserJSONResponse logs and swallows its own JSON errors, so a partly malformed
          // user still reaches the broadcast and success below.
          handleUserJSONResponse(context, userJsonObject);

          // Broadcast that the user was successfully fetched
          Intent intent = new Intent(USER_FETCHED_EVENT);
          // Broadcast goes out before the callback, so registered receivers can refresh as soon as
          // the user data is stored.
          LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
          callback.success();
        } catch (IOException | JSONException e) {
          e.printStackTrace();
          callback.failure(e.getLocalizedMessage());
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.failure(t.getLocalizedMessage());
      }
    });
  }

  /**
   * No Authorization header: sport types can be fetched before any login.
   */
  interface FetchSportTypesService {
    @GET("v2.0/sport_types")
    Call<ResponseBody> sportTypes();
  }

  /**
   * Receives the sport types fetched from the server
   */
  public interface SportTypesCallback {
    void success(List<SportType> sportTypes);
    void failure(String error);
  }
  /**
   * callback may be null here; every invocation below is guarded, so callers can fire and forget.
   */
  public static void fetchSportTypes(Context context, SportTypesCallback callback)
  {
    Retrofit retrofit = getRetrofit();
    FetchSportTypesService service = retrofit.create(FetchSportTypesService.class);
    Call<ResponseBody> call = service.sportTypes();

    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          verifySuccessfulResponse(response);

          String responseBodyStr = response.body().string();
          JSONObject responseJSON = new JSONObject(responseBodyStr);
          // The array is pulled out with org.json and then serialised back to a string, because
          // Moshi parses from text.
          JSONArray sportTypesJSON = responseJSON.getJSONArray("sport_types");

          // Parse the sport types with Moshi
          Moshi.Builder moshiBuilder = new Moshi.Builder();
          // SportTypeJsonAdapter tells Moshi how to map each array element onto SportType.
          moshiBuilder.add(new SportTypeJsonAdapter());
          Moshi moshi = moshiBuilder.build();
          // Moshi needs the full generic type List<SportType>, built at runtime since List.class
          // alone loses the element type.
          JsonAdapter<List<SportType>> adapter = moshi.adapter(Types.newParameterizedType(List.class, SportType.class));
          List<SportType> sportTypes = adapter.fromJson(sportTypesJSON.toString());

          if (callback != null) {
            callback.success(sportTypes);
          }
        } catch (IOException | JSONException e) {
          e.printStackTrace();
          if (callback != null) {
            callback.failure(e.getLocalizedMessage());
          }
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (callback != null) {
          callback.failure(t.getLocalizedMessage());
        }
      }
    });
  }

  /**
   * These services all send the saved token in the Authorization header, built by basicAuth.
   */
  interface FetchQuestionnairesService {
    @GET("v2.0/questionnaires")
    Call<ResponseBody> questionnaires(@Header("Authorization") String auth);
  }

  interface FetchQuestionResponsesService {
    @GET("v2.0/question_responses")
    Call<ResponseBody> questionResponses(@Header("Authorization") String auth);
  }

  /**
   * Returns the product ids offered for in-app purchase, read below from a "product_ids" array.
   */
  interface IABProductIdsService {
    @GET("v2.0/purchases/play_store/product_ids")
    Call<ResponseBody> productIds(@Header("Authorization") String auth);
  }

  /**
   * Retrofit substitutes productId into {product_id} in the URL, URL-encoding it; the purchase
   * token goes in the body.
   */
  interface IABVerifyPurchaseTokenService {
    @POST("v2.0/purchases/play_store/{product_id}/verify_token")
    Call<ResponseBody> verify(@Header("Authorization") String auth, @Path("product_id") String productId, @Body RequestBody body);
  }

  /**
   * The questionnaire's server id goes in the path; the response itself is the body.
   */
  interface PostQuestionnaireResponseService {
    @POST("v2.0/questionnaires/{questionnaire_id}/questionnaire_responses")
    Call<ResponseBody> postQuestionnaireResponse(@Header("Authorization") String auth, @Path("questionnaire_id") String questionnaireId, @Body RequestBody body);
  }

  /**
   * Both reset endpoints take only {"email": ...} and no Authorization header, as the user is
   * logged out.
   */
  interface ResetPasswordService {
    @POST("v2.0/auth/reset_password")
    Call<ResponseBody> resetPassword(@Body RequestBody body);
  }

  interface ResetLeaguePasswordService {
    @POST("v2.0/auth/reset_league_password")
    Call<ResponseBody> resetPassword(@Body RequestBody body);
  }

  /**
   * Upload/update the user's preferences/properties to the server
   */
  public static void updateCurrentUser(Context context, String mobileNumber, Long sportTypeId, Callback callback)
          throws JSONException
  {
    // Reads the stored token before building the request; the request itself goes out
    // asynchronously.
    String auth = basicAuth(context);

    Retrofit retrofit = getRetrofit();

    JSONObject userProps = new JSONObject();
    // Only non-null values are sent, so PATCH changes just the given properties; passing both as
    // null sends {"user":{}}.
    if (mobileNumber != null) {
      userProps.put("mobile_number", mobileNumber);
    }
    if (sportTypeId != null) {
      // Unboxes the Long so JSON gets a plain number.
      userProps.put("sport_type_id", sportTypeId.longValue());
    }

    JSONObject json = new JSONObject();
    json.put("user", userProps);

    RequestBody requestBody = RequestBody.create(MediaTypeJSON, json.toString());

    UpdateMeService service = retrofit.create(UpdateMeService.class);
    Call<ResponseBody> call = service.me(auth, requestBody);

    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          // Error statuses become IOException with the server's description, handled in the catch
          // below.
          verifySuccessfulResponse(response);

          String responseBodyStr = response.body().string();
          Log.i("verifyPurchaseToken: ", responseBodyStr);
          JSONObject responseJson = new JSONObject(responseBodyStr);

          JSONObject userJsonObject = responseJson.getJSONObject("user");
          // The updated user is stored like in me(), but no USER_FETCHED_EVENT is broadcast here.
          handleUserJSONResponse(context, userJsonObject);

          callback.success();
        } catch (IOException | JSONException e) {
          e.printStackTrace();
          callback.failure(e.getLocalizedMessage());
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.failure(t.getLocalizedMessage());
      }
    });
  }

  /**
   * Lists the purchasable product ids for the logged-in user.
   */
  public static void fetchProductIds(Context context, ProductIdsCallback callback)
    throws IOException
  {
    // Use the credentials from the local storage for the Basic Auth call
    String auth = basicAuth(context);

    Retrofit retrofit = getRetrofit();
    IABProductIdsService service = retrofit.create(IABProductIdsService.class);
    Call<ResponseBody> call = service.productIds(auth);

    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Checks the status directly instead of using verifySuccessfulResponse, so a failure
        // reports the HTTP reason phrase from response.message() rather than the server's
        // error_description.
        if (response.isSuccessful()) {
          try {
            ResponseBody responseBody = response.body();
            String responseBodyStr = responseBody.string();
            Log.i("fetchProductIds: ", responseBodyStr);
            JSONObject responseJson = new JSONObject(responseBodyStr);
            // Throws JSONException when "product_ids" is missing, which the catch reports as
            // failure.
            JSONArray productIdsArr = responseJson.getJSONArray("product_ids");

            List<String> productIds = new ArrayList<>();
            // Copies each array element into a plain Java list, in server order; an empty array
            // yields an empty list and still counts as success.
            for (int i=0; i < productIdsArr.length(); i++) {
              String productId = productIdsArr.getString(i);
              productIds.add(productId);
            }
            callback.success(productIds);
          } catch (IOException | JSONException e) {
            e.printStackTrace();
            callback.failure(e.getLocalizedMessage());
          }
        } else {
          callback.failure(response.message());
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.failure(t.getLocalizedMessage());
      }
    });
  }

  /**
   * Receives the product id strings in the order the server returned them.
   */
  public interface ProductIdsCallback {
    void success(List<String> productIds);
    void failure(String error);
  }

  /**
   * Asks the server to check a store purchase token for a product; on success the returned user
   * data is stored.
   */
  public static void verifyPurchaseToken(Context context, String purchaseToken, String productId, Callback callback)
    throws IOException, JSONException
  {
    String auth = basicAuth(context);

    Retrofit retrofit = getRetrofit();
    JSONObject json = new JSONObject();
    // The body carries only the purchase token: {"purchase_token": ...}.
    json.put("purchase_token", purchaseToken);
    RequestBody requestBody = RequestBody.create(MediaTypeJSON, json.toString());

    IABVerifyPurchaseTokenService service = retrofit.create(IABVerifyPurchaseTokenService.class);
    Call<ResponseBody> call = service.verify(auth, productId, requestBody);
    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
          try {
            // The status is already known to be 2xx here; this call only adds the non-null body
            // check.
            verifySuccessfulResponse(response);

            ResponseBody responseBody = response.body();
            String responsBodyStr = responseBody.string();
            Log.i("verifyPurchaseToken: ", responsBodyStr);
            JSONObject responseJSON = new JSONObject(responsBodyStr);

            // Here the whole response object is treated as the user, not a "user" sub-object, so
            // the user fields must be top level in this reply.
            handleUserJSONResponse(context, responseJSON);
            callback.success();
          } catch (IOException | JSONException e) {
            e.printStackTrace();
            callback.failure(e.getLocalizedMessage());
          }
        } else {
          // Non-2xx replies report the HTTP reason phrase rather than the body's
          // error_description.
          callback.failure(response.message());
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.failure(t.getLocalizedMessage());
      }
    });
  }

  /**
   * Downloads the active questionnaires, stores them through the DAO and deactivates local ones
   * the server no longer lists.
   */
  public static void fetchQuestionnaires(Context context, Callback callback)
  {
    // Use the credentials from the local storage for the Basic Auth call
    String auth = basicAuth(context);

    Retrofit retrofit = getRetrofit();
    FetchQuestionnairesService service = retrofit.create(FetchQuestionnairesService.class);
    Call<ResponseBody> call = service.questionnaires(auth);

    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          verifySuccessfulResponse(response);

          String responseBodyStr = response.body().string();
          JSONObject responseJSON = new JSONObject(responseBodyStr);
          JSONArray questionnairesJSON = responseJSON.getJSONArray("questionnaires");

          // Parse the questionnaires with Moshi
          Moshi.Builder moshiBuilder = new Moshi.Builder();
          // Questionnaires contain questions and assessed referees, so all three adapters are
          // needed for the nested parse.
          moshiBuilder.add(new QuestionnaireJsonAdapter());
          moshiBuilder.add(new QuestionJsonAdapter());
          moshiBuilder.add(new AssessedRefereeJsonAdapter());
          // Dates are RFC 3339 strings; nullSafe lets a JSON null date become a null Date instead
          // of throwing.
          moshiBuilder.add(Date.class, new Rfc3339DateJsonAdapter().nullSafe());
          Moshi moshi = moshiBuilder.build();
          JsonAdapter<List<Questionnaire>> adapter = moshi.adapter(Types.newParameterizedType(List.class, Questionnaire.class));
          List<Questionnaire> questionnaires = adapter.fromJson(questionnairesJSON.toString());

          // Deactivate any previously active questionnaires that weren't returned by the server
          List<Questionnaire> prevActiveQuestionnaires = Questionnaire.getActiveQuestionnaires();

          // First, activate any questionnaires that were imported from the server
          if (questionnaires != null) {
            for (Questionnaire q: questionnaires) {
              // Every questionnaire the server returns is marked active before being saved,
              // whatever flag was parsed.
              q.setIsActive(true); // make sure the questionnaire is active on our end
              Questionnaire.getDao().update(q);
            }
          }

          // Now check if any of the previously active questionnaires were not included in the imported list
          // and deactivate them
          if (prevActiveQuestionnaires != null) {
            // Keeps each previously active questionnaire whose server id appears in the imported
            // list and deactivates the rest. Example: previously active ids {1, 2}, server returns
            // {2, 3}; 2 and 3 are saved active and 1 is set inactive.
            for (Questionnaire prevActiveQ: prevActiveQuestionnaires) {

              // Starts as deactivated and is cleared on a match, so an empty or null server list
              // deactivates every previously active questionnaire.
              boolean questionnaireDeactivated = true;
              if (questionnaires != null) {

                for (Questionnaire importedQ: questionnaires) {

                  // Matching is by server id only; the local object is updated in place rather
                  // than replaced with the imported copy.
                  if (importedQ.getServerId().equals(prevActiveQ.getServerId())) {
                    questionnaireDeactivated = false;
                    break;
                  }
                }
              }
              if (questionnaireDeactivated) {
                prevActiveQ.setIsActive(false);
                Questionnaire.getDao().update(prevActiveQ);
              }
            }
          }

          // Broadcast that the questionnaires were successfully fetched
          Intent intent = new Intent(QUESTIONNAIRES_FETCHED_EVENT);
          // Sent after all DAO updates, so receivers querying active questionnaires see the
          // reconciled set.
          LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
          callback.success();
        } catch (IOException | JSONException e) {
          e.printStackTrace();
          callback.failure(e.getLocalizedMessage());
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.failure(t.getLocalizedMessage());
      }
    });
  }

  /**
   * Fetches all available question responses
   */
  public static void fetchQuestionResponses(Context context, Callback callback)
  {
    // Use the credentials from the local storage for the Basic Auth call
    String auth = basicAuth(context);

    // Token is read from local storage in basicAuth before the request is built.
    Retrofit retrofit = getRetrofit();
    FetchQuestionResponsesService service = retrofit.create(FetchQuestionResponsesService.class);
    Call<ResponseBody> call = service.questionResponses(auth);

    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          verifySuccessfulResponse(response);

          String responseBodyStr = response.body().string();
          JSONObject responseJSON = new JSONObject(responseBodyStr);
          JSONArray questionResponsesJSON = responseJSON.getJSONArray("question_responses");

          // Parse the question responses with Moshi
          Moshi.Builder moshiBuilder = new Moshi.Builder();
          // Question responses embed questionnaire responses, questionnaires, questions and
          // referees, so each nested type needs its adapter registered.
          moshiBuilder.add(new QuestionResponseJsonAdapter());
          moshiBuilder.add(new QuestionnaireResponseJsonAdapter());
          moshiBuilder.add(new QuestionnaireJsonAdapter());
          moshiBuilder.add(new QuestionJsonAdapter());
          moshiBuilder.add(new AssessedRefereeJsonAdapter());
          moshiBuilder.add(Date.class, new Rfc3339DateJsonAdapter().nullSafe());
          Moshi moshi = moshiBuilder.build();

          JsonAdapter<List<QuestionResponse>> adapter = moshi.adapter(Types.newParameterizedType(List.class, QuestionResponse.class));
          // The parsed list is not passed on; the callback below receives no data.
          List<QuestionResponse> qResponses = adapter.fromJson(questionResponsesJSON.toString());

          // callback may be null here, so every use is guarded.
          if (callback != null) {
            callback.success();
          }
        } catch (IOException | JSONException e) {
          e.printStackTrace();
          if (callback != null) {
            callback.failure(e.getLocalizedMessage());
          }
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (callback != null) {
          callback.failure(t.getLocalizedMessage());
        }
      }
    });
  }

  public static void postQuestionnaireResponse(Context context, QuestionnaireResponse qResponse, Callback callback)
  {
    // Use the credentials from the local storage for the Basic Auth call
    String auth = basicAuth(context);

    Retrofit retrofit = getRetrofit();

    // Serialising only needs the adapters for the response, its question responses and questions,
    // plus the date format.
    Moshi.Builder moshiBuilder = new Moshi.Builder();
    moshiBuilder.add(new QuestionnaireResponseJsonAdapter());
    moshiBuilder.add(new QuestionResponseJsonAdapter());
    moshiBuilder.add(new QuestionJsonAdapter());
    moshiBuilder.add(Date.class, new Rfc3339DateJsonAdapter().nullSafe());
    Moshi moshi = moshiBuilder.build();
    JsonAdapter<QuestionnaireResponse> jsonAdapter = moshi.adapter(QuestionnaireResponse.class);

    String qResponseJSONStr = jsonAdapter.toJson(qResponse);
    // Wraps the serialised object as {"questionnaire_response": {...}}; the JSON is passed as a
    // format argument, so any % inside it is not treated as a format code.
    String requestJSON = String.format("{\"questionnaire_response\": %s}", qResponseJSONStr);
    RequestBody requestBody = RequestBody.create(MediaTypeJSON, requestJSON);

    PostQuestionnaireResponseService service = retrofit.create(PostQuestionnaireResponseService.class);
    // Requires the response to have a questionnaire with a non-null server id; otherwise a
    // NullPointerException is thrown here, before anything is sent.
    Call<ResponseBody> call = service.postQuestionnaireResponse(auth, qResponse.getQuestionnaire().getServerId().toString(), requestBody);

    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          // An error status becomes an IOException reported through failure.
          verifySuccessfulResponse(response);

          String responseBodyStr = response.body().string();
          JSONObject responseJSON = new JSONObject(responseBodyStr);
          // The server echoes the saved response under "questionnaire_response"; it is parsed with
          // the full adapter set, but the callback gets no data.
          JSONObject questionnaireResponseJSON = responseJSON.getJSONObject("questionnaire_response");

          Moshi.Builder moshiBuilder = new Moshi.Builder();
          moshiBuilder.add(new QuestionResponseJsonAdapter());
          moshiBuilder.add(new QuestionnaireResponseJsonAdapter());
          moshiBuilder.add(new QuestionnaireJsonAdapter());
          moshiBuilder.add(new QuestionJsonAdapter());
          moshiBuilder.add(new AssessedRefereeJsonAdapter());
          moshiBuilder.add(Date.class, new Rfc3339DateJsonAdapter().nullSafe());
          Moshi moshi = moshiBuilder.build();

          JsonAdapter<QuestionnaireResponse> adapter = moshi.adapter(QuestionnaireResponse.class);
          QuestionnaireResponse qResponseFromServer = adapter.fromJson(questionnaireResponseJSON.toString());
          callback.success();
        } catch (IOException | JSONException e) {
          e.printStackTrace();
          callback.failure(e.getLocalizedMessage());
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.failure(t.getLocalizedMessage());
      }
    });
  }

  /**
   * Send an input email address to get a password reset link.
   * This function is for league users.
   */
  public static void resetLeaguePassword(Context context, String email, Callback callback)
    throws JSONException
  {
    // League users reset through their own endpoint; the body and callback handling match
    // resetPassword except for error reporting.
    Retrofit retrofit = getRetrofit();

    JSONObject emailJSON = new JSONObject();
    emailJSON.put("email", email);
    RequestBody requestBody = RequestBody.create(MediaTypeJSON, emailJSON.toString());

    ResetLeaguePasswordService service = retrofit.create(ResetLeaguePasswordService.class);
    Call<ResponseBody> call = service.resetPassword(requestBody);
    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Any 2xx counts as success; the body is not read.
        if (response.isSuccessful()) {
          callback.success();
        } else {
          try {
            // On error the body is expected to be JSON with an "error_description" string, which
            // becomes the failure message.
            String errorBodyStr = response.errorBody().string();
            JSONObject errorBodyJSON = new JSONObject(errorBodyStr);
            String error = errorBodyJSON.getString("error_description");
            callback.failure(error);
          } catch (IOException | JSONException e) {
            e.printStackTrace();
            callback.failure(e.getLocalizedMessage());
          }
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.failure(t.getLocalizedMessage());
      }
    });
  }

  /**
   * Send an input email address to get a password reset link.
   */
  public static void resetPassword(Context context, String email, Callback callback)
          throws JSONException
  {
    // Same request shape as resetLeaguePassword; errors go through verifySuccessfulResponse.
    Retrofit retrofit = getRetrofit();

    JSONObject emailJSON = new JSONObject();
    emailJSON.put("email", email);
    RequestBody requestBody = RequestBody.create(MediaTypeJSON, emailJSON.toString());

    ResetPasswordService service = retrofit.create(ResetPasswordService.class);
    Call<ResponseBody> call = service.resetPassword(requestBody);
    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
        try {
          // verifySuccessfulResponse also treats an empty 2xx body as failure, so a reply with no
          // content reports an error here.
          verifySuccessfulResponse(response);
          callback.success();
        } catch (IOException e) {
          callback.failure(e.getLocalizedMessage());
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.failure(t.getLocalizedMessage());
      }
    });
  }

  /**
   * Returns a Retrofit with our base URL
   */
  private static Retrofit getRetrofit()
  {
    // No converter factory is added: every service uses Retrofit's built-in RequestBody and
    // ResponseBody handling, and all JSON work is done by hand.
    Retrofit.Builder builder = new Retrofit.Builder();
    // Retrofit needs a base URL ending in "/"; the relative "v2.0/..." paths have no leading
    // slash, so they resolve beneath this path rather than the host root. The system property
    // points the app at another server, such as one on this machine.
    String url = System.getProperty(BASE_URL_PROPERTY, "https://api.app-backend.example/api/");
    // Retrofit's baseUrl throws IllegalArgumentException if the value is not a valid HTTP(S) URL.
    builder.baseUrl(url);
    return builder.build();
  }

  private static String basicAuth(Context context)
  {
    // A new PreferencesManager is built on each call; the token is whatever the last login stored.
    PreferencesManager prefs = new PreferencesManager(context);
    String tokenId = prefs.getToken();
    String pass = "";
    // The access token is sent as the Basic username with an empty password, giving "Basic " plus
    // base64 of "token:".
    return Credentials.basic(tokenId, pass);
  }

  /**
   * Copies user settings into shared holders; errors are logged, not thrown, so callers always
   * continue.
   */
  private static void handleUserJSONResponse(Context context, JSONObject userJSON)
  {
    // Null is accepted and ignored, leaving all stored settings unchanged.
    if (userJSON == null) {
      return;
    }

    // A missing key throws JSONException and skips every later step, while values already stored
    // earlier in this method stay stored.
    try {
      Log.i("User Response: ", userJSON.toString());

      // Save the user's mobile number
      String mobileNumber = userJSON.getString("mobile_number");
      if (mobileNumber != null && !mobileNumber.equals("null")) {
        UserSessionManager.userMobileNumber = mobileNumber;
      }

      // Save the user's sport type
      if (userJSON.has("sport_type") && !userJSON.isNull("sport_type")) {
        JSONObject sportTypeJSON = userJSON.getJSONObject("sport_type");
        if (sportTypeJSON != null) {
          String sportType = sportTypeJSON.getString("type");
          new PreferencesManager(context).storeSportType(sportType);
        }
      }

      // Throws if "associations" is missing, ending processing before genders, grades and clubs.
      JSONArray assocSettingsArr = userJSON.getJSONArray("associations");
      if (assocSettingsArr != null) {
        // Only the first association's settings are used; an empty array throws here and nothing
        // below is stored.
        JSONObject assocSettings = assocSettingsArr.getJSONObject(0);
        if (assocSettings != null) {

          // Save the genders
          JSONArray gendersJSON = assocSettings.getJSONArray("available_genders");
          if (gendersJSON != null) {
            List<String> availableGenders = new ArrayList<>();
            for (int i = 0; i < gendersJSON.length(); i++) {
              // Each element is stored as its string form, so non-string values are kept as their
              // JSON text.
              availableGenders.add(gendersJSON.get(i).toString());
            }
            Questionnaire.setAvailableGenders(availableGenders);
          }

          // Save the grades
          JSONArray gradesJSON = assocSettings.getJSONArray("available_grades");
          if (gradesJSON != null) {
            List<String> availableGrades = new ArrayList<>();
            for (int i=0; i < gradesJSON.length(); i++) {
              availableGrades.add(gradesJSON.get(i).toString());
            }
            Questionnaire.setAvailableGrades(availableGrades);
          }

          // Save the clubs
          JSONArray clubsJSON = assocSettings.getJSONArray("clubs");
          if (clubsJSON != null) {
            // Each club becomes a two-key map, "name" and "id", both as strings.
            List<Map<String, String>> availableClubs = new ArrayList<>();
            for (int i=0; i < clubsJSON.length(); i++) {
              JSONObject clubJSON = clubsJSON.getJSONObject(i);
              if (clubJSON != null) {
                String clubName = clubJSON.get("name").toString();
                // toString turns a numeric id into its decimal text, for example 42 becomes "42".
                String clubId = clubJSON.get("id").toString();
                Map<String, String> club = new HashMap<>();
                club.put("name", clubName);
                club.put("id", clubId);
                availableClubs.add(club);
              }
            }
            // Replaces the club list as a whole; a club array that fails partway leaves the old
            // list in place.
            Questionnaire.setAvailableClubs(availableClubs);
          }
        }
      }
    } catch (NumberFormatException | JSONException e) {
      Log.e("handleUserResponse: ", e.getLocalizedMessage());
    }
  }

  /**
   * Shared by login, FB login and register; returns the user object from "auth", after storing the
   * token, its expiry and the user's settings.
   */
  private static JSONObject handleSuccessfulLoginResponse(Context context, Response<ResponseBody> response)
          throws IOException, JSONException
  {
    verifySuccessfulResponse(response);

    String responseBodyStr = response.body().string();

    JSONObject responseJsonObject = new JSONObject(responseBodyStr);
    // Token, expiry, license key and user all sit inside the "auth" object of the reply.
    JSONObject authJsonObject = responseJsonObject.getJSONObject("auth");

    // Read the google play license key
    String googlePlayLicenseKey = authJsonObject.getString("google_play_license_key");

    // Store the important user data in PreferencesManager
    String token = authJsonObject.getString("access_token");
    // Seconds until the token expires, read as text and parsed as a long.
    String expiresInStr = authJsonObject.getString("expires_in");

    // Converts seconds to milliseconds, with a long literal to avoid int overflow: expires_in 3600
    // gives 3,600,000 ms.
    long timeDiffInMillis = Long.parseLong(expiresInStr) * 1000L;
    Calendar currDate = Calendar.getInstance();
    // Stores the absolute expiry time, so 3600 means one hour after this reply was processed.
    currDate.setTimeInMillis(System.currentTimeMillis() + timeDiffInMillis);

    PreferencesManager prefs = new PreferencesManager(context);
    // The token is saved before the user object is read, so it stays stored even if "user" is
    // missing and a JSONException follows.
    prefs.storeTokenAndExpiryDate(token, currDate);
    prefs.storeGooglePlayLicenseKey(googlePlayLicenseKey);

    JSONObject userJsonObject = authJsonObject.getJSONObject("user");
    // Stores the settings before the caller reads the id, so callbacks see the updated state.
    handleUserJSONResponse(context, userJsonObject);
    return userJsonObject;
  }

  /**
   * Returns only for a 2xx with a body; everything else throws IOException, with the server's
   * error_description as the message when it can be read.
   */
  private static void verifySuccessfulResponse(Response<ResponseBody> response) throws IOException
  {
    // Retrofit gives a null body for 204 and 205, so such replies fall through and are treated as
    // failures.
    if (response.isSuccessful() && response.body() != null) {
      return;
    }
    // Server has replied with an error ... set the error message to the error description
    if (response.errorBody() != null) {
      // Reads and closes the error stream, so it cannot be read again by the caller.
      String errorBodyStr = response.errorBody().string();
      try {
        JSONObject errorResponseJsonObject = new JSONObject(errorBodyStr);
        String error = errorResponseJsonObject.getString("error_description");
        // Thrown inside the try but not a JSONException, so it passes straight out to the caller.
        throw new IOException(error);
      } catch (JSONException e) {
        e.printStackTrace();
        Log.e("handleSuccessfulLogin: ", errorBodyStr);
      }
    }
    // Also reached for a 2xx with no body and for an error with no error body.
    throw new IOException("Server did not respond with expected result");
  }
}
