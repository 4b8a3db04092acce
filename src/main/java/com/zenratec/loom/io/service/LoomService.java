/*
 * Sends the app's server requests and reports each result back to the screen that asked for it.
 * The static start helpers pack a URL, a numeric request type, an optional JSON string or image
 * Uri, and a Messenger into an ACTION_SYNC intent for this service. onHandleIntent sends the type
 * number to one handler, and most handlers follow the same steps: read the user token from
 * AppPreferences, call a RestCalls method, save any new token AuthTokenParser finds, parse the
 * body with Gson, and send a numbered reply with a Bundle. Some handlers also write rows through
 * the content resolver or copy user fields into AppPreferences. AppPreferences is the state the
 * handlers share: login and sign-up set the token, the logout paths clear it, and almost every
 * other request reads it.
 */
package com.zenratec.loom.io.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.Item;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.items.ItemFriendStore;
import com.zenratec.loom.db.query.DbStore;
import com.zenratec.loom.io.gcm.GcmRegistrar;
import com.zenratec.loom.io.provider.LoomProvider;
import com.zenratec.loom.io.provider.uri.UriFactory;
import com.zenratec.loom.io.rest.RestCalls;
import com.zenratec.loom.io.rest.entity.HttpResponseHolder;
import com.zenratec.loom.io.rest.entity.model.ChatMessage;
import com.zenratec.loom.io.rest.entity.model.ListMessagesResponse;
import com.zenratec.loom.io.rest.entity.auth.MessageResponse;
import com.zenratec.loom.io.rest.entity.auth.TokenResponse;
import com.zenratec.loom.io.rest.helper.AuthTokenParser;
import com.zenratec.loom.io.rest.request.NotificationRequests;
import com.zenratec.loom.util.entity.CodeModel;
import com.zenratec.loom.util.entity.CollectionSearchCity;
import com.zenratec.loom.util.entity.CountItineraryItem;
import com.zenratec.loom.util.entity.FriendCollection;
import com.zenratec.loom.util.entity.FriendItem;
import com.zenratec.loom.util.entity.ItineraryCollection;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.entity.ListPinnedMessage;
import com.zenratec.loom.util.entity.LoginItem;
import com.zenratec.loom.util.entity.MapCollection;
import com.zenratec.loom.util.entity.MatchInfoItem;
import com.zenratec.loom.util.entity.MatchUserCollection;
import com.zenratec.loom.util.entity.MuteItem;
import com.zenratec.loom.util.entity.RoomCollection;
import com.zenratec.loom.util.entity.SharingPictureModel;
import com.zenratec.loom.util.entity.TabIndicator;
import com.zenratec.loom.util.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has one static field and no instance fields. Everything a request needs travels in its intent,
 * and everything it leaves behind goes into AppPreferences, the content provider tables, or image
 * files.
 */
public class LoomService extends CustomIntentService {

    /**
     * Tag for every Log call in this class; it resolves to LoomService.
     */
    private static final String LOG_TAG = LoomService.class.getSimpleName();

    public LoomService() {
        super(LoomService.class.getName());
    }

    /**
     * Starts a request that carries a text payload in VALUE_ADDITIONAL, usually a JSON body or
     * part of one. requestType must match a case in onHandleIntent, or the service does nothing
     * and sends no reply. The caller's Handler.Callback receives each reply as a Message whose
     * what field holds the reply code and whose data holds any Bundle.
     */
    public static void startSyncRequest(Context context, Handler.Callback callback, String url, int requestType, String additional) {
        Intent startIntent = new Intent(Intent.ACTION_SYNC, null, context, LoomService.class);
        startIntent.putExtra("VALUE_URL", url);
        startIntent.putExtra("VALUE_REQUEST_TYPE", requestType);
        // new Handler(callback) binds to the calling thread's Looper, so call this from a thread
        // that has one, such as the main thread. Replies are then delivered on that thread. The
        // Messenger travels as a Parcelable extra so the service can post back.
        startIntent.putExtra("VALUE_MESSENGER", new Messenger(new Handler(callback)));
        startIntent.putExtra("VALUE_ADDITIONAL", additional);
        context.startService(startIntent);
    }

    /**
     * Starts a request whose handler reads intent.getData(); of the cases shown, only 40 reads the
     * data Uri without also reading VALUE_ADDITIONAL. No VALUE_ADDITIONAL extra is set, so
     * handlers receive null for it.
     */
    public static void startSyncWithData(Context context, Handler.Callback callback, String url, Uri data, int requestType) {
        Intent startIntent = new Intent(Intent.ACTION_SYNC, null, context, LoomService.class);
        startIntent.putExtra("VALUE_URL", url);
        // The Uri goes in the intent's data, not in an extra; the image handlers read it back with
        // intent.getData().
        startIntent.setData(data);
        startIntent.putExtra("VALUE_REQUEST_TYPE", requestType);
        startIntent.putExtra("VALUE_MESSENGER", new Messenger(new Handler(callback)));
        context.startService(startIntent);
    }

    /**
     * Sets both the data Uri and VALUE_ADDITIONAL. Request types 45 and 48 need both: they pass
     * the Uri on as the image source and the text on as the start of the JSON body they finish.
     */
    public static void startSyncWithDataAndAdditional(Context context, Handler.Callback callback, String url, String additional, Uri data, int requestType) {
        Intent startIntent = new Intent(Intent.ACTION_SYNC, null, context, LoomService.class);
        startIntent.putExtra("VALUE_URL", url);
        startIntent.setData(data);
        startIntent.putExtra("VALUE_REQUEST_TYPE", requestType);
        startIntent.putExtra("VALUE_MESSENGER", new Messenger(new Handler(callback)));
        startIntent.putExtra("VALUE_ADDITIONAL", additional);
        context.startService(startIntent);
    }

    /**
     * Starts a request with only a URL. Handlers that forward the additional text to RestCalls
     * then pass null as the body, so use this helper only for types that send no payload.
     */
    public static void startSimpleSync(Context context, Handler.Callback callback, String url, int requestType) {
        Intent startIntent = new Intent(Intent.ACTION_SYNC, null, context, LoomService.class);
        startIntent.putExtra("VALUE_URL", url);
        startIntent.putExtra("VALUE_REQUEST_TYPE", requestType);
        startIntent.putExtra("VALUE_MESSENGER", new Messenger(new Handler(callback)));
        context.startService(startIntent);
    }

    /**
     * Stops the service. The intent only needs to name the component, so no extras are set.
     */
    public static void stopSync(Context context) {
        Intent stopIntent = new Intent(context, LoomService.class);
        context.stopService(stopIntent);
    }

