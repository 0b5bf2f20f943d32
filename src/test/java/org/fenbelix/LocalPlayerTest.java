/*
 * Exercises the on-device library through PlayerActivity and its fragments as a user would,
 * against a fake media provider that is filled with four songs by two artists before each test.
 * Helpers at the end tap, type, long-press and confirm dialogs, then run the main looper so that
 * handlers and broadcasts finish before each assertion. Other tests call the sort orders, time
 * strings, playlist rules and MediaHolder grouping directly, and one restarts the app over the
 * same database to check what persists. Player tests create PlayerService before the activity,
 * then read its MediaPlayer and the posted notification.
 */
package org.fenbelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.*;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import com.mobeta.android.dslv.DragSortListView;

import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.comparators.*;
import org.fenbelix.dao.*;
import org.fenbelix.dto.PlaylistDTO;
import org.fenbelix.entities.*;
import org.fenbelix.enums.VoltIntent;
import org.fenbelix.facade.ServiceLocator;
import org.fenbelix.fragments.*;
import org.fenbelix.services.PlayerService;
import org.fenbelix.tasks.UpdateSongsDatabaseTask;
import org.fenbelix.util.*;

/** The device's library, playlists, player and notification as a user drives them; their rules. */
public class LocalPlayerTest extends VoltTestCase {

	/**
	 * Each row holds artist, album, title and length in milliseconds; "One" at 200000 ms shows as
	 * 03:20.
	 */
	static final String[][] SONGS = { { "Alpha", "First", "One", "200000" }, { "Alpha", "First", "Two", "10000" },
			{ "Alpha", "Second", "Three", "30000" }, { "Bravo", "Night", "Dusk", "60000" } };

	@Before
	public void addSongs() {
		for (int i = 0; i < SONGS.length; i++) {
			String[] s = SONGS[i];
			// Song i is stored at /music/i.mp3, and i + 1 gives the store ids 1 to 4 that songSync
			// expects.
			MediaStoreProvider.addSong("/music/" + i + ".mp3", s[0], s[1], s[2], i + 1, Long.parseLong(s[3]));
			// The fake player gets the same duration and a preparation delay of 0 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + i + ".mp3"), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(s[3]), 0));
		}
	}

	/** "All (N Artists)" first, the search box narrows, a tap fills Albums and Songs. */
	@Test
	public void artistsTab() {
		PlayerActivity a = startPlayer();
		ListView artists = list(a.getArtistsFragment(), R.id.artistList);
		// The first row counts distinct artists: Alpha and Bravo give 2.
		assertEquals("[All (2 Artists), Alpha, Bravo]", rows(artists));
		// Filtering ignores case, so "BR" matches Bravo.
		type(a.getArtistsFragment(), "BR");
		assertEquals("[Bravo]", rows(artists));
		find(a.getArtistsFragment(), R.id.imgClear).performClick();
		// Row 1 is Alpha. Tapping it limits Albums and Songs to Alpha's songs and moves the tabs
		// to index 1.
		artists.performItemClick(null, 1, 0);
		idle();
		assertEquals("[All (2 Albums), First, Second]", rows(find(a.getAlbumsFragment(), R.id.albumList)));
		assertEquals("[One, Two, Three]", rows(find(a.getSongsFragment(), R.id.songList)));
		assertEquals(1, a.getSupportActionBar().getSelectedNavigationIndex());
		artists.performItemClick(null, 0, 0); // "All" is no artist
		idle();
		// With no artist chosen, Albums lists all three titles in sorted order and hides the
		// artist bar.
		assertEquals("[All (3 Albums), First, Night, Second]", rows(find(a.getAlbumsFragment(), R.id.albumList)));
		assertEquals(View.INVISIBLE, find(a.getAlbumsFragment(), R.id.currentArtistLayout).getVisibility());
	}

