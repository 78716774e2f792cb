package com.galmevo.comm.light.ui.impl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.ui.data.SceneData;

import java.util.List;

/**
 * The scenes offered on the scene page.
 */
public interface SceneUiInterface {
    List<SceneData> getSceneListData(@NonNull LightSceneInterface lightScene);
}
