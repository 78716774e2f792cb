/*
 * Drives the music pad's pages against the simulated pad PAD_SN and checks both what the pages
 * show and what the pad reports. Each test first calls padArgs, directly or through openPad, which
 * adds the pad and waits until the app's copy is in its starting state. That state is 6 songs,
 * play mode 4, volume 50, stopped, and two playlists, with playlist 2 holding 3 songs. The test
 * then opens a page with the returned handle arguments. pad() is looked up again on every call
 * rather than held, and the scene test reads playlists and songs through LnkgUiMediator instead of
 * a page.
 */
package com.galmevo.padmusic;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.apps.AppsTest;
import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.LnkgMusicInfo;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.ui.PadMusicControlFragment;
import com.galmevo.padmusic.ui.PadMusicGroupEditFragment;
import com.galmevo.padmusic.ui.PadMusicModifyGroupFragment;
import com.galmevo.padmusic.ui.PadMusicModifySongsFragment;
import com.galmevo.padmusic.ui.PadMusicSearchFragment;
import com.galmevo.padmusic.ui.data.MusicGroupData;
import com.galmevo.padmusic.ui.data.MusicItemData;
import com.galmevo.padmusic.ui.data.MusicTopGroupData;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The music pad, on the simulated pad (songs.txt): play and pause, play mode, volume, pick a
 * song from a list or a search, create, fill and delete a playlist, the pad's music in a scene.
 */
public class PadMusicTest extends AppsTest {
    /**
     * Serial of the simulated music pad.
     */
    private static final long PAD_SN = 154000000701L;

    /** The pad as the app's list holds it now (the list renews its devices). */
    private static PadMusicDev pad() {
        // Returns null until the list holds the pad, so callers test for null first, as padArgs
        // does.
        return (PadMusicDev) UiShareData.sApiFactory.getDev(PAD_SN);
    }

    /** Each test finds the pad as the settings file has it. */
    @Before
    public void freshPad() {
        ShadowPadMusicDev.reset();
    }

    /**
     * Waits until the condition holds: the app's list renews the pad on its own threads, and
     * merges a device's repeated events for 2.5 s.
     */
    private Bundle padArgs() throws Exception {
        // The waitFor condition is evaluated left to right, so the null checks guard every later
        // call on pad() and getMusicStat().
        addDevice(PAD_SN);
        // the app's list holds the pad as the settings file has it (not as the last test left it)
        waitFor(() -> pad() != null && pad().getMusicStat() != null && pad().getAllMusicSize() == 6
                && pad().getMusicStat().getPlayMode() == 4 && pad().getMusicStat().getVolume() == 50
                && !pad().isPlaying() && pad().findAllGroupItems().length == 2
                && pad().findGroupItem(2).getMusicSize() == 3);
        Bundle args = new Bundle();
        // A new Bundle is built on each call, so a test may add its own keys, as
        // removeSongsFromAPlaylist adds k.group_id.
        args.putInt("bf.k.handle", pad().getHandle());
        args.putBoolean("bf.k.st", true);
        return args;
    }

    private PadMusicControlFragment openPad() throws Exception {
        return openPage(PadMusicControlFragment.class, padArgs());
    }

    private static String text(View root, int id) {
        // Casts without checking, so a view of another type with this id throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private MusicItemData song(View root, String name) {
        // Returns the first row whose mName matches exactly. A missing song fails the test with an
        // AssertionError rather than returning null.
        for (MusicItemData item : items(root, MusicItemData.class)) {
            if (name.equals(item.mName)) {
                return item;
            }
        }
        throw new AssertionError("no song " + name);
    }

    @Test
    public void playAndPauseShowsTheSong() throws Exception {
        View root = openPad().getView();
        // Before anything plays, the header shows the current list's name and its song count.
        assertEquals("All songs", text(root, R.id.txt_desc_main));
        assertEquals("6 songs", text(root, R.id.txt_desc_more));

        root.findViewById(R.id.img_music_main_play_btn).performClick();
        // Once playing, the main line changes to the song title and the second line to its artist.
        waitFor(() -> pad().isPlaying() && "Morning Light".equals(text(root, R.id.txt_desc_main)));
        assertEquals("Lin Yue", text(root, R.id.txt_desc_more));

        root.findViewById(R.id.img_music_main_play_btn).performClick();
        waitFor(() -> !pad().isPlaying());
        // After pause the title stays on the song instead of going back to the list name.
        assertEquals("Morning Light", text(root, R.id.txt_desc_main));
    }

    @Test
    public void playModeCyclesOneToFive() throws Exception {
        View root = openPad().getView();
        // the pad starts in "repeat all" (4)
        root.findViewById(R.id.img_music_main_round).performClick();
        // The mode steps 4 → 5, then wraps from 5 to 1, and each tap shows the new mode's name as
        // a toast.
        assertEquals("Shuffle", ShadowToast.getTextOfLatestToast());
        waitFor(() -> pad().getMusicStat().getPlayMode() == 5);
        // the page takes the new mode with the same event
        runFor(1000);
        root.findViewById(R.id.img_music_main_round).performClick();
        waitFor(() -> pad().getMusicStat().getPlayMode() == 1);
    }

    @Test
    public void volumeIsSetOnThePad() throws Exception {
        openPad();
        assertEquals(0, pad().setVolume((byte) 30));
        waitFor(() -> pad().getMusicStat().getVolume() == 30);
        // out of range
        assertTrue(pad().setVolume((byte) 101) != 0);
        // The refused 101 leaves the pad at the 30 set just before.
        assertEquals(30, pad().getMusicStat().getVolume());
    }