	/** Albums, the artist bar and its clear button, search, long-press "Enqueue Album". */
	@Test
	public void albumsTab() {
		PlayerActivity a = startPlayer();
		ListView albums = list(a.getAlbumsFragment(), R.id.albumList);
		list(a.getArtistsFragment(), R.id.artistList).performItemClick(null, 1, 0);
		idle();
		assertEquals("Alpha", text(a.getAlbumsFragment(), R.id.lblArtist));
		// With Alpha selected, "I" keeps First; Night also contains an "i" but belongs to Bravo.
		type(a.getAlbumsFragment(), "I"); // Only Alpha's albums are searched now
		assertEquals("[First]", rows(albums));
		find(a.getAlbumsFragment(), R.id.imgClearArtist).performClick();
		idle();
		assertEquals(View.INVISIBLE, find(a.getAlbumsFragment(), R.id.currentArtistLayout).getVisibility());
		type(a.getAlbumsFragment(), "");
		assertEquals("[All (3 Albums), First, Night, Second]", rows(albums));
		// Row 0 is the "All" row.
		longPress(albums, 0, null); // "All" is no album to enqueue: no menu
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		longPress(albums, 1, "Enqueue Album");
		// Row 1 is First, and enqueueing it appends its two songs to the current playlist.
		assertEquals("[One, Two]", current(a));
		assertEquals("Album enqueued!", ShadowToast.getTextOfLatestToast());
	}

	/** An album's songs, search, long-press enqueues, a tap plays with the shown list as "Current". */
	@Test
	public void songsTab() {
		PlayerActivity a = startWithService();
		ListView songs = list(a.getSongsFragment(), R.id.songList);
		// With no album chosen, all four songs show.
		assertEquals("[One, Two, Three, Dusk]", rows(songs));
		list(a.getAlbumsFragment(), R.id.albumList).performItemClick(null, 1, 0);
		idle();
		assertEquals("[One, Two]", rows(songs));
		assertEquals("First", text(a.getSongsFragment(), R.id.lblAlbum));
		type(a.getSongsFragment(), "TW");
		// A long-press on a song enqueues it at once, with no menu, so the filtered row 0 puts Two
		// in the current playlist.
		longPress(songs, 0, null);
		assertEquals("[Two]", current(a));
		type(a.getSongsFragment(), "");
		// A tap replaces the current playlist with the shown list, so [Two] becomes [One, Two],
		// and then plays the tapped song.
		songs.performItemClick(null, 1, 0);
		idle();
		assertEquals("[One, Two]", current(a));
		assertTrue(a.getPlayerFragment().isPlaying());
		assertEquals("Two", a.getPlayerFragment().getSong().getTitle());
		// Starting playback moves the tabs to index 4.
		assertEquals(4, a.getSupportActionBar().getSelectedNavigationIndex());
	}

