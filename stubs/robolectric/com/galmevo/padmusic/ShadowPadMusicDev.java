/*
 * Keeps one Pad per simulated device of type 154, loaded lazily from songs.txt under a key that
 * holds a per-test counter, so reset makes each test start from the file again. Each native call
 * finds a reachable pad (else RS_OFFLINE), checks ids and names, changes the pad and posts the
 * event the app listens for. The filler copies the pad's state into PadMusicInfo, so the app never
 * holds the stub's own objects. The default group has no song set: it stands for all songs.
 */
package com.galmevo.padmusic;

import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.ClibPadMusicStat;
import com.galmevo.padmusic.data.PadMusicInfo;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): the music pad natives of
 * PadMusicDev over the simulated pads of com.galmevo.sim (type 154 in devices.txt). Each pad holds
 * the songs and groups of songs.txt and a play state; commands change them and answer as the
 * library does: UE_INFO_MODIFY for the play state, 2026 (error = the new group's id, 0 = failed)
 * for a created group, 2027 for the songs and 2028 for the groups.
 */
@Implements(PadMusicDev.class)
public class ShadowPadMusicDev {
    static final int EV_GROUP_CREATED = 2026;
    static final int EV_MUSIC_UPDATE = 2027;
    static final int EV_GROUP_UPDATE = 2028;
    static final int MAX_GROUP_NAME = 30;
    static final int MAX_VOLUME = 100;

    /** A pad's songs, groups and play state. */
    // the test running: its pads' songs, playlists and play state
    private static int sTest;

    static class Pad {
        final Map<Integer, ClibPadMusicItem> mSongs = new LinkedHashMap<>();
        final Map<Integer, String> mGroupNames = new LinkedHashMap<>();
        final Map<Integer, Set<Integer>> mGroupSongs = new LinkedHashMap<>();
        final ClibPadMusicStat mStat = new ClibPadMusicStat();
        int mNextGroupId = 2;
    }

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (!(data instanceof PadMusicInfo)) {
                    return false;
                }
                Pad pad = pad(dev);
                PadMusicInfo info = (PadMusicInfo) data;
                info.mStat = copy(pad.mStat);
                List<ClibPadMusicItem> songs = new ArrayList<>();
                for (ClibPadMusicItem song : pad.mSongs.values()) {
                    songs.add(copy(song));
                }
                info.mMusics = songs.toArray(new ClibPadMusicItem[0]);
                List<ClibPadGroupItem> groups = new ArrayList<>();
                for (Map.Entry<Integer, String> group : pad.mGroupNames.entrySet()) {
                    ClibPadGroupItem item = new ClibPadGroupItem();
                    item.mId = group.getKey();
                    item.mName = group.getValue();
                    Set<Integer> ids = group.getKey() == ClibPadGroupItem.DEFAULT_GROUP_ID
                            ? pad.mSongs.keySet() : pad.mGroupSongs.get(group.getKey());
                    item.mMusicIds = toArray(ids);
                    groups.add(item);
                }
                info.mGroups = groups.toArray(new ClibPadGroupItem[0]);
                return true;
            }
        });
    }

    static Pad pad(SimDevice dev) {
        return dev.state("padmusic" + sTest, ShadowPadMusicDev::load);
    }

    /** Each test finds the pads as the settings file has them. */
    @Resetter
    public static void reset() {
        sTest++;
    }

    /** The pad of a handle that can be reached, else null. */
    private static Pad reachable(int handle) {
        SimModel model = SimModel.get();
        SimDevice dev = model.byHandle(handle);
        if (dev == null || dev.mType != 154 || !model.isVisible(dev) || !model.reachable(dev)) {
            return null;
        }
        return pad(dev);
    }

    @Implementation
    protected static int jniInitModule() {
        // The stub sets nothing up and always reports success.
        return Clib.RS_OK;
    }

    /** Plays (the current song, else the first of the current group) or pauses. */
    @Implementation
    protected static int jniPlayMusic(int handle, boolean start) {
        Pad pad = reachable(handle);
        if (pad == null) {
            return Clib.RS_OFFLINE;
        }
        if (start) {
            if (pad.mStat.mPlayingMusicId == 0 || !pad.mSongs.containsKey(pad.mStat.mPlayingMusicId)) {
                int group = pad.mStat.mPlayingGroupId == 0 ? ClibPadGroupItem.DEFAULT_GROUP_ID : pad.mStat.mPlayingGroupId;
                Set<Integer> ids = group == ClibPadGroupItem.DEFAULT_GROUP_ID ? pad.mSongs.keySet() : pad.mGroupSongs.get(group);
                if (ids == null || ids.isEmpty()) {
                    return Clib.RS_NOT_FOUND;
                }
                // With no current song, play starts at the first song of the current group, in
                // songs.txt order.
                play(pad, ids.iterator().next(), group, ClibPadMusicStat.TYPE_OBJ_GROUP);
            }
            pad.mStat.mPlayStat = ClibPadMusicStat.TYPE_STAT_PLAYING;
        } else if (pad.mStat.mPlayStat == ClibPadMusicStat.TYPE_STAT_PLAYING) {
            pad.mStat.mPlayStat = ClibPadMusicStat.TYPE_STAT_PAUSE;
        }
        SimModel.get().post(Clib.UE_INFO_MODIFY, handle, 0);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniSetPlayMode(int handle, byte mode) {
        Pad pad = reachable(handle);
        if (pad == null) {
            return Clib.RS_OFFLINE;
        }
        if (mode < ClibPadMusicStat.TYPE_MODE_ONCE || mode >= ClibPadMusicStat.TYPE_MODE_MAX) {
            return Clib.RS_INVALID_PARAM;
        }
        pad.mStat.mPlayMode = mode;
        SimModel.get().post(Clib.UE_INFO_MODIFY, handle, 0);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniSetVolume(int handle, byte volume) {
        Pad pad = reachable(handle);
        if (pad == null) {
            return Clib.RS_OFFLINE;
        }
        if (volume < 0 || volume > MAX_VOLUME) {
            return Clib.RS_INVALID_PARAM;
        }
        pad.mStat.mVolume = volume;
        SimModel.get().post(Clib.UE_INFO_MODIFY, handle, 0);
        return Clib.RS_OK;
    }

    /** Plays a song (objId) of a group (subObjId). */
    @Implementation
    protected static int jniSetPlayObj(int handle, byte playObj, int objId, int subObjId, String name) {
        Pad pad = reachable(handle);
        if (pad == null) {
            return Clib.RS_OFFLINE;
        }
        if (!pad.mSongs.containsKey(objId) || !pad.mGroupNames.containsKey(subObjId)) {
            return Clib.RS_NOT_FOUND;
        }
        play(pad, objId, subObjId, playObj);
        pad.mStat.mPlayStat = ClibPadMusicStat.TYPE_STAT_PLAYING;
        SimModel.get().post(Clib.UE_INFO_MODIFY, handle, 0);
        return Clib.RS_OK;
    }

    private static void play(Pad pad, int songId, int groupId, byte obj) {
        ClibPadMusicItem song = pad.mSongs.get(songId);
        pad.mStat.mPlayObj = obj;
        pad.mStat.mPlayingMusicId = songId;
        pad.mStat.mPlayingGroupId = groupId;
        pad.mStat.mPlayingMusic = song.mName;
        pad.mStat.mPlayingSinger = song.mSinger;
        pad.mStat.mPlayingAlbum = song.mAlbum;
    }

    /** A group with a new, unique name of at most 30 characters; 2026 tells its id (0 = failed). */
    @Implementation
    protected static int jniCreateMusicGroup(int handle, String name) {
        Pad pad = reachable(handle);
        if (pad == null) {
            return Clib.RS_OFFLINE;
        }
        if (!validName(pad, name, 0)) {
            // A refused name still returns RS_OK; only the event's id of 0 tells the failure.
            SimModel.get().post(EV_GROUP_CREATED, handle, 0);
            return Clib.RS_OK;
        }
        int id = pad.mNextGroupId++;
        pad.mGroupNames.put(id, name);
        pad.mGroupSongs.put(id, new LinkedHashSet<Integer>());
        SimModel.get().post(EV_GROUP_CREATED, handle, id);
        SimModel.get().post(EV_GROUP_UPDATE, handle, 0);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniRenameMusicGroup(int handle, int groupId, String name) {
        Pad pad = reachable(handle);
        if (pad == null) {
            return Clib.RS_OFFLINE;
        }
        if (!pad.mGroupSongs.containsKey(groupId)) {
            return Clib.RS_NOT_FOUND;
        }
        if (!validName(pad, name, groupId)) {
            return Clib.RS_INVALID_PARAM;
        }
        pad.mGroupNames.put(groupId, name);
        SimModel.get().post(EV_GROUP_UPDATE, handle, 0);
        return Clib.RS_OK;
    }

    /** Any group but the one of all songs. */
    @Implementation
    protected static int jniRemoveMusicGroup(int handle, int groupId) {
        Pad pad = reachable(handle);
        if (pad == null) {
            return Clib.RS_OFFLINE;
        }
        if (!pad.mGroupSongs.containsKey(groupId)) {
            return Clib.RS_NOT_FOUND;
        }
        pad.mGroupSongs.remove(groupId);
        pad.mGroupNames.remove(groupId);
        if (pad.mStat.mPlayingGroupId == groupId) {
            pad.mStat.mPlayingGroupId = ClibPadGroupItem.DEFAULT_GROUP_ID;
        }
        SimModel.get().post(EV_GROUP_UPDATE, handle, 0);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniAddItemToGroup(int handle, int groupId, int[] musicIds) {
        return changeGroup(handle, groupId, musicIds, true);
    }

    @Implementation
    protected static int jniRemoveItemFromGroup(int handle, int groupId, int[] musicIds) {
        return changeGroup(handle, groupId, musicIds, false);
    }

    private static int changeGroup(int handle, int groupId, int[] musicIds, boolean add) {
        Pad pad = reachable(handle);
        if (pad == null) {
            return Clib.RS_OFFLINE;
        }
        Set<Integer> songs = pad.mGroupSongs.get(groupId);
        if (songs == null || musicIds == null) {
            return Clib.RS_NOT_FOUND;
        }
        for (int id : musicIds) {
            if (!pad.mSongs.containsKey(id)) {
                return Clib.RS_NOT_FOUND;
            }
        }
        for (int id : musicIds) {
            if (add) {
                songs.add(id);
            } else {
                songs.remove(id);
            }
        }
        SimModel.get().post(EV_GROUP_UPDATE, handle, 0);
        return Clib.RS_OK;
    }

    /** Removes a song from the pad and its groups; the playing song stops. */
    @Implementation
    protected static int jniRemoveMusicItem(int handle, int musicId) {
        Pad pad = reachable(handle);
        if (pad == null) {
            return Clib.RS_OFFLINE;
        }
        if (pad.mSongs.remove(musicId) == null) {
            return Clib.RS_NOT_FOUND;
        }
        for (Set<Integer> songs : pad.mGroupSongs.values()) {
            songs.remove(musicId);
        }
        if (pad.mStat.mPlayingMusicId == musicId) {
            pad.mStat.mPlayingMusicId = 0;
            pad.mStat.mPlayStat = ClibPadMusicStat.TYPE_STAT_STOP;
        }
        SimModel.get().post(EV_MUSIC_UPDATE, handle, 0);
        return Clib.RS_OK;
    }

    private static ClibPadMusicStat copy(ClibPadMusicStat stat) {
        ClibPadMusicStat copy = new ClibPadMusicStat();
        copy.mPlayStat = stat.mPlayStat;
        copy.mPlayMode = stat.mPlayMode;
        copy.mPlayObj = stat.mPlayObj;
        copy.mVolume = stat.mVolume;
        copy.mPlayingMusicId = stat.mPlayingMusicId;
        copy.mPlayingGroupId = stat.mPlayingGroupId;
        copy.mPlayingMusic = stat.mPlayingMusic;
        copy.mPlayingSinger = stat.mPlayingSinger;
        copy.mPlayingAlbum = stat.mPlayingAlbum;
        return copy;
    }

    private static ClibPadMusicItem copy(ClibPadMusicItem song) {
        ClibPadMusicItem copy = new ClibPadMusicItem();
        copy.mId = song.mId;
        copy.mName = song.mName;
        copy.mSinger = song.mSinger;
        copy.mAlbum = song.mAlbum;
        copy.mTotalTime = song.mTotalTime;
        return copy;
    }

    private static boolean validName(Pad pad, String name, int exceptId) {
        if (name == null || name.trim().isEmpty() || name.length() > MAX_GROUP_NAME) {
            return false;
        }
        for (Map.Entry<Integer, String> group : pad.mGroupNames.entrySet()) {
            if (group.getKey() != exceptId && name.equals(group.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static int[] toArray(Set<Integer> ids) {
        int[] array = new int[ids == null ? 0 : ids.size()];
        int i = 0;
        if (ids != null) {
            for (int id : ids) {
                array[i++] = id;
            }
        }
        return array;
    }

    /** A pad as songs.txt describes it, stopped, list mode, volume 50. */
    private static Pad load() {
        Pad pad = new Pad();
        // The default group has an empty name and no entry in mGroupSongs, so rename and remove
        // answer RS_NOT_FOUND for it.
        pad.mGroupNames.put((int) ClibPadGroupItem.DEFAULT_GROUP_ID, "");
        pad.mStat.mPlayStat = ClibPadMusicStat.TYPE_STAT_NONE;
        pad.mStat.mPlayMode = ClibPadMusicStat.TYPE_MODE_LIST_LOOP;
        pad.mStat.mVolume = 50;
        pad.mStat.mPlayingGroupId = ClibPadGroupItem.DEFAULT_GROUP_ID;
        String resource = "com/galmevo/padmusic/songs.txt";
        // classpath resource, else the file below the project directory
        try (InputStream in = ShadowPadMusicDev.class.getClassLoader().getResource(resource) != null
                ? ShadowPadMusicDev.class.getClassLoader().getResourceAsStream(resource)
                : new java.io.FileInputStream("stubs/robolectric/" + resource)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Lines read "song <id> <total time> <name | singer | album>" or "group <id>
                // <name> <comma-separated song ids>"; a group name cannot hold whitespace.
                String[] c = line.split("\\s+", 4);
                if ("song".equals(c[0])) {
                    String[] text = c[3].split("\\s*\\|\\s*");
                    ClibPadMusicItem song = new ClibPadMusicItem();
                    song.mId = Integer.parseInt(c[1]);
                    song.mTotalTime = Integer.parseInt(c[2]);
                    song.mName = text[0];
                    song.mSinger = text[1];
                    song.mAlbum = text[2];
                    pad.mSongs.put(song.mId, song);
                } else if ("group".equals(c[0])) {
                    int id = Integer.parseInt(c[1]);
                    Set<Integer> ids = new LinkedHashSet<>();
                    for (String songId : c[3].split(",")) {
                        ids.add(Integer.parseInt(songId.trim()));
                    }
                    pad.mGroupNames.put(id, c[2]);
                    pad.mGroupSongs.put(id, ids);
                    pad.mNextGroupId = Math.max(pad.mNextGroupId, id + 1);
                }
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        return pad;
    }
}
