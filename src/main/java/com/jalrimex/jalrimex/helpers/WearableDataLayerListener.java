/*
 * Notified after connection, once the wearable node count is known.
 */
package com.jalrimex.jalrimex.helpers;

public interface WearableDataLayerListener {
    
    void wearableDataLayerConnectedCallback();
}