	/** "Current", new, rename, reorder, remove, the spinner; kept over a restart; delete and clear. */
	@Test
	public void listsTab() throws Exception {
		PlayerActivity a = startPlayer();
		Fragment lists = a.getPlaylistFragment();
		// A fresh install has only "Current".
		assertEquals("[Current]", rows(find(lists, R.id.playlistSpinner)));
		find(lists, R.id.imgNew).performClick();
		idle();
		// The new playlist, "Untitled", is the one that receives the long-pressed songs that
		// follow.
		assertEquals("[Current, Untitled]", rows(find(lists, R.id.playlistSpinner)));
		for (int row = 0; row < 3; row++)
			longPress(list(a.getSongsFragment(), R.id.songList), row, null);
		find(lists, R.id.imgRename).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Road");
		// Confirms the name "Road".
		yes();
		DragSortListView songs = (DragSortListView) find(lists, R.id.songList);
		// Worked trace: in [One, Two, Three], moving row 0 to 2 gives [Two, Three, One], and
		// removing row 0 then leaves [Three, One].
		songs.moveItem(0, 2);
		idle();
		longPress(songs, 0, "Remove");
		assertEquals("[Three, One]", rows(songs));

		// A new process: the same database, none of the statics
		clearStatics();
		// Runs the application's onCreate again, which opens a new DatabaseHelper on the same
		// database file.
		RuntimeEnvironment.getApplication().onCreate();
		a = startPlayer();
		lists = a.getPlaylistFragment();
		AdapterView<?> spinner = (AdapterView<?>) find(lists, R.id.playlistSpinner);
		// Road and its song order survive the restart.
		assertEquals("[Current, Road]", rows(spinner));
		spinner.setSelection(1);
		idle();
		assertEquals("[Three, One]", rows(find(lists, R.id.songList)));
		find(lists, R.id.imgDelete).performClick();
		// Deleting asks for confirmation and names the playlist.
		assertEquals("Are you sure you want to delete the playlist 'Road'?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		yes();
		assertEquals("[Current]", rows(find(lists, R.id.playlistSpinner)));
		// After the delete, "Current" is selected again, so the long-pressed Dusk goes there.
		longPress(list(a.getSongsFragment(), R.id.songList), 3, null);
		assertEquals("[Dusk]", rows(find(lists, R.id.songList)));
		// Deleting "Current" empties it instead of removing it, both on screen and in the
		// database.
		find(lists, R.id.imgDelete).performClick();
		yes();
		assertEquals("[]", rows(find(lists, R.id.songList)));
		assertEquals("[]", ServiceLocator.instance().getPlaylistDAO().findDTOByTitle("Current").getSongs().toString());
	}

	/** The song's details and notification, play/pause, progress, seek, next, previous, shuffle, stop. */
	@Test
	public void playerTab() {
		PlayerActivity a = startWithService();
		PlayerFragment player = a.getPlayerFragment();
		list(a.getSongsFragment(), R.id.songList).performItemClick(null, 0, 0);
		idle();
		// "1 - One" puts the track number first, "1 of 4" is the position in the four-song current
		// list, and 200000 ms shows as 03:20.
		assertEquals("Alpha|First|1 - One|1 of 4|03:20", text(player, R.id.txtArtist) + "|" + text(player, R.id.txtAlbum) + "|"
				+ text(player, R.id.txtSong) + "|" + text(player, R.id.txtSongCount) + "|" + text(player, R.id.txtLength));
		assertEquals("One|Alpha", notification());
		// The play button toggles, so the first click pauses.
		find(player, R.id.imgPlay).performClick();
		assertFalse(player.isPlaying());
		find(player, R.id.imgPlay).performClick();
		// 3500 ms of playback shows as 00:03, because seconds are cut, not rounded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("00:03", text(player, R.id.txtCurrentProgress));
		SeekBar bar = (SeekBar) find(player, R.id.seekBar);
		// Passing fromUser as true makes the change a user seek, which the player applies as its
		// new position.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 65000, true);
		idle();
		assertEquals(65000, mediaPlayer().getCurrentPosition());
		find(player, R.id.imgForward).performClick();
		// Forward moves to Two, whose 10000 ms shows as 00:10.
		assertEquals("2 of 4|00:10", text(player, R.id.txtSongCount) + "|" + text(player, R.id.txtLength));
		// A 10000 ms song restarts from 1500 ms on; before that, previous goes back
		shadowOf(mediaPlayer()).setCurrentPosition(1500);
		find(player, R.id.imgPrevious).performClick();
		assertEquals("Two", player.getSong().getTitle());
		assertTrue(player.isPlaying());
		// At 1500 ms, previous restarts Two from 0 and keeps playing.
		assertEquals(0, mediaPlayer().getCurrentPosition());
		shadowOf(mediaPlayer()).setCurrentPosition(800);
		// At 800 ms, previous goes back to One instead.
		find(player, R.id.imgPrevious).performClick();
		assertEquals("One", player.getSong().getTitle());
		assertTrue(player.isPlaying());
		find(player, R.id.imgShuffle).performClick();
		find(player, R.id.imgForward).performClick();
		// With shuffle on, forward from One draws a different song.
		assertNotEquals("One", player.getSong().getTitle());
		find(player, R.id.imgPlay).performClick();
		find(player, R.id.imgStop).performClick();
		assertFalse(player.isPlaying());
		// Stop removes the notification.
		assertEquals(null, notification());
		// The last song plays to its end: the button shows "play" and a headset unplug starts nothing
		find(player, R.id.imgShuffle).performClick();
		list(a.getSongsFragment(), R.id.songList).performItemClick(null, 3, 0);
		// Dusk is 60000 ms long, so 61000 ms of idling plays it past its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61000));
		assertEquals("There is no next song.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.icon_play, shadowOf(((ImageView) find(player, R.id.imgPlay)).getDrawable()).getCreatedFromResId());
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		// Plugging in and unplugging after the end leave the player stopped.
		assertFalse(player.isPlaying());
	}

	/** Notification buttons and system events reach the player through PlayerService's receiver. */
	@Test
	public void notificationAndSystemEvents() {
		PlayerActivity a = startWithService();
		PlayerFragment player = a.getPlayerFragment();
		list(a.getSongsFragment(), R.id.songList).performItemClick(null, 0, 0);
		idle();
		// PLAY toggles as the button does: the first pauses and the second resumes.
		send(VoltIntent.PLAY);
		assertFalse(player.isPlaying());
		send(VoltIntent.PLAY);
		assertTrue(player.isPlaying());
		send(VoltIntent.FORWARD);
		assertEquals("Two", player.getSong().getTitle());
		send(VoltIntent.PREVIOUS);
		assertEquals("One", player.getSong().getTitle());
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0)); // Not plugged in before: no pause
		assertTrue(player.isPlaying());
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertFalse(player.isPlaying());
		// Each of these broadcasts pauses playback; PLAY resumes it before the next one is sent.
		for (String action : new String[] { "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED",
				"android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED", "android.intent.action.PHONE_STATE" }) {
			send(VoltIntent.PLAY);
			send(new Intent(action));
			assertFalse(action, player.isPlaying());
		}
		// This Bluetooth audio event resumes playback.
		send(new Intent("android.bluetooth.headset.action.AUDIO_STATE_CHANGED"));
		assertTrue(player.isPlaying());
		send(VoltIntent.STOP);
		assertFalse(player.isPlaying());
		assertEquals(null, notification());
		// After STOP each broadcast is still handled once
		send(VoltIntent.PLAY);
		// One PLAY leaves the player playing; a receiver that handled it twice would toggle it
		// back off.
		assertTrue(player.isPlaying());
		assertEquals("One|Alpha", notification());
		send(VoltIntent.FORWARD);
		assertEquals("Two", player.getSong().getTitle());
	}

