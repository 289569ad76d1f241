/*
 * Base activity that ties a Wearable GoogleApiClient to the activity's start and stop, and pushes
 * match data to paired devices through the Wearable data layer. onConnected asks for the connected
 * nodes and records in hasWearDeviceConnected whether any exist. Most send methods return early
 * while that flag is false, so they send nothing before the node query has answered. Each send
 * builds a DataMap under a WearConstants path and hands it to SendDataToWatchThread. That thread
 * writes it as a data item off the calling thread and reports the outcome to an optional callback.
 */
package com.jalrimex.jalrimex.activities;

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
import com.jalrimex.jalrimex.helpers.WearableDataLayer;
import com.jalrimex.jalrimex.common.networking.WearConstants;
import com.jalrimex.jalrimex.helpers.AnalyticsManager;

import java.util.Date;

public abstract class WearableDataLayerActivity extends RLActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    protected GoogleApiClient googleApiClient;
    /**
     * Written only from the connected-nodes callback. It stays false until that answer arrives and
     * keeps its last value after a disconnect.
     */
    protected boolean hasWearDeviceConnected = false;
    /**
     * Set on connect but never cleared in this class, so it does not follow later suspension or
     * disconnection.
     */
    protected boolean googleApiClientConnected;

    @Override
    public void onConnected(Bundle bundle) {
        googleApiClientConnected = true;
        Wearable.NodeApi.getConnectedNodes(googleApiClient)
                .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {
                        // Any node counts, so one connected device is enough to enable sending.
                        // The options menu is rebuilt so it reflects the new flag.
                        hasWearDeviceConnected = result.getNodes().size() > 0;
                        invalidateOptionsMenu();
                        new AnalyticsManager(WearableDataLayerActivity.this)
                                .setHasWatchProperty(hasWearDeviceConnected);
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Reports the flag as it stands now, which is false unless an earlier connection found
        // nodes.
        new AnalyticsManager(this).setHasWatchProperty(hasWearDeviceConnected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is built here but connected only in onStart. onStart and onStop pair connect
        // with disconnect, so the client is live while the activity is started.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    public void sendAllEventDataToWatch(Match match) {
        sendAllEventDataToWatch(match, null);
    }

    protected void sendAllEventDataToWatch(Match match, SendDataToWatchCallback callback) {
        // Match events are grouped by kind into four DataMap lists, stored next to the match id,
        // and sent as one item on the events path.
        if (!hasWearDeviceConnected) return;

        DataMap map = new DataMap();
        map.putLong(WearConstants.EndPoints.Params.MATCH_ID, match.getId());
        map.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_GOALS,
                MatchEventManager.toGoalsDataMapList(match));
        map.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_CARDS,
                MatchEventManager.toCardDataMapList(match));
        map.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_SUBSTITUTIONS,
                MatchEventManager.toSubstitutionsDataMapList(match));
        map.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_PENALTY_SHOOTOUTS,
                MatchEventManager.toPenaltyShootoutsDataMapList(match));

        sendDataToWatch(WearConstants.EndPoints.EVENTS, map, callback);
    }

    /**
     * The data layer syncs a data item to every paired node, so the phone's copy goes out as the
     * watch's does.
     */
    public void sendAllEventDataToPhone(Match match, WearableDataLayer.SendDataToPhoneCallback callback) {
        // The phone callback is adapted to SendDataToWatchCallback by method reference. A null
        // callback stays null, so the thread skips notification.
        sendAllEventDataToWatch(match, callback == null ? null : callback::onDataSent);
    }

    public void sendDataToPhone(String path, DataMap dataMap, WearableDataLayer.SendDataToPhoneCallback callback) {
        sendDataToWatch(path, dataMap, callback == null ? null : callback::onDataSent);
    }

    public void sendDataToWatch(String path, DataMap dataMap) {
        // Unlike the three-argument overload, this one starts the thread without checking
        // hasWearDeviceConnected and passes no callback.
        new SendDataToWatchThread(path, dataMap).start();
    }

    public void sendDataToWatch(String path, DataMap dataMap, SendDataToWatchCallback callback) {
        if (!hasWearDeviceConnected) return;

        new SendDataToWatchThread(path, dataMap, callback).start();
    }

    protected void sendMatchDataToWatch(Match match) {
        sendMatchDataToWatch(match, null);
    }

    protected void sendMatchDataToWatch(Match match, SendDataToWatchCallback callback) {
        if (!hasWearDeviceConnected) return;

        DataMap map = new DataMap();
        // Both teams are refreshed through the Team DAO before TeamManager and PlayerManager read
        // them.
        Team.getDao().refresh(match.getHomeTeam());
        Team.getDao().refresh(match.getAwayTeam());

        // One item carries the whole match setup (foul codes, both teams, both squads and the
        // match itself) and is sent on the match-data path.
        map.putDataMapArrayList(WearConstants.EndPoints.Params.FOUL_CODES,
                FoulCodeManager.toDataMap());
        map.putDataMap(WearConstants.EndPoints.Params.HOME_TEAM,
                TeamManager.toDataMap(match.getHomeTeam()));
        map.putDataMap(WearConstants.EndPoints.Params.AWAY_TEAM,
                TeamManager.toDataMap(match.getAwayTeam()));
        map.putDataMapArrayList(WearConstants.EndPoints.Params.HOME_TEAM_PLAYERS,
                PlayerManager.toDataMapList(match.getHomeTeam()));
        map.putDataMapArrayList(WearConstants.EndPoints.Params.AWAY_TEAM_PLAYERS,
                PlayerManager.toDataMapList(match.getAwayTeam()));
        map.putDataMap(WearConstants.EndPoints.Params.MATCH, MatchManager.toDataMap(match));

        sendDataToWatch(WearConstants.EndPoints.MATCH_DATA, map, callback);
    }

    public void sendMatchTimerDataToWatch(Match match) {
        sendMatchTimerDataToWatch(match, null);
    }

    protected void sendMatchTimerDataToWatch(Match match, SendDataToWatchCallback callback) {
        if (!hasWearDeviceConnected) return;

        // The timer map comes whole from MatchManager and goes out on its own path, separate from
        // the full match data.
        DataMap map = MatchManager.toTimerDataMap(match);
        sendDataToWatch(WearConstants.EndPoints.MATCH_TIMER, map, callback);
    }

    /**
     * Called on the sending thread rather than the main thread, so an implementation that touches
     * views must post back to the main thread.
     */
    public interface SendDataToWatchCallback {
        void onDataSent(boolean successful);
    }

    private class SendDataToWatchThread extends Thread {

        final String path;
        final DataMap dataMap;
        final SendDataToWatchCallback callback;

        public SendDataToWatchThread(String path, DataMap dataMap) {
            this(path, dataMap, null);
        }

        public SendDataToWatchThread(String path, DataMap dataMap,
                                     SendDataToWatchCallback callback) {
            this.path = path;
            this.dataMap = dataMap;
            this.callback = callback;
            // Writes a current timestamp into the caller's DataMap itself. Each request then
            // differs from the last even when the rest of its content is identical.
            this.dataMap.putLong("time", new Date().getTime());
        }

        @Override
        public void run() {
            PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path);
            dataMapRequest.getDataMap().putAll(dataMap);
            PutDataRequest request = dataMapRequest.asPutDataRequest();
            // await blocks until the write completes, which is why the put runs on this thread and
            // not on the caller's.
            DataApi.DataItemResult result = Wearable.DataApi.putDataItem(googleApiClient, request)
                    .await();
            // successful is the status reported for the putDataItem call.
            if (callback != null) callback.onDataSent(result.getStatus().isSuccess());
        }
    }
}
