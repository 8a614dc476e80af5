/*
 * Drives ListDisplay under Robolectric against a local HTTP server that the JVM proxy settings put
 * in front of every plain HTTP request. Before each test, the static song cache is emptied, every
 * media source is given a fixed duration and the server starts; after each test, it stops. The
 * helpers open the activity and wait for its song list, read the playing URI, the highlighted row,
 * button icons and the main queue size, and move the clock on, so each test checks playback,
 * navigation, timing, audio focus and teardown through views and shadows.
 */
package com.norsaria.rai2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.util.DataSource;

import streaming.StreamingHost;

@RunWith(RobolectricTestRunner.class)
public class ListDisplayTest {

	/**
	 * The prefix of the test album's song URLs: song n of the rai 2016 album is this prefix plus n
	 * plus ".mp3".
	 */
	static final String SONGS = "http://www.streaming-host.example/000001/azert123/Streaming/music/rai/2016-";
	/**
	 * The row background colour that highlighted() treats as the current song.
	 */
	static final int SELECTED = 0x40000000;

	StreamingHost host;
	ActivityController<ListDisplay> controller;
	ListDisplay activity;

	@Before
	public void startHost() throws Exception {
		// mesChansons is static and outlives activity instances, so clearing it keeps one test's
		// downloads from serving the next and keeps request counts exact.
		ListDisplay.mesChansons.clear();
		// Every source reports 185000 ms (3 min 5 s), which the timing, seek and end-timer checks
		// depend on.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(185000, 0));
		host = proxiedHost("stubs/albums");
	}

	@After
	public void stopHost() {
		host.stop();
	}

	StreamingHost proxiedHost(String albums) throws Exception {
		// Port 0 lets the OS pick a free port; getPort then reads the one actually bound.
		StreamingHost streamingHost = new StreamingHost(new File(albums), 0);
		// These properties are process-wide, so the most recent host wins; a test that swaps
		// folders stops the old host first.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(streamingHost.getPort()));
		return streamingHost;
	}

	/** Starts ListDisplay on an album, as MainActivity does, and idles until its list is filled. */
	void open(Intent intent) throws InterruptedException {
		// setup() takes the activity through create, start and resume before polling begins.
		controller = Robolectric.buildActivity(ListDisplay.class, intent).setup();
		activity = controller.get();
		// Up to 100 rounds of 50 ms, about 5 s, sleeping the test thread and then running the
		// main-looper tasks due, so a result posted from another thread gets delivered; an album
		// that never fills uses all 100 rounds.
		for (int i = 0; i < 100 && activity.chansons.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void open(String dossier, String year) throws InterruptedException {
		open(new Intent().putExtra("dossier", dossier).putExtra("year", year));
	}

	void openAlbum() throws InterruptedException {
		open("rai", "2016");
	}

	String playing() {
		// Asserts playback first, so every caller also checks that something is playing.
		assertTrue(activity.sdrPlayer.isPlaying());
		return shadowOf(activity.sdrPlayer).getSourceUri().toString();
	}

	int highlighted() {
		ListView list = activity.findViewById(R.id.mobile_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only the visible child rows are checked, and each is cast to ColorDrawable; -1 means
			// no row carries the colour.
			if (((ColorDrawable) list.getChildAt(i).getBackground()).getColor() == SELECTED) {
				return i;
			}
		}
		return -1;
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	int imageOf(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable())
				.getCreatedFromResId();
	}

	int queued() {
		// Counts the messages waiting on the main queue, which shows whether song changes pile up
		// pending callbacks.
		return ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize();
	}

	void tick(int seconds) {
		// Moves the paused looper's clock forward and runs every message that falls due in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void opensAnAlbumFromTheHomeScreen() throws Exception {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		((ListView) home.findViewById(R.id.albums)).performItemClick(null, 0, 0);
		// Opens with the exact intent the home screen produced, so the extras are carried through
		// unchanged.
		open(shadowOf(home).getNextStartedActivity());

		ListView list = activity.findViewById(R.id.mobile_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		assertEquals(Arrays.asList("rai 2016 song 1", "rai 2016 song 2", "rai 2016 song 3"), titles);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.loadingPanel1).getVisibility());
		assertEquals(SONGS + "1.mp3", playing());
		// 185000 ms is 3 min 5 s, shown as minutes then seconds, "03.05".
		assertEquals("03.05", ((TextView) activity.findViewById(R.id.xendtimer)).getText().toString());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void revisitComesFromTheCacheWithoutDownload() throws Exception {
		openAlbum();
		// Snapshot after the first download, so the second open can be checked to add no request
		// at all.
		int requests = host.getRequests();

		openAlbum();

		assertEquals(requests, host.getRequests());
		assertEquals(3, activity.chansons.size());
		assertEquals(SONGS + "1.mp3", playing());

		open("chaabi", "2016");
		// A different album costs exactly one more request, and here it ends with no songs.
		assertEquals(requests + 1, host.getRequests());
		assertTrue(activity.chansons.isEmpty());
	}

	@Test
	public void albumTheHostLacksKeepsTheLoadingPanel() throws Exception {
		open("absent", "1999");

		// A single request with no retry; the host answers 404 for a missing file, so the panel
		// stays up and the list hidden.
		assertEquals(1, host.getRequests());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingPanel1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.mobile_list).getVisibility());
		assertFalse(activity.sdrPlayer.isPlaying());
	}