	/** The sync started with PlayerActivity leaves one row per MediaStore song, also when run again. */
	@Test
	public void songSync() {
		PlayerActivity a = startPlayer();
		SongDAO dao = ServiceLocator.instance().getSongDAO();
		// Store ids 1 to 4 come from the songs added before the test.
		assertEquals("[1, 2, 3, 4]", dao.findAllStoreIds().toString());
		MediaStoreProvider.addSong("/music/4.mp3", "Bravo", "Night", "Fog", 5, 1000);
		// Reloading MediaHolder first lets the sync task see the fifth song.
		MediaHolder.instance().reload();
		new UpdateSongsDatabaseTask(a).execute();
		idle();
		// One row is added for store id 5, and none of ids 1 to 4 are duplicated.
		assertEquals("[1, 2, 3, 4, 5]", dao.findAllStoreIds().toString());
		assertEquals("[One, Two, Three, Dusk, Fog]", rows(find(a.getSongsFragment(), R.id.songList)));
		MediaStoreProvider.clear();
		MediaStoreProvider.addSong("/music/0.mp3", "Alpha", "First", "One", 1, 200000);
		MediaHolder.instance().reload();
		new UpdateSongsDatabaseTask(a).execute();
		idle();
		// Rows whose store ids have left the MediaStore are deleted.
		assertEquals("[1]", dao.findAllStoreIds().toString());
	}

	/** Songs by numeric track number, else title, unusable ones last; albums by title, untitled last. */
	@Test
	public void sortOrders() {
		List<Song> songs = new ArrayList<Song>(List.of(song("10", "Ten"), new Song((String) null), song("2", "Two")));
		Collections.sort(songs, new SongComparator());
		// Track numbers compare as numbers, so "2" comes before "10", an order that string
		// comparison would reverse. The song with a null title goes last.
		assertEquals("[Two, Ten]", songs.subList(0, 2).toString());
		// Track numbers that are not numeric fall back to titles, so Bee sorts after Ant.
		assertTrue(new SongComparator().compare(song("b", "Bee"), song("a", "Ant")) > 0);
		// A song with no track number sorts before one that has a number.
		assertTrue(new SongComparator().compare(song(null, "Ant"), song("1", "Bee")) < 0);
		List<Album> albums = new ArrayList<Album>(List.of(new Album((String) null), new Album("b"), new Album("B"), new Album("a")));
		Collections.sort(albums, new AlbumComparator());
		// Titles compare with case, uppercase first: 'B' (66) sorts before 'a' (97). The untitled
		// album goes last.
		assertEquals("[B, a, b, null]", albums.toString());
		// Each order holds both ways: no track number comes before any number, whatever the titles;
		// unusable songs, untitled albums and unnamed artists are equal among themselves
		assertTrue(new SongComparator().compare(song("2", "Ant"), song(null, "Mid")) > 0);
		// A null argument counts as equal to an unusable song.
		assertEquals(0, new SongComparator().compare(new Song((String) null), null));
		assertEquals(0, new AlbumComparator().compare(new Album((String) null), null));
		assertEquals(0, new ArtistComparator().compare(new Artist((String) null), null));
	}