    @Test
    public void pickASongOfAPlaylist() throws Exception {
        View root = openPad().getView();
        // Paper Boats is picked from the all-songs list the page opens on.
        tap(song(root, "Paper Boats"));
        waitFor(() -> pad().isPlaying() && "Paper Boats".equals(text(root, R.id.txt_desc_main)));

        // the playlist "Favourites" lists its three songs
        for (MusicTopGroupData group : items(root, MusicTopGroupData.class)) {
            // Group id 2 is Favourites. Tapping its row replaces the song rows with its three
            // songs.
            if (group.mId == 2) {
                tap(group);
            }
        }
        List<MusicItemData> songs = items(root, MusicItemData.class);
        assertEquals(3, songs.size());
        tap(song(root, "Green Hills"));
        // getPlayingGroupId turns to 2, so picking a song from a playlist also switches which list
        // is playing.
        waitFor(() -> pad().getMusicStat().getPlayingGroupId() == 2 && "Green Hills".equals(text(root, R.id.txt_desc_main)));
    }

    @Test
    public void searchAndPlayASong() throws Exception {
        PadMusicSearchFragment page = openPage(PadMusicSearchFragment.class, padArgs());
        EditText search = (EditText) page.getView().findViewById(R.id.EditView_custom_title_title);
        search.setText("Night Walk");
        // Gives the search time to run on the new text before the rows are read. "Night Walk"
        // yields two rows, and the second plays Paper Boats.
        runFor(500);
        List<MusicItemData> found = items(page.getView(), MusicItemData.class);
        assertEquals(2, found.size());
        tap(found.get(1));
        waitFor(() -> "Paper Boats".equals(pad().getMusicStat().mPlayingMusic));

        search.setText("nothing like this");
        runFor(500);
        // A search with no match leaves no song rows at all.
        assertTrue(items(page.getView(), MusicItemData.class).isEmpty());
    }

    @Test
    public void createAPlaylistThenPickItsSongs() throws Exception {
        Bundle args = padArgs();
        PadMusicModifyGroupFragment page = openPage(PadMusicModifyGroupFragment.class, args);
        ClearableLinedEditText name = (ClearableLinedEditText) page.getView().findViewById(R.id.clear_edit_name);

        // no name
        page.getView().findViewById(R.id.btn_group_complete).performClick();
        runFor(500);
        assertEquals("Enter a playlist name", ShadowToast.getTextOfLatestToast());

        name.setInputText("Party");
        page.getView().findViewById(R.id.btn_group_complete).performClick();
        runFor(1000);
        // A valid name leads on to the song picker. The new playlist gets id 3, after the two
        // existing ones.
        PadMusicModifySongsFragment songs = nextPage(PadMusicModifySongsFragment.class);
        waitFor(() -> pad().findGroupItem(3) != null);
        assertEquals("Party", pad().findGroupItem(3).getName());

        // choose all songs for it
        tapText(songs.getActivity(), "Select all");
        songs.getView().findViewById(R.id.btn_modify_complete).performClick();
        // Select all picks every one of the pad's 6 songs.
        waitFor(() -> pad().findGroupItem(3).getMusicSize() == 6);
    }

    @Test
    public void aPlaylistNameIsUnique() throws Exception {
        PadMusicModifyGroupFragment page = openPage(PadMusicModifyGroupFragment.class, padArgs());
        ((ClearableLinedEditText) page.getView().findViewById(R.id.clear_edit_name)).setInputText("Favourites");
        page.getView().findViewById(R.id.btn_group_complete).performClick();
        runFor(1000);
        // A name equal to an existing playlist is refused, and the pad keeps its two playlists.
        assertEquals("Could not create the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pad().findAllGroupItems().length);
    }

    @Test
    public void removeSongsFromAPlaylist() throws Exception {
        Bundle args = padArgs();
        // Points the song picker at playlist 2, Favourites.
        args.putInt("k.group_id", 2);
        PadMusicModifySongsFragment page = openPage(PadMusicModifySongsFragment.class, args);
        tapText(page.getActivity(), "Select all");
        // Select all followed by select none leaves nothing chosen, so completing empties playlist
        // 2.
        tapText(page.getActivity(), mApp.getString(R.string.bsvw_comm_select_none));
        page.getView().findViewById(R.id.btn_modify_complete).performClick();
        waitFor(() -> pad().findGroupItem(2).getMusicSize() == 0);
    }

    @Test
    public void deleteAPlaylist() throws Exception {
        PadMusicGroupEditFragment page = openPage(PadMusicGroupEditFragment.class, padArgs());
        List<MusicGroupData> groups = items(page.getView(), MusicGroupData.class);
        assertEquals(2, groups.size());
        // The second row is playlist 2. Deleting it leaves only the all-songs list, both on the
        // pad and on the page.
        tap(groups.get(1));
        tapText(page.getActivity(), "Delete playlist");
        waitFor(() -> pad().findGroupItem(2) == null && items(page.getView(), MusicGroupData.class).size() == 1);
        // the list of all songs cannot be deleted
        assertTrue(pad().removeMusicGroup(1) != 0);
    }

    @Test
    public void playlistsAndSongsForAScene() throws Exception {
        padArgs();
        // With request 26 and the pad's serial, the mediator returns a LnkgMusicInfo. Index 1 of
        // its groups is Favourites, so index 0 is the all-songs list.
        LnkgMusicInfo info = (LnkgMusicInfo) LnkgUiMediator.getInstance()
                .uiDataRequest(Collections.singletonList(PAD_SN), 26);
        assertTrue(info.mDevOnline);
        assertEquals(2, info.mMusicGroups.length);
        assertEquals("Favourites", info.mMusicGroups[1].mName);
        assertEquals(6, info.mMusicItems.length);
        // City Rain is third in the pad's song order.
        assertEquals("City Rain", info.mMusicItems[2].mName);
    }
}