	@Test
	public void songThatFailsToLoadStartsNothing() throws Exception {
		// Only the first song's source throws, so the list still appears, nothing starts, and next
		// moves on to song 2.
		ShadowMediaPlayer.addException(DataSource.toDataSource(SONGS + "1.mp3"), new IOException());
		openAlbum();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.mobile_list).getVisibility());
		assertFalse(activity.sdrPlayer.isPlaying());
		click(R.id.nextBtn);
		assertEquals(SONGS + "2.mp3", playing());
	}

	@Test
	public void songIsTakenOnceTitleAndUrlAreReadInEitherOrder() throws Exception {
		host.stop();
		// Stopped first so that the proxy port is taken from the new host.
		host = proxiedHost("src/test/resources/albums");
		open("orders", "2001");

		// The folder's album lists its entries with title and URL in differing orders; both must
		// be read, and the second is checked field by field.
		assertEquals(2, activity.chansons.size());
		assertEquals("second", activity.chansons.get(1).getTitre());
		assertEquals("http://www.streaming-host.example/second.mp3", activity.chansons.get(1).getUrl());
	}

	@Test
	public void playPauseTogglesAndBlinksWhilePaused() throws Exception {
		openAlbum();

		click(R.id.imgbtnplypause);
		assertFalse(activity.sdrPlayer.isPlaying());
		assertEquals(R.drawable.play_btn, imageOf(R.id.imgbtnplypause));
		// While paused, the elapsed timer carries an animation; resuming clears it to null.
		assertTrue(activity.findViewById(R.id.xstarttimer).getAnimation() != null);

		click(R.id.imgbtnplypause);
		assertEquals(SONGS + "1.mp3", playing());
		assertEquals(R.drawable.pause_btn, imageOf(R.id.imgbtnplypause));
		assertNull(activity.findViewById(R.id.xstarttimer).getAnimation());
	}

	@Test
	public void nextAndPreviousWrapAtBothEnds() throws Exception {
		openAlbum();

		// Previous from the first song wraps to the last, row 2; next from the last wraps back to
		// row 0.
		click(R.id.prevBtn);
		assertEquals(SONGS + "3.mp3", playing());
		assertEquals(2, highlighted());

		click(R.id.nextBtn);
		assertEquals(SONGS + "1.mp3", playing());
		assertEquals(0, highlighted());

		// Two more next clicks must leave the main queue no longer than before.
		int queued = queued();
		click(R.id.nextBtn);
		click(R.id.nextBtn);
		assertEquals(queued, queued());
	}

	@Test
	public void shufflePlaysRandomSongsOfTheAlbum() throws Exception {
		openAlbum();
		Set<String> played = new HashSet<>();

		for (int i = 0; i < 20; i++) {
			click(R.id.aleatoirBtn);
			played.add(playing());
		}

		// More than one distinct URL over 20 clicks, all from the album's three songs.
		assertTrue(played.size() > 1);
		assertTrue(Arrays.asList(SONGS + "1.mp3", SONGS + "2.mp3", SONGS + "3.mp3").containsAll(played));
	}

	@Test
	public void tappingASongPlaysAndHighlightsIt() throws Exception {
		openAlbum();
		ListView list = activity.findViewById(R.id.mobile_list);

		list.performItemClick(list.getChildAt(1), 1, 1);

		assertEquals(SONGS + "2.mp3", playing());
		assertEquals(1, highlighted());
	}

	@Test
	public void touchingTheSeekBarSeeksToThatShare() throws Exception {
		openAlbum();
		SeekBar seekBar = activity.findViewById(R.id.seekBar1);
		// The middle of the track, half the width between the paddings, so DOWN and UP there give
		// 50% of 185000 ms, 92500.
		float x = seekBar.getPaddingLeft()
				+ (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
		long now = SystemClock.uptimeMillis();

		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(50, seekBar.getProgress());
		assertEquals(92500, activity.sdrPlayer.getCurrentPosition());
	}

	@Test
	public void everySecondTheTimeMovesAndTheLastSecondStartsTheNextSong() throws Exception {
		openAlbum();

		tick(7);
		assertEquals("00.07", ((TextView) activity.findViewById(R.id.xstarttimer)).getText().toString());
		// 7 s of 185000 ms is 3.78%, which the integer progress shows as 3.
		assertEquals(3, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());

		// 1.5 s before the end; one tick brings playback within the last second, which starts song
		// 2 and highlights row 1.
		activity.sdrPlayer.seekTo(183500);
		tick(1);
		assertEquals(SONGS + "2.mp3", playing());
		assertEquals(1, highlighted());
	}

	@Test
	public void audioFocusPausesResumesAndDucks() throws Exception {
		openAlbum();
		// Taken from the focus request ListDisplay made on opening.
		AudioManager.OnAudioFocusChangeListener listener = shadowOf(
				(AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;

		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(activity.sdrPlayer.isPlaying());
		assertEquals(R.drawable.play_btn, imageOf(R.id.imgbtnplypause));

		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(activity.sdrPlayer.isPlaying());
		assertEquals(R.drawable.pause_btn, imageOf(R.id.imgbtnplypause));

		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(activity.sdrPlayer.isPlaying());

		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		// A duckable loss keeps playing at volume 0.1; the next gain restores full volume 1.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(activity.sdrPlayer.isPlaying());
		assertEquals(0.1f, shadowOf(activity.sdrPlayer).getLeftVolume(), 0);

		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, shadowOf(activity.sdrPlayer).getLeftVolume(), 0);
	}

	@Test
	public void homeButtonAndBackKeyStopAndOpenTheHomeScreen() throws Exception {
		openAlbum();
		click(R.id.homeBtn);
		assertFalse(activity.sdrPlayer.isPlaying());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		openAlbum();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.sdrPlayer.isPlaying());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Destroying releases the player (END) and abandons focus with the activity itself as the
		// listener.
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.sdrPlayer).getState());
		assertEquals(activity, shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
				.getLastAbandonedAudioFocusListener());
		TextView elapsed = activity.findViewById(R.id.xstarttimer);
		// After destroy, two ticks must leave the cleared timer empty, proving the per-second
		// updates stopped.
		elapsed.setText("");
		tick(2);
		assertEquals("", elapsed.getText().toString());
	}
}