	@Test
	public void timeStrings() {
		// 999 ms is less than a second and shows as 00:00.
		assertEquals("00:00", TimeUtil.getTimeString(999));
		// 65999 ms holds 65 whole seconds, which show as 01:05.
		assertEquals("01:05", TimeUtil.getTimeString(65999));
		// 3725000 ms is 1 h 2 min 5 s; an hours field appears once the time reaches an hour.
		assertEquals("01:02:05", TimeUtil.getTimeString(3725000));
		// 360000000 ms is 100 hours, which widens the hours field to three digits.
		assertEquals("100:00:00", TimeUtil.getTimeString(360000000L));
	}

	/** Next, previous and shuffle in the current playlist, and the rules "Current" keeps. */
	@Test
	public void playlistRules() {
		PlayerActivity a = startPlayer();
		PlaylistFragment lists = a.getPlaylistFragment();
		List<Song> all = MediaHolder.instance().getSongs();
		Song one = all.get(0), two = all.get(1), three = all.get(2);
		// One, Two and Three become "Current", which is also written to the database.
		lists.setCurrentPlaylist(new PlaylistDTO("Current", new ArrayList<Song>(all.subList(0, 3))));
		idle();
		PlaylistDAO dao = ServiceLocator.instance().getPlaylistDAO();
		assertEquals("[One, Two, Three]", dao.findDTOByTitle("Current").getSongs().toString());
		// With no current song, next gives the first one.
		assertEquals(one, lists.getNextSong(null, false));
		assertEquals(three, lists.getNextSong(two, false));
		// Neither direction wraps: there is no song after the last or before the first.
		assertEquals(null, lists.getNextSong(three, false));
		assertEquals(null, lists.getPreviousSong(one, false));
		assertEquals(two, lists.getPreviousSong(three, false));
		// A song that is not in the list has no previous song.
		assertEquals(null, lists.getPreviousSong(all.get(3), false));
		// Across 20 shuffled draws, the current song is not drawn again.
		for (int i = 0; i < 20; i++)
			assertNotSame(two, lists.getNextSong(two, true));
		// "Current" is not renamed; its order, bulk adds and songs past 100 are not saved
		find(lists, R.id.imgRename).performClick();
		assertEquals(null, ShadowDialog.getLatestDialog());
		((DragSortListView) find(lists, R.id.songList)).moveItem(0, 2);
		// Three songs plus 97 plus 1 give 101, which is past the 100 that "Current" saves.
		lists.enqueue(Collections.nCopies(97, one));
		lists.enqueue(two);
		idle();
		assertEquals(101, lists.getCurrentPlaylist().getSongs().size());
		assertEquals("Create a playlist to save more than 100 songs.", ShadowToast.getTextOfLatestToast());
		// The saved copy keeps the original three songs in their original order.
		assertEquals("[One, Two, Three]", dao.findDTOByTitle("Current").getSongs().toString());
		lists.setCurrentPlaylist(new PlaylistDTO("Current", new ArrayList<Song>(List.of(one))));
		assertSame(one, lists.getNextSong(one, true)); // No other song to draw
		// Songs equal but for path, length or store id hash alike; songs lacking a track number or album are equal too
		assertEquals(one.hashCode(), new Song(one.getAlbum(), one.getTrackNumber(), one.getTitle(), "/copy.mp3").hashCode());
		assertEquals(song(null, "One"), song(null, "One"));
		// The current playlist saved in the preferences is read back
		lists.setCurrentPlaylist(new PlaylistDTO("Current", new ArrayList<Song>(List.of(two, three))));
		// When loaded back, the playlist saved to the preferences replaces the one set after the
		// save.
		lists.saveCurrentPlaylist();
		lists.setCurrentPlaylist(new PlaylistDTO("Current", new ArrayList<Song>(List.of(one))));
		lists.loadCurrentPlaylist();
		assertEquals("Current [Two, Three]", lists.getCurrentPlaylist().getTitle() + " " + lists.getCurrentPlaylist().getSongs());
	}

	/** The player opened again makes its views anew: the Artists search box filters them. */
	@Test
	public void reopenedPlayerSearches() {
		startPlayer();
		// The search text goes into the second activity's own search box.
		PlayerActivity a = startPlayer();
		type(a.getArtistsFragment(), "BR");
		assertEquals("[Bravo]", rows(find(a.getArtistsFragment(), R.id.artistList)));
	}

