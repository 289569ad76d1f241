/*
 * Sends match data from this device to connected wearable nodes through the Play services data
 * layer. The constructor builds a GoogleApiClient with this object as its connection callbacks,
 * and connect() must be called first. The guarded send methods do nothing until onConnected has
 * counted the connected nodes and notified the listener. Each send builds a DataMap under a fixed
 * path and hands it to a new thread, which puts the data item, blocks for the result and reports
 * success to an optional callback. stop() disconnects the client.
 */
package com.jalrimex.jalrimex.helpers;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.jalrimex.jalrimex.common.model.FoulCodeManager;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.TeamManager;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.Team;
import com.jalrimex.jalrimex.common.networking.WearConstants;

import java.util.Date;

public class WearableDataLayer implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    
    /**
     * Set in onConnected from the node count. While it is false, the guarded send methods return
     * without sending and without calling their callback.
     */
    private boolean hasWearDeviceConnected = false;
    private boolean googleApiClientConnected;
    WearableDataLayerListener listener;
    
    private GoogleApiClient googleApiClient;
    
    
    public WearableDataLayer(Context context, WearableDataLayerListener listener) {
        this.listener = listener;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }
    
    
    public interface SendDataToWatchCallback {
        
        void onDataSent(boolean success);
    }
    
    /**
     * The data layer syncs a data item to every paired node, so sending to the phone takes the same
     * path as sending to the watch.
     */
    public interface SendDataToPhoneCallback extends SendDataToWatchCallback {
    }
    
    /**
     * One worker thread per send, because putDataItem(...).await() blocks until the data layer
     * answers.
     */
    private class SendDataToWatchThread extends Thread {
        
        final String path;
        final DataMap dataMap;
        final SendDataToWatchCallback callback;
        
        public SendDataToWatchThread(String path, DataMap config) {
            this(path, config, null);
        }
        
        /**
         * Keeps the caller's DataMap instance itself, so the time stamp added here is also written
         * into the caller's map; a reused map gets its previous time key overwritten.
         */
        public SendDataToWatchThread(String path, DataMap config, SendDataToWatchCallback callback) {
            this.path = path;
            this.dataMap = config;
            this.callback = callback;
            
            // add the current time so the data will always be synced in the watch
            this.dataMap.putLong("time", new Date().getTime());
        }
        
        @Override
        public void run() {
            
            // A new request is built at run time and the stored map is copied into it with putAll,
            // so the request carries the time key as well.
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
            DataMap config = putDataMapRequest.getDataMap();
            
            config.putAll(this.dataMap);
            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            
            DataApi.DataItemResult result = Wearable.DataApi.putDataItem(googleApiClient, request).await();
            
            // Runs on this worker thread, not the main thread, so a callback that updates UI must
            // switch threads itself.
            if (callback != null) {
                this.callback.onDataSent(result.getStatus().isSuccess());
            }
        }
    }
    
    public void connect() {
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }
    
    // callback from the GoogleApi connection.
    @Override
    public void onConnected(Bundle bundle) {
        googleApiClientConnected = true;
        
        // Node lookup is asynchronous, so the listener is told only after the flag is set, and a
        // send started from wearableDataLayerConnectedCallback sees the node count. With zero
        // nodes the flag stays false and every guarded send is a no-op.
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                hasWearDeviceConnected = (nodes.getNodes().size() > 0);
                
                // let the listener know the connection is ready
                listener.wearableDataLayerConnectedCallback();
            }
        });
    }
    
    
    /**
     * Unlike the three-argument overload, this one starts the thread without checking
     * hasWearDeviceConnected.
     */
    public void sendDataToWatch(String path, DataMap dataMap) {
        SendDataToWatchThread thread = new SendDataToWatchThread(path, dataMap);
        thread.start();
    }
    
    
    public void stop() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }
    
    
    @Override
    public void onConnectionSuspended(int i) {
    
    }
    
    
    public void sendAllEventDataToWatch(Match match) {
        sendAllEventDataToWatch(match, null);
    }
    
    /**
     * Builds the same events item as sendAllEventDataToWatch, on the same path and with no
     * callback.
     */
    public void sendAllEventDataToPhone(Match match) {
        sendAllEventDataToWatch(match);
    }
    
    protected void sendAllEventDataToWatch(Match match, SendDataToWatchCallback callback) {
        // Returns before any serialization when no node was found, so in that case the callback is
        // never called.
        if (!hasWearDeviceConnected)
            return;
        
        // Goals, cards, substitutions and penalty shootouts each go into their own list beside the
        // match id, all in one data item on the events path.
        DataMap dataMap = new DataMap();
        dataMap.putLong(WearConstants.EndPoints.Params.MATCH_ID, match.getId());
        dataMap.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_GOALS, MatchEventManager.toGoalsDataMapList(match));
        dataMap.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_CARDS, MatchEventManager.toCardDataMapList(match));
        dataMap.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_SUBSTITUTIONS, MatchEventManager.toSubstitutionsDataMapList(match));
        dataMap.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_PENALTY_SHOOTOUTS, MatchEventManager.toPenaltyShootoutsDataMapList(match));
        
        sendDataToWatch(WearConstants.EndPoints.EVENTS, dataMap, callback);
    }
    
    public void sendDataToWatch(String path, DataMap dataMap, SendDataToWatchCallback callback) {
        if (!hasWearDeviceConnected)
            return;
        
        SendDataToWatchThread thread = new SendDataToWatchThread(path, dataMap, callback);
        thread.start();
    }
    
    
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    
    }
    
    protected void sendMatchDataToWatch(Match match) {
        sendMatchDataToWatch(match, null);
    }
    
    protected void sendMatchDataToWatch(Match match, SendDataToWatchCallback callback) {
        if (!hasWearDeviceConnected)
            return;
        
        DataMap dataMap = new DataMap();
        // Both teams are refreshed through the DAO before TeamManager and PlayerManager read them
        // below.
        Team.getDao().refresh(match.getHomeTeam());
        Team.getDao().refresh(match.getAwayTeam());
        
        // One item on the match-data path carries the foul codes, both teams, both player lists
        // and the match itself.
        dataMap.putDataMapArrayList(WearConstants.EndPoints.Params.FOUL_CODES, FoulCodeManager.toDataMap());
        dataMap.putDataMap(WearConstants.EndPoints.Params.HOME_TEAM, TeamManager.toDataMap(match.getHomeTeam()));
        dataMap.putDataMap(WearConstants.EndPoints.Params.AWAY_TEAM, TeamManager.toDataMap(match.getAwayTeam()));
        dataMap.putDataMapArrayList(WearConstants.EndPoints.Params.HOME_TEAM_PLAYERS, PlayerManager.toDataMapList(match.getHomeTeam()));
        dataMap.putDataMapArrayList(WearConstants.EndPoints.Params.AWAY_TEAM_PLAYERS, PlayerManager.toDataMapList(match.getAwayTeam()));
        dataMap.putDataMap(WearConstants.EndPoints.Params.MATCH, MatchManager.toDataMap(match));
        
        sendDataToWatch(WearConstants.EndPoints.MATCH_DATA, dataMap, callback);
    }
    
    public void sendMatchTimerDataToWatch(Match match) {
        sendMatchTimerDataToWatch(match, null);
    }
    
    protected void sendMatchTimerDataToWatch(Match match, SendDataToWatchCallback callback) {
        if (!hasWearDeviceConnected)
            return;
        // Timer data goes on its own path, so a timer update is sent without rebuilding the full
        // match item.
        DataMap dataMap = MatchManager.toTimerDataMap(match);
        sendDataToWatch(WearConstants.EndPoints.MATCH_TIMER, dataMap, callback);
    }
}