    // Sends a reply code (and optional data) back to the caller's handler
    private void sendReply(Messenger messenger, int replyMessage, Bundle bundle) {
        // A missing VALUE_MESSENGER extra makes this a no-op, so requests started without a
        // callback still run their side effects, such as stored tokens and inserted rows.
        if (messenger != null) {
            // Message.obtain takes a Message from the shared pool instead of allocating one. After
            // send, the receiving Handler owns it.
            Message msg = Message.obtain();
            msg.what = replyMessage;
            if (bundle != null) {
                msg.setData(bundle);
            }
            try {
                // RemoteException means the receiving side is gone. The reply is then dropped
                // after the stack trace, and the caller is not told again.
                messenger.send(msg);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads the request from the intent's extras and calls the matching handler. VALUE_URL and
     * VALUE_ADDITIONAL are passed through unchanged, and each handler alone decides how to use
     * them. The type numbers are shared with the code that starts the service, so any change must
     * be made on both sides.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing VALUE_REQUEST_TYPE reads as 0, which has no case, so that intent runs no
        // handler and gets no reply.
        int requestType = intent.getExtras().getInt("VALUE_REQUEST_TYPE");
        intent.getExtras().getInt("VALUE_LOAD_OPTION");
        String url = intent.getExtras().getString("VALUE_URL");
        String additional = intent.getExtras().getString("VALUE_ADDITIONAL");
        intent.getExtras().getString("VALUE_SUBSCRIBER");
        // Stored as a Parcelable by the start helpers, so a plain get with a cast recovers it. It
        // is null when the sender set no messenger, and sendReply then skips every reply.
        Messenger messenger = (Messenger) intent.getExtras().get(
                "VALUE_MESSENGER");

        // Logs each request at info level as the type number followed by the URL.
        Log.i(LOG_TAG, requestType + " " + url);

        // Numbers without a case, such as 25, 34, 35, 41, 50 and 53, fall out of the switch with
        // no work and no reply.
        switch (requestType) {
            case 1:
                fetchAllItems(url, additional, messenger);
                break;
            case 2:
                fetchItem(url, additional, messenger);
                break;

            case 3:
                changePassword(url, additional, messenger);
                break;

            // Type 4 ignores both url and additional. registerGcm gets its sender id from a string
            // resource and posts to a fixed endpoint.
            case 4:
                registerGcm(messenger);
                break;

            case 5:
                registerUser(url, additional, messenger);
                break;

            case 6:
                signUp(url, additional, messenger);
                break;

            // Types 7 and 9 log out in different ways. logoutUser clears the token, the user id
            // and the notification flag before it looks at the server result. logout clears only
            // the token, and only after a successful response.
            case 7:
                logoutUser(url, additional, messenger);
                break;

            case 8:
                login(url, additional, messenger);
                break;

            case 9:
                logout(url, messenger);
                break;

            case 10:
                downloadProfileImage(url, messenger);
                break;
            case 11:
                syncFriendsTalk(url, messenger);
                break;
            case 12:
                fetchYourItinerary(url, messenger);
                break;
            case 13:
                fetchCitySearch(url, additional, messenger);
                break;
            case 14:
                createItinerary(url, additional, messenger);
                break;
            case 15:
                fetchItineraryMonth(url, messenger);
                break;

            case 16:
                syncFriendsFromCollection(url, messenger);
                break;
            case 17:
                fetchMatchInfo(url, messenger);
                break;
            case 18:
                fetchMatchUsers(url, messenger);
                break;
            case 19:
                fetchMissesUsers(url, messenger);
                break;
            case 20:
                fetchLiveHereUsers(url, messenger);
                break;
            case 21:
                fetchNextItinerary(url, messenger);
                break;
            case 22:
                createItineraryAndStore(url, additional, messenger);
                break;
            case 23:
                joinChatRoom(url, additional, messenger);
                break;
            case 24:
                fetchMapCollection(url, messenger);
                break;
            case 26:
                fetchUserInfo(url, messenger);
                break;
            case 27:
                fetchFriendsItinerary(url, messenger);
                break;
            case 28:
                fetchRoomList(url, messenger);
                break;
            case 29:
                fetchChatMessages(url, messenger);
                break;
            case 30:
                fetchOpenedMessage(url, additional, messenger);
                break;
            case 31:
                sendChatMessage(url, additional, messenger);
                break;
            case 32:
                fetchFriends(url, messenger);
                break;
            case 33:
                createChatRoomWithId(url, additional, messenger);
                break;
            case 36:
                fetchFriendsList(url, additional, messenger);
                break;
            case 37:
                fetchRoomInfo(url, messenger);
                break;
            case 38:
                fetchSubscriberRoom(url, additional, messenger);
                break;
            case 39:
                updateRoomInfo(url, additional, messenger);
                break;
            // intent.getData() is the image Uri set by startSyncWithData or
            // startSyncWithDataAndAdditional. updateRoomImage reads it as a file path.
            case 40:
                updateRoomImage(url, intent.getData(), messenger);
                break;
            case 42:
                pinMessage(url, additional, messenger);
                break;
            case 43:
                fetchPinnedMessages(url, messenger);
                break;
            case 44:
                leaveRoomChat(url, additional, messenger);
                break;
            // 45 and 48 need both the Uri and the partial JSON text, so they must be started with
            // startSyncWithDataAndAdditional.
            case 45:
                createChatRoom(url, intent.getData(), additional, messenger);
                break;
            case 46:
                fetchRoomState(url, messenger);
                break;
            case 47:
                fetchHotelList(url, messenger);
                break;
            case 48:
                updateUserInfoWithImage(url, intent.getData(), additional, messenger);
                break;
            case 49:
                updateUserInfo(url, additional, messenger);
                break;
            case 51:
                fetchIndividualChat(url, messenger);
                break;
            case 52:
                updateRoomMute(url, additional, messenger);
                break;
            case 54:
                fetchTabIndicator(url, messenger);
                break;
            case 55:
                fetchCodeInfo(url, messenger);
                break;
            case 56:
                applyCode(url, additional, messenger);
                break;
            case 57:
                sharePicture(url, additional, messenger);
                break;
        }
    }

    /**
     * Sends the raw response body back as a String under OPENED_MESSAGE with reply 132, without
     * parsing it. Most handlers below share its error mapping: codes 3 and 0 reply 201, 401
     * replies 204, 400 replies 203 with the body under VALUE_BAD_REQUEST, 404 replies 202, and any
     * other code replies 299. For example, a response with code 500 is logged and produces a
     * single 299 message with no data.
     */
    private void fetchOpenedMessage(String url, String additional, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchEntityB(this, url, token, additional);
        Bundle bundle = new Bundle();
        int responseCode;
        // Success needs both a streaming response and a buffer. A streaming response with a null
        // buffer falls to the error branch, where its code is mapped like any failure.
        if (response.isStreaming() && response.getBuffer() != null) {
            bundle.putString("OPENED_MESSAGE", response.getBuffer().toString());
            sendReply(messenger, 132, bundle);
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                // The 400 reply carries the server's body text so the caller can show the field
                // errors it contains.
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }
        }
    }

    /**
     * Fetches a page of chat messages and sends them as a ListMessagesResponse under CHAT_MESSAGES
     * with reply 137. The token is only sent; a refreshed token in the response is not read here,
     * unlike most handlers below.
     */
    private void fetchChatMessages(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenF(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming() && response.getBuffer() != null) {
            try {
                // Gson returns null for an empty body, so an empty success response sends reply
                // 137 with a null parcelable. A body Gson cannot parse throws JsonSyntaxException,
                // which is printed, and then no reply is sent at all.
                bundle.putParcelable("CHAT_MESSAGES", new Gson().fromJson(response.getBuffer().
                        toString(), ListMessagesResponse.class));
                sendReply(messenger, 137, bundle);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }
        }
    }

    /**
     * Same request and error mapping as fetchChatMessages. The body is parsed as ListPinnedMessage
     * and sent under LIST_PINNED_MESSAGE with reply 146.
     */
    private void fetchPinnedMessages(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenF(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming() && response.getBuffer() != null) {
            try {
                bundle.putParcelable("LIST_PINNED_MESSAGE", new Gson().fromJson(response.getBuffer().
                        toString(), ListPinnedMessage.class));
                sendReply(messenger, 146, bundle);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }
        }
    }

    /**
     * Replaces the locally stored friend list with the server's list, then sends the parsed
     * FriendCollection. The reply key is CHAT_MESSAGES, the same key fetchChatMessages uses, so
     * receivers must tell the two apart by reply code: 139 here, 137 there. This error mapping has
     * no branch for code 0, so a 0 ends in 299.
     */
    private void fetchFriends(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenF(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming() && response.getBuffer() != null) {
            try {
                FriendCollection collection = new Gson().fromJson(response.getBuffer().
                        toString(), FriendCollection.class);
                // The table is cleared only when the collection and its results are both non-null.
                // A present but empty results list therefore empties the table, while a missing
                // list keeps the old rows.
                if (collection != null && collection.getResults() != null) {
                    // The delete comes before the inserts so the table holds exactly the rows from
                    // this response and not leftovers from an earlier sync.
                    this.getContentResolver().delete(UriFactory.friendUserTableUri(), null, null);
                    for (FriendItem item : collection.getResults()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("FR_USER_ID", item.getId());
                        contentValues.put("FR_FIRST_NAME", item.getFirstName());
                        contentValues.put("FR_LAST_NAME", item.getLastName());
                        contentValues.put("FR_USER_AVATAR", item.getProfileImage());
                        // Stores the upper-cased first character of the first name, for example
                        // "anna" becomes "A". An empty or missing first name leaves it unset.
                        String firstName = item.getFirstName();
                        if (firstName != null && firstName.length() > 0) {
                            contentValues.put("FR_USER_NAME_FIRST_LETTER", firstName.
                                    toUpperCase().substring(0, 1));
                        }
                        contentValues.put("FR_USER_RECENT", "r");

                        // Each friend is inserted one at a time, so a list of 50 friends makes 50
                        // separate insert calls on the resolver.
                        this.getContentResolver().insert(UriFactory.friendUserTableUri(), contentValues);
                    }
                }
                // The collection is sent even when it is null, for example after an empty body, so
                // receivers must allow a null parcelable.
                bundle.putParcelable("CHAT_MESSAGES", collection);
                sendReply(messenger, 139, bundle);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }
        }
    }

    /**
     * Posts the credentials in jsonData without a token. On a streaming response it saves the
     * returned user, then decides between success and failure by whether AuthTokenParser found a
     * token. A token means it is stored, the logged-in flag is set, and reply 107 follows; no
     * token means reply 1001. The error mapping here has no 401 or 404 branches, so those codes,
     * like any code other than 3, 0 or 400, are logged and reply 1001.
     */
    private void login(String url, String jsonData, Messenger messenger) {
        HttpResponseHolder response = RestCalls.postEntity(this, url, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                // The token comes from AuthTokenParser, not from the JSON body parsed on the next
                // line.
                String token = AuthTokenParser.parse(getBaseContext(), response).getToken();
                LoginItem item = new Gson().fromJson(response.getBuffer().
                        toString(), LoginItem.class);
                if (item != null) {
                    // The user is written to the database and to AppPreferences before the token
                    // check. A response that carries a user but no token still leaves those fields
                    // stored while the caller receives 1001.
                    DbStore.saveUser(this, new User(item));
                    this.saveLoginUser(item);
                }
                if (token != null) {
                    AppPreferences.getInstance(this).setUserToken(token);
                    AppPreferences.getInstance(this).setLoggedIn(true);
                    sendReply(messenger, 107, null);
                } else {
                    sendReply(messenger, 1001, null);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else {
                Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());
                sendReply(messenger, 1001, null);
            }
        }
    }

    /**
     * Fetches one user's profile and sends it as a LoginItem under GET_USER_INFO with reply 123.
     * fetchByToken takes the token before the url, the reverse of fetchByTokenF above, so check
     * the argument order when switching RestCalls methods.
     */
    private void fetchUserInfo(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByToken(this, token, url);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                    AppPreferences.getInstance(this).setLoggedIn(true);
                    // A refreshed token sends 107 first, so a caller may get two messages for one
                    // request: 107, then 123.
                    sendReply(messenger, 107, null);
                }
                LoginItem item = new Gson().fromJson(response.getBuffer().
                        toString(), LoginItem.class);
                if (item != null) {
                    // Profile fields are copied into AppPreferences only when the fetched id
                    // equals the stored user id. Viewing another user's profile therefore never
                    // overwrites the signed-in user's own details.
                    if (item.getId() == AppPreferences.getInstance(this).getUserId()) {
                        this.saveLoginUser(item);
                    }
                }
                bundle.putParcelable("GET_USER_INFO", item);
                sendReply(messenger, 123, bundle);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }
        }
    }

    /**
     * Copies the signed-in user's id, username, names, home town, profile image and status from a
     * server LoginItem into AppPreferences. It does not touch the token or the logged-in flag; the
     * callers handle those.
     */
    private void saveLoginUser(LoginItem item) {
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        appPreferences.setUserId(item.getId());
        appPreferences.setUserName(item.getUsername());
        appPreferences.setFirstName(item.getFirstName());
        appPreferences.setLastName(item.getLastName());
        // With no home location the stored town is set to null rather than left as it was, so an
        // earlier value does not survive the update.
        if (item.getHomeLocation() != null) {
            appPreferences.setYourTown(item.getHomeLocation().getShortName());
        } else {
            appPreferences.setYourTown(null);
        }
        appPreferences.setProfileImage(item.getProfileImage());
        // The status text comes from getCitate on the item.
        appPreferences.setStatus(item.getCitate());
    }

    /**
     * Fetches a list of CountItineraryItem and sends it under GET_COUNT_FRIENDS_ITINERARY with
     * reply 124. A success always sends a token message first: 107 when AuthTokenParser finds a
     * token and 1001 when it does not. A caller therefore sees 107 or 1001 before 124.
     */
    private void fetchFriendsItinerary(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenAlt(this, token, url);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                    AppPreferences.getInstance(this).setLoggedIn(true);
                    sendReply(messenger, 107, null);
                } else {
                    sendReply(messenger, 1001, null);
                }
                // The anonymous TypeToken subclass keeps the generic element type, which erasure
                // would otherwise lose. Gson needs it to build CountItineraryItem objects instead
                // of generic maps.
                Type countItineraryListType = new TypeToken<ArrayList<CountItineraryItem>>() {
                }.getType();

                // With a null buffer nothing more is sent after the token message.
                if (response.getBuffer() != null) {
                    bundle.putParcelableArrayList("GET_COUNT_FRIENDS_ITINERARY",
                            new Gson().fromJson(response.getBuffer().toString(), countItineraryListType));
                    sendReply(messenger, 124, bundle);
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }
        }
    }

    /**
     * Fetches the user's rooms as a RoomCollection and sends them under GET_LIST_ROOM with reply
     * 125, but only when a buffer is present. A refreshed token also sets the logged-in flag.
     */
    private void fetchRoomList(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenAlt(this, token, url);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                    AppPreferences.getInstance(this).setLoggedIn(true);
                }
                if (response.getBuffer() != null) {
                    bundle.putParcelable("GET_LIST_ROOM",
                            new Gson().fromJson(response.getBuffer().toString(), RoomCollection.class));
                    sendReply(messenger, 125, bundle);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                // Unlike the shared mapping, code 1 sends nothing here; every other unlisted code
                // still replies 299.
                sendReply(messenger, 202, null);
            } else if (responseCode != 1) {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Fetches hotels with fetchByTokenB. The body is parsed as CollectionSearchCity, the same type
     * the city search uses, and sent under GET_LIST_HOTEL with reply 149.
     */
    private void fetchHotelList(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenB(this, token, url);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                    AppPreferences.getInstance(this).setLoggedIn(true);
                }
                if (response.getBuffer() != null) {
                    // The bundle is sent only when a buffer exists; a streaming response with no
                    // buffer ends the request with no reply.
                    bundle.putParcelable("GET_LIST_HOTEL",
                            new Gson().fromJson(response.getBuffer().toString(), CollectionSearchCity.class));
                    sendReply(messenger, 149, bundle);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Fetches one room and sends it as a Room under ROOM_INFO with reply 142. Unlike its
     * neighbours, it does not look for a refreshed token in the response.
     */
    private void fetchRoomInfo(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenAlt(this, token, url);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            // A streaming response with no buffer sends no reply.
            if (response.getBuffer() != null) {
                bundle.putParcelable("ROOM_INFO",
                        new Gson().fromJson(response.getBuffer().toString(), Room.class));
                sendReply(messenger, 142, bundle);
            }

        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Calls RestCalls.deleteByToken on the url, whatever the method name suggests. The response
     * body is not read: success sends reply 148 with an empty bundle once any new token is stored.
     */
    private void fetchRoomState(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.deleteByToken(this, token, url);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                    AppPreferences.getInstance(this).setLoggedIn(true);
                }
                sendReply(messenger, 148, bundle);

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    private void logout(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        // deleteByTokenB takes the url before the token, unlike deleteByToken in fetchRoomState.
        HttpResponseHolder response = RestCalls.deleteByTokenB(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                // Only the token is cleared. The user id, notification flag and logged-in flag
                // keep their values, unlike logoutUser, which resets the id and the notification
                // flag.
                AppPreferences.getInstance(this).setUserToken(null);
                sendReply(messenger, 108, null);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Reads a JSON body without a token, finds the picture URL in it, downloads that picture, and
     * writes it as a JPEG into the app's private files directory. The success path sends no reply
     * message; only the error mapping replies. Any failure inside the try, including a download
     * that returns null, is printed and the request ends silently.
     */
    private void downloadProfileImage(String url, Messenger messenger) {
        HttpResponseHolder response = RestCalls.fetchWithoutBundle(this, url);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                JSONObject returned = new JSONObject(response.getBuffer().toString());
                // The JSON key is whatever the string resource R.string.image holds, so renaming
                // that resource changes which field is read.
                String pictureURL = returned.getString(getString(R.string.image));

                // downloadBitmap returns null on any failure. compress below then throws, and the
                // outer catch handles it.
                Bitmap pictureBitmap = downloadBitmap(pictureURL);

                String path = this.getFilesDir().toString();
                FileOutputStream fOut;

                // The fixed file name means each download replaces the previous picture instead of
                // adding a new file.
                File file = new File(path, "Loom.jpg");
                fOut = new FileOutputStream(file);

                try {
                    // Quality 100 keeps the most detail the JPEG encoder allows, at the cost of
                    // the largest file.
                    pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                } finally {
                    // close runs in finally, so the stream is released even when compress or flush
                    // throws.
                    fOut.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Fetches friends with fetchByTokenG and inserts one row per friend into
     * LoomProvider.usersUri, then sends the collection under COLLECTION_FRIENDS with reply 109. No
     * rows are deleted first. The broad catch covers insert failures too, so any exception ends
     * the request without a reply.
     */
    private void syncFriendsTalk(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenG(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                FriendCollection collection = new Gson().fromJson(response.getBuffer().
                        toString(), FriendCollection.class);
                if (collection != null && collection.getResults() != null) {

                    for (FriendItem item : collection.getResults()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("TL_USER_ID", item.getId());
                        // TL_USER_NAME gets the username here, whereas saveFriend stores "first
                        // last" in the same column name of a different table.
                        contentValues.put("TL_USER_NAME", item.getUsername());
                        contentValues.put("TL_USER_URL", item.getUrl());
                        contentValues.put("TL_USER_EMAIL", item.getEmail());
                        contentValues.put("TL_FIRST_NAME", item.getFirstName());
                        contentValues.put("TL_LAST_NAME", item.getLastName());
                        contentValues.put("TL_PROFILE_IMAGE", item.getProfileImage());
                        this.getContentResolver().insert(LoomProvider.usersUri, contentValues);
                    }
                }
                bundle.putParcelable("COLLECTION_FRIENDS",
                        collection);
                // Reply 109 and the key COLLECTION_FRIENDS are also used by
                // syncFriendsFromCollection, so a receiver cannot tell the two requests apart by
                // the message alone.
                sendReply(messenger, 109, bundle);


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Fetches friends with fetchByTokenH and stores each one through saveFriend into
     * LoomProvider.createTableUri, a different target from syncFriendsTalk's usersUri. It then
     * sends the same 109 reply under COLLECTION_FRIENDS.
     */
    private void syncFriendsFromCollection(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenH(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                FriendCollection collection = new Gson().fromJson(response.getBuffer().
                        toString(), FriendCollection.class);
                if (collection != null && collection.getResults() != null) {

                    for (FriendItem item : collection.getResults()) {
                        // Rows are inserted one by one. An exception on one friend stops the loop,
                        // keeps the rows already inserted, and skips the reply.
                        this.saveFriend(item);
                    }
                }
                bundle.putParcelable("COLLECTION_FRIENDS",
                        collection);
                sendReply(messenger, 109, bundle);


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Uses the same RestCalls.fetchByTokenH call as syncFriendsFromCollection but parses the body
     * as a MapCollection. It sends that under MAP_COLLECTION with reply 122 and stores nothing.
     */
    private void fetchMapCollection(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenH(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                MapCollection collection = new Gson().fromJson(response.getBuffer().
                        toString(), MapCollection.class);

                bundle.putParcelable("MAP_COLLECTION",
                        collection);
                sendReply(messenger, 122, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Fetches match info with fetchByTokenI, stores each itinerary in its results through
     * saveItineraryWithLive, then sends the MatchInfoItem under MATCH_INFO with reply 114.
     */
    private void fetchMatchInfo(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenI(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                MatchInfoItem item = new Gson().fromJson(response.getBuffer().
                        toString(), MatchInfoItem.class);

                if (item != null && item.getResults() != null) {
                    for (ItineraryItem itineraryItem : item.getResults()) {
                        // saveItineraryWithLive labels each row with the signed-in user's name and
                        // email from AppPreferences, not with a user from the item.
                        this.saveItineraryWithLive(itineraryItem);
                    }
                }

                bundle.putParcelable("MATCH_INFO",
                        item);
                sendReply(messenger, 114, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Fetches matched users with fetchByTokenJ, stores each through saveFriend, and sends the
     * MatchUserCollection under MATCH_USER with reply 115. fetchMissesUsers and fetchLiveHereUsers
     * differ from it only in the RestCalls method, the key and the reply code.
     */
    private void fetchMatchUsers(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenJ(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                MatchUserCollection collection = new Gson().fromJson(response.getBuffer().
                        toString(), MatchUserCollection.class);

                if (collection != null && collection.getResults() != null) {

                    for (FriendItem item : collection.getResults()) {
                        this.saveFriend(item);
                    }
                }
                bundle.putParcelable("MATCH_USER",
                        collection);
                sendReply(messenger, 115, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Same flow as fetchMatchUsers using fetchByTokenK, sending MISSES_USER with reply 116.
     */
    private void fetchMissesUsers(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenK(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                MatchUserCollection collection = new Gson().fromJson(response.getBuffer().
                        toString(), MatchUserCollection.class);

                if (collection != null && collection.getResults() != null) {

                    for (FriendItem item : collection.getResults()) {
                        this.saveFriend(item);
                    }
                }
                bundle.putParcelable("MISSES_USER",
                        collection);
                sendReply(messenger, 116, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Same flow as fetchMatchUsers using fetchByTokenL, sending LIVE_HERE with reply 117.
     */
    private void fetchLiveHereUsers(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenL(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                MatchUserCollection collection = new Gson().fromJson(response.getBuffer().
                        toString(), MatchUserCollection.class);

                if (collection != null && collection.getResults() != null) {

                    for (FriendItem item : collection.getResults()) {
                        this.saveFriend(item);
                    }
                }
                bundle.putParcelable("LIVE_HERE",
                        collection);
                sendReply(messenger, 117, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Uses fetchByTokenL like fetchLiveHereUsers but parses an ItineraryCollection. It sends that
     * under NEXT_ITINERARY_FRIENDS with reply 118 and stores nothing locally.
     */
    private void fetchNextItinerary(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenL(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                ItineraryCollection itineraryCollection = new Gson().fromJson(response.getBuffer().
                        toString(), ItineraryCollection.class);

                bundle.putParcelable("NEXT_ITINERARY_FRIENDS",
                        itineraryCollection);
                sendReply(messenger, 118, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Fetches the user's own itineraries with fetchByTokenM and sends the ItineraryCollection
     * under YOUR_ITINERARY with reply 110, without storing them.
     */
    private void fetchYourItinerary(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenM(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                ItineraryCollection itineraryCollection = new Gson().fromJson(response.getBuffer().
                        toString(), ItineraryCollection.class);

                bundle.putParcelable("YOUR_ITINERARY",
                        itineraryCollection);
                sendReply(messenger, 110, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Sends jsonData as the search body through fetchEntityC and returns the parsed
     * CollectionSearchCity under CITY_SEARCH with reply 111.
     */
    private void fetchCitySearch(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchEntityC(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                CollectionSearchCity collection = new Gson().fromJson(response.getBuffer().
                        toString(), CollectionSearchCity.class);

                bundle.putParcelable("CITY_SEARCH",
                        collection);
                sendReply(messenger, 111, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Fetches with fetchByTokenN and sends the ItineraryCollection under ITINERARY_MONTH with
     * reply 113.
     */
    private void fetchItineraryMonth(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenN(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                ItineraryCollection itineraryCollection = new Gson().fromJson(response.getBuffer().
                        toString(), ItineraryCollection.class);

                bundle.putParcelable("ITINERARY_MONTH",
                        itineraryCollection);
                sendReply(messenger, 113, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Posts a new itinerary. On success it stores the returned ItineraryItem through saveItinerary
     * and sends it under CREATE_ITINERARY with reply 112. A 400 is handled before the shared
     * mapping and sends the server's first non-field error message.
     */
    private void createItinerary(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.postEntityWithToken(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                ItineraryItem item = new Gson().fromJson(response.getBuffer().
                        toString(), ItineraryItem.class);

                // A null item, for example from an empty body, skips the save but is still sent in
                // the 112 reply.
                if (item != null) {
                    this.saveItinerary(item);
                }

                bundle.putParcelable("CREATE_ITINERARY",
                        item);
                sendReply(messenger, 112, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // For 400 the server's message is sent as plain text instead of the raw body. For
            // example, {"non_field_errors":["Dates overlap","x"]} sends "Dates overlap" under
            // CREATE_ITINERARY with reply 1003.
            if (response.getResponseCode() == 400) {
                // A 400 with an empty or missing body sends no reply at all.
                if (response.getBuffer() != null && response.getBuffer().toString().length() > 0) {
                    try {
                        JSONObject returnedObject = new JSONObject(response.getBuffer().toString());
                        // getJSONArray throws JSONException when the key is missing or is not an
                        // array, and value.get(0) throws on an empty array. In each case the
                        // exception is printed and no reply is sent.
                        JSONArray value = returnedObject.getJSONArray("non_field_errors");
                        bundle.putString("CREATE_ITINERARY", value.get(0).toString());
                        sendReply(messenger, 1003, bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                responseCode = response.getResponseCode();
                if (responseCode == 3) {
                    sendReply(messenger, 201, null);
                } else if (responseCode == 401) {
                    sendReply(messenger, 204, null);
                } else if (responseCode == 0) {
                    sendReply(messenger, 201, null);
                } else if (responseCode == 400) {
                    bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                    sendReply(messenger, 203, bundle);
                } else if (responseCode == 404) {
                    sendReply(messenger, 202, null);
                } else {
                    sendReply(messenger, 299, null);
                }
            }


        }
    }

    /**
     * Posts a code with postEntityWithTokenAlt. The success body is a JSON array of itineraries:
     * each one is stored through saveItinerary, and the list is sent under APPLY_CODE with reply
     * 156. For a 400 it tries two error formats in turn before falling back to a plain 203.
     */
    private void applyCode(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.postEntityWithTokenAlt(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                // A List type is enough because Gson builds an ArrayList for List targets. That is
                // what lets the cast to ArrayList below succeed.
                Type listType = new TypeToken<List<ItineraryItem>>() {
                }.getType();
                List<ItineraryItem> listApplyCodeItinerary = new Gson().
                        fromJson(response.getBuffer().toString(), listType);

                // A null list, as Gson returns for an empty body, skips the saves but is still
                // sent in reply 156.
                if (listApplyCodeItinerary != null) {
                    for (ItineraryItem applyItineraty : listApplyCodeItinerary) {
                        this.saveItinerary(applyItineraty);
                    }
                }

                bundle.putParcelableArrayList("APPLY_CODE",
                        (ArrayList<? extends Parcelable>) listApplyCodeItinerary);
                sendReply(messenger, 156, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Order of checks for a non-empty 400 body: first a detail string, then the first
            // entry of non_field_errors, then 203 with no data. For example, {"detail":"Code
            // used"} sends "Code used" under APPLY_CODE with 1006, and {"non_field_errors":["Bad
            // code"]} sends "Bad code" under CREATE_ITINERARY with 1003.
            if (response.getResponseCode() == 400) {
                if (response.getBuffer() != null && response.getBuffer().toString().length() > 0) {
                    try {
                        JSONObject returnedObject = new JSONObject(response.getBuffer().toString());
                        // getString throws JSONException when detail is missing, which moves to
                        // the non_field_errors attempt in the catch.
                        String valueFromItinerary = returnedObject.getString("detail");
                        bundle.putString("APPLY_CODE", valueFromItinerary);
                        sendReply(messenger, 1006, bundle);
                    } catch (JSONException e) {
                        try {
                            JSONObject returnedObject = new JSONObject(response.getBuffer().toString());
                            JSONArray value = returnedObject.getJSONArray("non_field_errors");
                            bundle.putString("CREATE_ITINERARY", value.get(0).toString());
                            sendReply(messenger, 1003, bundle);
                        } catch (JSONException e1) {
                            // Reached when the body is not JSON or has neither error format; the
                            // caller gets 203 without the body text.
                            sendReply(messenger, 203, null);
                        }
                    }

                }
            } else {
                responseCode = response.getResponseCode();
                if (responseCode == 3) {
                    sendReply(messenger, 201, null);
                } else if (responseCode == 401) {
                    sendReply(messenger, 204, null);
                } else if (responseCode == 0) {
                    sendReply(messenger, 201, null);
                } else if (responseCode == 400) {
                    bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                    sendReply(messenger, 203, bundle);
                } else if (responseCode == 404) {
                    sendReply(messenger, 202, null);
                } else {
                    sendReply(messenger, 299, null);
                }
            }


        }
    }

    /**
     * Sends jsonData with RestCalls.patchEntity and returns the SharingPictureModel under
     * PICTURE_SHARE with reply 157.
     */
    private void sharePicture(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.patchEntity(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                SharingPictureModel collection = new Gson().fromJson(response.getBuffer().
                        toString(), SharingPictureModel.class);

                bundle.putParcelable("PICTURE_SHARE",
                        collection);
                sendReply(messenger, 157, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any 400 replies 203 with no bundle, so the caller gets no server text here, unlike
            // the shared mapping.
            if (response.getResponseCode() == 400) {
                sendReply(messenger, 203, null);
            } else {
                responseCode = response.getResponseCode();
                if (responseCode == 3) {
                    sendReply(messenger, 201, null);
                } else if (responseCode == 401) {
                    sendReply(messenger, 204, null);
                } else if (responseCode == 0) {
                    sendReply(messenger, 201, null);
                } else if (responseCode == 400) {
                    bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                    sendReply(messenger, 203, bundle);
                } else if (responseCode == 404) {
                    sendReply(messenger, 202, null);
                } else {
                    sendReply(messenger, 299, null);
                }
            }


        }
    }

    /**
     * Uses the same patchEntity call as sharePicture. The response is read as a list of FriendItem
     * and sent under SET_SUBSCRIBER_ROOM with reply 143.
     */
    private void fetchSubscriberRoom(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.patchEntity(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                Type friendListType = new TypeToken<ArrayList<FriendItem>>() {
                }.getType();

                // The ArrayList type token makes Gson build an ArrayList, which
                // putParcelableArrayList requires.
                bundle.putParcelableArrayList("SET_SUBSCRIBER_ROOM",
                        new Gson().fromJson(response.getBuffer().toString(), friendListType));
                sendReply(messenger, 143, bundle);


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Patches room fields with patchEntityAlt and sends the updated Room under UPDATE_ROOM_INFO
     * with reply 144. updateRoomImage uses the same key and code, so receivers handle both the
     * same way.
     */
    private void updateRoomInfo(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.patchEntityAlt(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                bundle.putParcelable("UPDATE_ROOM_INFO",
                        new Gson().fromJson(response.getBuffer().toString(), Room.class));
                sendReply(messenger, 144, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Posts with postEntityWithTokenB and ignores the response body. The reply is 147 with a
     * bundle that holds LEAVE_ROOM_CHAT mapped to null.
     */
    private void leaveRoomChat(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.postEntityWithTokenB(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                // The key is present but its value is null, so receivers should only check the
                // reply code.
                bundle.putParcelable("LEAVE_ROOM_CHAT",
                        null);
                sendReply(messenger, 147, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Sends a new room picture. The image is shrunk if large, encoded as a base64 data URI,
     * wrapped as {"image": ...} and patched with patchEntityAlt. Success returns the Room under
     * UPDATE_ROOM_INFO with reply 144. An encoding failure replies 203 before any network call.
     */
    private void updateRoomImage(String url, Uri uriPath, Messenger messenger) {
        JSONObject jsonObject = new JSONObject();
        // uriPath must be non-null and is read as a file path by resizeImage, so a content Uri is
        // passed on unchanged.
        Uri resizeUri = this.resizeImage(this, uriPath);
        try {
            String encodedImageAsBase64 = this.encodeImageBase64(resizeUri);
            // encodeImageBase64 returns null when the image cannot be read, so that case replies
            // 203 and stops before any request is made.
            if (encodedImageAsBase64 == null) {
                sendReply(messenger, 203, null);
                return;
            }
            // JSONObject escapes the value, so the encoded text goes into the body as a valid JSON
            // string.
            jsonObject.put("image", encodedImageAsBase64);
        } catch (Exception e) {
            e.printStackTrace();
            // Other exceptions are printed and end the request with no reply.
            return;
        }

        String token = AppPreferences.getInstance(this).getUserToken();
        // The body is built with JSONObject here, whereas createChatRoom and
        // updateUserInfoWithImage join strings.
        HttpResponseHolder response = RestCalls.patchEntityAlt(this, url, token, jsonObject.toString());
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                bundle.putParcelable("UPDATE_ROOM_INFO",
                        new Gson().fromJson(response.getBuffer().toString(), Room.class));
                sendReply(messenger, 144, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Creates a room from a caller's partial JSON plus an encoded picture. jsonDataText must end
     * right where the next field starts. For example, {"name":"Trip", becomes
     * {"name":"Trip","image":"data:image/png;base64,..."}. Success sends the Room under
     * CREATE_CHAT_ROOM with reply 140, the same as createChatRoomWithId.
     */
    private void createChatRoom(String url, Uri uriPath, String jsonDataText, Messenger messenger) {
        Uri resizeUri = this.resizeImage(this, uriPath);
        String encodedImageAsBase64 = "";
        try {
            encodedImageAsBase64 = this.encodeImageBase64(resizeUri);
            // A null encoding means the image could not be read; the caller gets 203 and nothing
            // is posted.
            if (encodedImageAsBase64 == null) {
                sendReply(messenger, 203, null);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // jsonDataText is an unclosed JSON object; the image field closes it
        String jsonObjectAsString = jsonDataText + "\"image\":\"" + encodedImageAsBase64 + "\"}";
        String token = AppPreferences.getInstance(this).getUserToken();
        // The joined string is posted as is, with no check that it forms valid JSON.
        HttpResponseHolder response = RestCalls.postEntityWithToken(this, url, token, jsonObjectAsString);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                bundle.putParcelable("CREATE_CHAT_ROOM",
                        new Gson().fromJson(response.getBuffer().toString(), Room.class));
                sendReply(messenger, 140, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Fetches one chat message with fetchByTokenC, which takes the token before the url. It is
     * sent as a ChatMessage with reply 151.
     */
    private void fetchIndividualChat(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenC(this, token, url);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                // The key is spelled IDIVIDUAL_CHAT, and receivers must use exactly that string.
                bundle.putParcelable("IDIVIDUAL_CHAT",
                        new Gson().fromJson(response.getBuffer().toString(), ChatMessage.class));
                sendReply(messenger, 151, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Fetches with fetchByTokenD and sends the CodeModel under CODE_INFO with reply 155.
     */
    private void fetchCodeInfo(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenD(this, token, url);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                bundle.putParcelable("CODE_INFO",
                        new Gson().fromJson(response.getBuffer().toString(), CodeModel.class));
                sendReply(messenger, 155, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Fetches with fetchByTokenE and sends the TabIndicator under TAB_INDICATOR with reply 154.
     */
    private void fetchTabIndicator(String url, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchByTokenE(this, token, url);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                bundle.putParcelable("TAB_INDICATOR",
                        new Gson().fromJson(response.getBuffer().toString(), TabIndicator.class));
                sendReply(messenger, 154, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Patches the user's profile with a new picture added to the caller's unclosed JSON text. On
     * success the returned LoginItem is copied into AppPreferences and sent under UPDATE_USER_INFO
     * with reply 150. Unlike fetchUserInfo, there is no user-id check before saving.
     */
    private void updateUserInfoWithImage(String url, Uri uriPath, String jsonDataText, Messenger messenger) {
        Uri resizeUri = this.resizeImage(this, uriPath);
        String encodedImageAsBase64;
        try {
            encodedImageAsBase64 = this.encodeImageBase64(resizeUri);
            if (encodedImageAsBase64 == null) {
                sendReply(messenger, 203, null);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A comma is added only when the text is longer than 3 characters. For example, "{" gives
        // {"profile_image":"..."}, while {"first_name":"Al" gets a comma first and gives
        // {"first_name":"Al","profile_image":"..."}. Callers therefore pass their fields without a
        // trailing comma.
        String jsonObjectAsString = jsonDataText +
                (jsonDataText.length() > 3 ? "," : "") +
                "\"profile_image\":\"" + encodedImageAsBase64 + "\"}";
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.patchEntityAlt(this, url, token, jsonObjectAsString);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }
                // Parsing the response again keeps AppPreferences in step with what the server
                // stored, not with what was sent.
                LoginItem loginItem = new Gson().fromJson(response.getBuffer().
                        toString(), LoginItem.class);
                if (loginItem != null) {
                    this.saveLoginUser(loginItem);
                }

                bundle.putParcelable("UPDATE_USER_INFO",
                        loginItem);
                sendReply(messenger, 150, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }

    }

    /**
     * Same flow as updateUserInfoWithImage without a picture; jsonData is sent as a complete body.
     */
    private void updateUserInfo(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.patchEntityAlt(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }
                LoginItem loginItem = new Gson().fromJson(response.getBuffer().
                        toString(), LoginItem.class);
                if (loginItem != null) {
                    this.saveLoginUser(loginItem);
                }

                bundle.putParcelable("UPDATE_USER_INFO",
                        loginItem);
                sendReply(messenger, 150, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Sends jsonData with RestCalls.putEntity and returns the MuteItem under UPDATE_ROOM_MUTE with
     * reply 152.
     */
    private void updateRoomMute(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.putEntity(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                MuteItem muteItem = new Gson().fromJson(response.getBuffer().
                        toString(), MuteItem.class);

                bundle.putParcelable("UPDATE_ROOM_MUTE",
                        muteItem);
                sendReply(messenger, 152, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Sends with putEntityAlt and ignores the body. The reply is 145 with PIN_MESSAGE mapped to
     * null, so only the code carries meaning.
     */
    private void pinMessage(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.putEntityAlt(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                // The key exists with a null value; receivers should not expect a parcelable here.
                bundle.putParcelable("PIN_MESSAGE",
                        null);
                sendReply(messenger, 145, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }


    // Reads the image and returns it as a base64 data URI, or null on failure
    private String encodeImageBase64(Uri photoUri) {
        InputStream inputStream = null;
        String endocdeImage = null;
        try {
            inputStream = this.getContentResolver().openInputStream(photoUri);
            // Reads the stream in 8 KB chunks and encodes as it goes. The whole encoded string
            // still collects in memory in output.
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // NO_WRAP leaves out line breaks, so the encoded text can sit inside one JSON string
            // without escaping.
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.NO_WRAP);

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }
            // close writes the final base64 block and padding. It must run before
            // output.toString(), or the last bytes would be missing.
            output64.close();
            // The data-URI prefix is fixed text, and the bytes after it are the file's bytes as
            // read.
            endocdeImage = "data:image/png;base64," + output.toString();
        } catch (IOException e) {
        } catch (Exception ee) {
        } finally {
            // If openInputStream threw, inputStream is null and close throws, so the result stays
            // null. A close failure after a good read also sets the result to null, and the
            // callers then reply 203.
            try {
                inputStream.close();
            } catch (Exception e) {
                endocdeImage = null;
            }
        }
        return endocdeImage;
    }

    // Downscales larger files into a JPEG on external storage and returns its uri
    private Uri resizeImage(Context ctx, Uri uri) {
        // uri.getPath() is treated as a file path. For a Uri that does not name a real file,
        // File.length() returns 0, so the Uri is returned unchanged.
        File fileTest = new File(uri.getPath());
        double lengthFile = fileTest.length();
        // Files of 1500 bytes or less are sent as they are. For example, a 1,200-byte file returns
        // the same Uri, while a 2 MB photo is decoded at reduced size and saved again.
        if (lengthFile > 1500) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri.getPath(), options);
            options.inJustDecodeBounds = false;
            // The decoder rounds inSampleSize down to a power of two, so 5 acts as 4. A 4000x3000
            // image then decodes to about 1000x750.
            options.inSampleSize = 5;

            options.inPurgeable = true;
            Bitmap bitMapNew = BitmapFactory.decodeFile(uri.getPath(), options);
            // This relative path is joined to the external storage root by saveBitmap, which
            // creates the directories if needed.
            String fileName = "Android/data/" + ctx.getPackageName()
                    + "/Util/fratchy_images/";
            // The name has one-second resolution, so two resizes in the same second write to the
            // same file.
            String dateTaken = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            String fileSaved = (saveBitmap(bitMapNew, fileName, dateTaken,
                    ".jpeg", 90));
            // saveBitmap returns null when the bitmap failed to decode; the original Uri is then
            // used instead.
            if (fileSaved == null) {
                return uri;
            }
            // saveBitmap returns a bare absolute path. Adding the file scheme makes Uri.parse
            // produce a Uri that the content resolver can open in encodeImageBase64.
            if (!fileSaved.contains("file://")) {
                fileSaved = "file://" + fileSaved;
            }
            Uri thisUri = Uri.parse(fileSaved);
            return thisUri;
        } else {
            return uri;
        }
    }


    /**
     * Writes a bitmap as a JPEG file under the external storage root and returns its absolute
     * path. The format argument only sets the file extension; the data is always JPEG.
     */
    public static String saveBitmap(Bitmap bm, String path, String fileName,
                                    String format, int quality) {
        String outPath = null;
        // A null bitmap writes nothing and returns null, which resizeImage uses to fall back to
        // the original Uri.
        if (bm != null) {
            File dir = new File(Environment.getExternalStorageDirectory(), path);
            // The result of mkdirs is not checked; a directory that cannot be made shows up as an
            // exception when the stream opens.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File option = new File(dir, fileName + format);
            // The path is set before the write, so it is returned even when the write throws. A
            // non-null result does not prove the file exists.
            outPath = option.getAbsolutePath();

            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(option);
                try {
                    // quality runs from 0 to 100; resizeImage passes 90.
                    bm.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
                    fOut.flush();
                } finally {
                    fOut.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outPath;
    }

    /**
     * Posts a complete JSON body and returns the Room under CREATE_CHAT_ROOM with reply 140, the
     * same reply as createChatRoom, which adds an image.
     */
    private void createChatRoomWithId(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.postEntityWithToken(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                bundle.putParcelable("CREATE_CHAT_ROOM",
                        new Gson().fromJson(response.getBuffer().toString(), Room.class));
                sendReply(messenger, 140, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Posts jsonData with postEntityWithToken, despite the fetch name. The response is read as a
     * list of FriendItem and sent under LIST_FRIENDS with reply 141.
     */
    private void fetchFriendsList(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.postEntityWithToken(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                Type friendListType = new TypeToken<ArrayList<FriendItem>>() {
                }.getType();

                bundle.putParcelableArrayList("LIST_FRIENDS",
                        new Gson().fromJson(response.getBuffer().toString(), friendListType));
                sendReply(messenger, 141, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Posts a message with postEntityWithTokenC and sends the server's copy back as a ChatMessage
     * under SEND_MESSAGE_CHAT with reply 138.
     */
    private void sendChatMessage(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.postEntityWithTokenC(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                bundle.putParcelable("SEND_MESSAGE_CHAT",
                        new Gson().fromJson(response.getBuffer().toString(), ChatMessage.class));
                sendReply(messenger, 138, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Sends the itinerary with putEntity, stores the returned item through saveItinerary, and
     * replies 119. Its errors are mapped more narrowly than in createItinerary: 401 replies 204, a
     * 400 with text sends the first non_field_errors entry with 1003, and every other code replies
     * 203.
     */
    private void createItineraryAndStore(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.putEntity(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }
                ItineraryItem itineraryItem = new Gson().fromJson(response.getBuffer().
                        toString(), ItineraryItem.class);
                if (itineraryItem != null) {
                    this.saveItinerary(itineraryItem);
                }

                // The key CREATE_ITINERARY matches createItinerary, so only the reply code, 119
                // here and 112 there, shows which request finished.
                bundle.putParcelable("CREATE_ITINERARY",
                        itineraryItem);
                sendReply(messenger, 119, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Codes 3, 0 and 404 have no branches here and end in 203.
            if (response.getResponseCode() == 401) {
                sendReply(messenger, 204, null);
            } else if (response.getResponseCode() == 400) {
                if (response.getBuffer() != null && response.getBuffer().toString().length() > 0) {
                    try {
                        JSONObject returnedObject = new JSONObject(response.getBuffer().toString());
                        JSONArray value = returnedObject.getJSONArray("non_field_errors");
                        bundle.putString("CREATE_ITINERARY", value.get(0).toString());
                        sendReply(messenger, 1003, bundle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                sendReply(messenger, 203, null);
            }

        }
    }

    /**
     * Calls deleteByTokenC on the url. Success stores any new token and replies 120 without data.
     */
    private void joinChatRoom(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        // Only url and token go to RestCalls here.
        HttpResponseHolder response = RestCalls.deleteByTokenC(this, url, token);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {


            try {
                String tokenNew = AuthTokenParser.parse(getBaseContext(), response).getToken();
                if (tokenNew != null) {
                    AppPreferences.getInstance(this).setUserToken(tokenNew);
                }

                sendReply(messenger, 120, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 0) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Downloads and decodes an image from a URL on the calling thread with a plain GET through
     * HttpURLConnection. It returns null on any exception and also when BitmapFactory cannot
     * decode the stream.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream reads until the end of the stream, so the whole image is in memory
            // before the stream is closed.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Fetches one Item with fetchEntity, sending token and jsonData, and returns it under
     * VALUE_ITEM with reply 101.
     */
    private void fetchItem(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchEntity(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                bundle.putParcelable("VALUE_ITEM", new Gson().fromJson(response.getBuffer().
                        toString(), Item.class));
                sendReply(messenger, 101, bundle);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 0 || responseCode == 1) {
                // no reply for these codes
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Fetches all items, saves them through ItemFriendStore, then sends what the store holds under
     * VALUE_ALL_ITEMS with reply 100. On failure it still sends 100 with the stored items first,
     * so the caller can show cached data, and then sends the mapped error code.
     */
    private void fetchAllItems(String url, String jsonData, Messenger messenger) {
        String token = AppPreferences.getInstance(this).getUserToken();
        HttpResponseHolder response = RestCalls.fetchEntityAlt(this, url, token, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                Type listType = new TypeToken<ArrayList<Item>>() {
                }.getType();
                List<Item> listItems = new Gson().
                        fromJson(response.getBuffer().toString(), listType);

                // The ArrayList type token makes Gson return an ArrayList, so this cast holds.
                ItemFriendStore.saveItems(this, (ArrayList<Item>) listItems);

                // The list is read back from the store, not taken from the parsed response, so the
                // reply matches what is stored.
                bundle.putParcelableArrayList("VALUE_ALL_ITEMS", ItemFriendStore.
                        getItems(this));
                sendReply(messenger, 100, bundle);

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            // Sent before the error mapping, so every failure gives at least two messages except
            // codes 0 and 1, which add none.
            bundle.putParcelableArrayList("VALUE_ALL_ITEMS", ItemFriendStore.getItems
                    (this));
            sendReply(messenger, 100, bundle);

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 0 || responseCode == 1) {
                // no reply for these codes
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 400) {
                // The same bundle is reused, so the 203 message carries the cached item list and
                // the VALUE_BAD_REQUEST text together.
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Posts registration data with no token and reads the TokenResponse from the body. It stores
     * the token, sets the stored user id to 1 and turns notifications on, then replies 102.
     */
    private void registerUser(String url, String jsonData, Messenger messenger) {
        // The token argument is null because the user has none yet.
        HttpResponseHolder response = RestCalls.postEntityWithTokenD(this, url, null, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                TokenResponse tokenResponse = new Gson()
                        .fromJson(response.getBuffer().toString(), TokenResponse.class);
                AppPreferences.getInstance(this).setUserToken(tokenResponse.getToken());
                // The user id is set to the literal 1 here, not taken from the response.
                AppPreferences.getInstance(this).setUserId(1);
                AppPreferences.getInstance(this).setNotificationsStatus(true);
                sendReply(messenger, 102, null);
                Log.i(LOG_TAG, String.valueOf(tokenResponse.getMessage()));
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 0 || responseCode == 1) {
                // no reply for these codes
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Same flow as registerUser using postEntityWithTokenE, with reply 103.
     */
    private void signUp(String url, String jsonData, Messenger messenger) {
        HttpResponseHolder response = RestCalls.postEntityWithTokenE(this, url, null, jsonData);
        Bundle bundle = new Bundle();
        int responseCode;
        if (response.isStreaming()) {

            try {
                TokenResponse tokenResponse = new Gson()
                        .fromJson(response.getBuffer().toString(), TokenResponse.class);
                AppPreferences.getInstance(this).setUserToken(tokenResponse.getToken());
                AppPreferences.getInstance(this).setUserId(1);
                AppPreferences.getInstance(this).setNotificationsStatus(true);
                sendReply(messenger, 103, null);
                Log.i(LOG_TAG, String.valueOf(tokenResponse.getMessage()));
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 0 || responseCode == 1) {
                // no reply for these codes
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Logs out locally whatever the server answers. The current token is read into the request
     * before the clear below, and the local state is reset and reply 104 sent before the response
     * is examined.
     */
    private void logoutUser(String url, String jsonData, Messenger messenger) {
        HttpResponseHolder response = RestCalls.postEntityWithTokenF(this, url,
                AppPreferences.getInstance(this).getUserToken(), jsonData);
        Bundle bundle = new Bundle();
        int responseCode;

        // Clearing here, after the call returns, means a failed network call still leaves the
        // device signed out.
        AppPreferences.getInstance(this).setUserToken(null);
        AppPreferences.getInstance(this).setUserId(0);
        AppPreferences.getInstance(this).setNotificationsStatus(false);
        // 104 is always the first message, and on failure the mapped error code follows it.
        sendReply(messenger, 104, null);

        // A streaming response is only logged; no further reply is sent on that path.
        if (response.isStreaming()) {

            try {
                TokenResponse tokenResponse = new Gson()
                        .fromJson(response.getBuffer().toString(), TokenResponse.class);
                Log.i(LOG_TAG, tokenResponse.getStatus() + "/" + tokenResponse.getMessage());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());

            responseCode = response.getResponseCode();
            if (responseCode == 3) {
                sendReply(messenger, 201, null);
            } else if (responseCode == 0 || responseCode == 1) {
                // no reply for these codes
            } else if (responseCode == 401) {
                sendReply(messenger, 204, null);
            } else if (responseCode == 400) {
                bundle.putString("VALUE_BAD_REQUEST", response.getBuffer().toString());
                sendReply(messenger, 203, bundle);
            } else if (responseCode == 404) {
                sendReply(messenger, 202, null);
            } else {
                sendReply(messenger, 299, null);
            }

        }
    }

    /**
     * Posts jsonData with the current token through postEntityWithTokenD. A streaming response
     * replies 105 and any other response replies 203. registerGcm also calls it to send the device
     * registration, so that request ends in 105 or 203 too.
     */
    private void changePassword(String url, String jsonData, Messenger messenger) {
        HttpResponseHolder response = RestCalls.postEntityWithTokenD(this, url,
                AppPreferences.getInstance(this).getUserToken(), jsonData);
        if (response.isStreaming()) {

            try {
                MessageResponse messageResponse = new Gson()
                        .fromJson(response.getBuffer().toString(), MessageResponse.class);
                // A missing registration id is logged as the word null.
                Log.i(LOG_TAG, String.valueOf(messageResponse.getRegistrationId()));
                sendReply(messenger, 105, null);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, response.getContent() + " " + response.getResponseCode());
            // Every non-streaming result maps to 203, with no separate handling of codes like 401
            // or 404.
            sendReply(messenger, 203, null);
        }
    }

    /**
     * Builds one itinerary row from a server item and inserts it through
     * LoomProvider.itineraryUri. A missing user, location, image set or extra leaves those columns
     * out of the row instead of failing.
     */
    private void saveItinerary(ItineraryItem item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("TL_ITINERARY_ID", item.getId());
        if (item.getUser() != null) {
            // Java joins a null name as the word null. For example, a missing first name with last
            // name Smith stores "null Smith".
            contentValues.put("TL_USER_NAME", item.getUser().getFirstName() + " " +
                    item.getUser().getLastName());
            contentValues.put("TL_USER_EMAIL", item.getUser().getEmail());
            contentValues.put("TL_PROFILE_IMAGE", item.getUser().getProfileImage());
        }
        // TL_URL holds the itinerary id, the same value as TL_ITINERARY_ID.
        contentValues.put("TL_URL", item.getId());
        contentValues.put("TL_START_DATE", item.getStartDate());
        contentValues.put("TL_END_DATE", item.getEndDate());
        // A location adds seven columns, eight with its images if present, in one block.
        if (item.getLocation() != null) {
            contentValues.put("TL_SHOT_NAME", item.getLocation().getShortName());
            contentValues.put("TL_FULL_NAME", item.getLocation().getFullName());
            contentValues.put("TL_LATITUDE", item.getLocation().getLatitude());
            contentValues.put("TL_LONGITUDE", item.getLocation().getLongitude());
            contentValues.put("TL_PARENT_LOCATION", item.getLocation().getParentLocation());
            contentValues.put("TL_CITY", item.getLocation().getCity());
            if (item.getLocation().getImages() != null) {
                contentValues.put("TL_BIG_IMAGE", item.getLocation().getImages().getBigImage());
                contentValues.put("TL_SMALL_IMAGE", item.getLocation().getImages().getSmallImage());
            }
        }
        if (item.getExtra() != null) {
            contentValues.put("TL_LIVE_HERE", item.getExtra().getLiveHere());
            contentValues.put("TL_MISS", item.getExtra().getMiss());
            contentValues.put("TL_MATCH", item.getExtra().getMatch());
        }

        // One insert per item; what happens to a repeated id depends on the provider behind
        // itineraryUri.
        this.getContentResolver().insert(LoomProvider.itineraryUri, contentValues);
    }

    /**
     * Builds an itinerary row labelled with the signed-in user's name and email from
     * AppPreferences. Callers must pass items with a non-null location, because getLocation() is
     * read without a check. It writes no TL_URL or TL_PROFILE_IMAGE columns.
     */
    private void saveItineraryWithLive(ItineraryItem item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("TL_ITINERARY_ID", item.getId());
        // Name and email come from AppPreferences, so rows match whoever is signed in when the
        // response arrives.
        contentValues.put("TL_USER_NAME", (AppPreferences.getInstance(this).getUserName()));
        contentValues.put("TL_USER_EMAIL", (AppPreferences.getInstance(this).getUserEmail()));
        contentValues.put("TL_SHOT_NAME", item.getLocation().getShortName());
        contentValues.put("TL_FULL_NAME", item.getLocation().getFullName());
        contentValues.put("TL_LATITUDE", item.getLocation().getLatitude());
        contentValues.put("TL_LONGITUDE", item.getLocation().getLongitude());
        contentValues.put("TL_PARENT_LOCATION", item.getLocation().getParentLocation());
        contentValues.put("TL_START_DATE", item.getStartDate());
        contentValues.put("TL_END_DATE", item.getEndDate());
        contentValues.put("TL_CITY", item.getLocation().getCity());
        if (item.getLocation().getImages() != null) {
            contentValues.put("TL_BIG_IMAGE", item.getLocation().getImages().getBigImage());
            contentValues.put("TL_SMALL_IMAGE", item.getLocation().getImages().getSmallImage());
        }
        if (item.getExtra() != null) {
            contentValues.put("TL_LIVE_HERE", item.getExtra().getLiveHere());
            contentValues.put("TL_MISS", item.getExtra().getMiss());
            contentValues.put("TL_MATCH", item.getExtra().getMatch());
        }

        this.getContentResolver().insert(LoomProvider.itineraryUri, contentValues);
    }

    /**
     * Writes one friend row into LoomProvider.createTableUri. It is used by
     * syncFriendsFromCollection and the three match-user fetches.
     */
    private void saveFriend(FriendItem item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("TL_USER_ID", item.getId());
        // The full name is joined with a space, so missing first and last names store "null null".
        contentValues.put("TL_USER_NAME", item.getFirstName() + " " + item.getLastName());
        contentValues.put("TL_USER_URL", item.getUrl());
        contentValues.put("TL_USER_EMAIL", item.getEmail());
        contentValues.put("TL_FIRST_NAME", item.getFirstName());
        contentValues.put("TL_LAST_NAME", item.getLastName());
        contentValues.put("TL_PROFILE_IMAGE", item.getProfileImage());
        // A different target from the usersUri rows written by syncFriendsTalk with the same
        // column names.
        this.getContentResolver().insert(LoomProvider.createTableUri, contentValues);
    }

    /**
     * Registers the device for push messages and then posts the id to the server through
     * changePassword. A success therefore ends in 105 or 203 from that call. A missing messaging
     * instance or any exception replies 203 and records the failure in AppPreferences.
     */
    private void registerGcm(Messenger messenger) {
        try {
            String gcmRegistrationId;
            final GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(this);
            if (googleCloudMessaging != null) {

                // register blocks until it returns an id or throws, and the sender id comes from
                // the gcm_id string resource.
                gcmRegistrationId = googleCloudMessaging.register(this.getString(R.string.gcm_id));
                // The id is stored locally before the server is told about it, so it stays stored
                // even if the post below fails.
                GcmRegistrar.storeRegistrationId(this, gcmRegistrationId);
                Log.i(LOG_TAG, "Device registered; REG_ID = " + gcmRegistrationId);
                // The success flag is set before the server post, so a later 203 from
                // changePassword leaves it true.
                AppPreferences.getInstance(this).setGcmRegisteredSuccessfully(true);

                // Reuses changePassword only for its POST-with-token call and its 105 or 203
                // replies; the body comes from NotificationRequests.
                changePassword("https://api.sample-app.example/api/notification/device/gcm/",
                        NotificationRequests.buildGcmBody(this, gcmRegistrationId),
                        messenger);
            } else {
                // The reply comes before the flag is reset, so the caller may act on it before the
                // preference is updated.
                sendReply(messenger, 203, null);
                AppPreferences.getInstance(this).setGcmRegisteredSuccessfully(false);
            }

        } catch (final Exception e) {
            // An IOException from register, or any other failure, ends here with reply 203 and the
            // flag set to false.
            sendReply(messenger, 203, null);
            Log.e(LOG_TAG, "Error: " + e.getMessage());
            AppPreferences.getInstance(this).setGcmRegisteredSuccessfully(false);
        }
    }
}