	/** MediaHolder groups songs by artist name, and albums by artist and title. */
	@Test
	public void mediaGrouping() {
		// Bravo also gets an album titled "First", like Alpha's album.
		MediaStoreProvider.addSong("/music/9.mp3", "Bravo", "First", "Echo", 5, 1000);
		startPlayer();
		MediaHolder holder = MediaHolder.instance();
		assertEquals("[One, Two, Three]", holder.getAllArtistSongs(new Artist("Alpha")).toString());
		assertEquals("[Dusk, Echo]", holder.getAllArtistSongs(new Artist("Bravo")).toString());
		// The two "First" albums stay separate because albums differ by artist, which makes four
		// in all.
		assertEquals(4, holder.getArtistAlbums(null).size());
		assertEquals("[Echo]", holder.getAlbumSongs(new Album(new Artist("Bravo"), "First")).toString());
		// Each library load closes its MediaStore cursor
		Robolectric.setupContentProvider(KeptCursors.class, "media");
		KeptCursors.given.clear();
		assertEquals(5, MusicUtil.loadMedia(RuntimeEnvironment.getApplication().getContentResolver()).size());
		// The first cursor handed out is closed by the end of the load.
		assertTrue(KeptCursors.given.get(0).isClosed());
	}

	/** The device's media provider, keeping the cursors it hands out. */
	public static class KeptCursors extends MediaStoreProvider {
		static final List<android.database.Cursor> given = new ArrayList<android.database.Cursor>();

		@Override
		public synchronized android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.Cursor cursor = super.query(uri, projection, selection, args, order);
			// Records each cursor so the test can check afterwards whether it was closed.
			given.add(cursor);
			return cursor;
		}
	}

	PlayerActivity startWithService() {
		// Creates PlayerService before the activity starts.
		Robolectric.buildService(PlayerService.class).create();
		return startPlayer();
	}

	static android.media.MediaPlayer mediaPlayer() {
		return PlayerService.instance().getMediaPlayer();
	}

	static Song song(String track, String title) {
		// A song with no album and no path, used by the comparator checks.
		return new Song((Album) null, track, title, null);
	}

	static View find(Fragment fragment, int id) {
		return fragment.getView().findViewById(id);
	}

	static ListView list(Fragment fragment, int id) {
		return (ListView) find(fragment, id);
	}

	static String text(Fragment fragment, int id) {
		return ((TextView) find(fragment, id)).getText().toString();
	}

	static void type(Fragment fragment, String text) {
		((EditText) find(fragment, R.id.txtSearch)).setText(text);
		idle();
	}

	static String current(PlayerActivity activity) {
		return activity.getPlaylistFragment().getCurrentPlaylist().getSongs().toString();
	}

	static String rows(View list) {
		List<Object> rows = new ArrayList<Object>();
		// Reads rows through the adapter, not the laid-out views, so rows that are off screen
		// count too.
		for (int i = 0; i < ((AdapterView<?>) list).getCount(); i++)
			rows.add(((AdapterView<?>) list).getItemAtPosition(i));
		return rows.toString();
	}

	/** Long-presses a row as the user does, then picks the context menu's item, if one is named. */
	static void longPress(ListView list, int row, String item) {
		// getChildAt reaches only rows that are laid out, so the row must be on screen.
		list.getChildAt(row).performLongClick();
		idle();
		if (item != null) {
			ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
			// Only the first menu item is checked and picked.
			assertEquals(item, menu.getItemAtPosition(0).toString());
			menu.performItemClick(null, 0, 0);
			idle();
		}
	}

	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The ongoing notification's song and artist as shown, or null when none is shown. */
	static String notification() {
		Context context = RuntimeEnvironment.getApplication();
		List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		if (shown.isEmpty())
			return null;
		// The notification must be ongoing, so the user cannot swipe it away.
		assertTrue((shown.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Inflates the notification's RemoteViews to read its texts as they are shown.
		View view = shown.get(0).contentView.apply(context, (ViewGroup) null);
		return ((TextView) view.findViewById(R.id.txtSong)).getText() + "|" + ((TextView) view.findViewById(R.id.txtArtist)).getText();
	}

	static void send(VoltIntent action) {
		send(new Intent(action.getAction()));
	}

	static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Runs the main looper so registered receivers handle the broadcast before the caller
		// checks the result.
		idle();
	}
}
