/*
 * Receives data items changed by a paired node and sends the match timer and events paths to
 * handlers that pass the map to the model managers. Each accepted update is announced with an
 * in-process local broadcast. These broadcasts carry no extras, so receivers have to look up the
 * updated data themselves.
 */
package com.jalrimex.jalrimex.networking;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.networking.WearConstants;

public class ListenerService extends WearableListenerService {
    
    
    private void handleMatchTimerData(DataMap dataMap) {
        // A null result means the map produced no match, and then no broadcast is sent.
        Match match = MatchManager.fromTimerDataMap(dataMap, this, true);
        
        if (match == null)
            return;
        // broadcast it for anyone who cares
        Intent intent = new Intent(WearConstants.Notifications.MATCH_TIMER_UPDATED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    private void handleMatchEventsData(DataMap dataMap) {
        // An empty result list suppresses the broadcast.
        if (MatchEventManager.fromDataMapList(dataMap).size() == 0)
            return;
        
        // broadcast it for anyone who cares
        Intent intent = new Intent(WearConstants.Notifications.EVENTS_UPDATED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Loop through the changed data items and handle the known paths.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {
            
            // Deletions and any other event types are skipped.
            if (event.getType() != DataEvent.TYPE_CHANGED)
                continue;
            
            DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
            
            String path = event.getDataItem().getUri().getPath();
            
            // TextUtils.equals accepts a null path. Paths other than the two checked here are
            // ignored.
            if (TextUtils.equals(path, WearConstants.EndPoints.MATCH_TIMER)) {
                
                handleMatchTimerData(dataMap);
            } else if (TextUtils.equals(path, WearConstants.EndPoints.EVENTS)) {
                
                handleMatchEventsData(dataMap);
            }
        }
    }
}
