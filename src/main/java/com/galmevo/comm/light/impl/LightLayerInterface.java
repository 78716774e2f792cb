package com.galmevo.comm.light.impl;

/**
 * White light of several layers switched in turn.
 */
public interface LightLayerInterface extends LightWcInterface {
    int setCurrentLayer(byte currentLayer);

    byte getCurrentLayer();
}
