package com.norsaria.rai2016;

import adapters.ListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import entities.Chanson;
import entities.ChansonsAlbum;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ListDisplay extends Activity implements AudioManager.OnAudioFocusChangeListener {

	ListAdapter adapter;
	ImageView imgplay, imgNext, imgPrev, imgAleatoir, imgHome;
	SeekBar seekbar;
	TextView txtstarttime, txtendtime;
	private AudioManager mAudioManager;
	private int mediaFileLengthInMilliseconds;
	private boolean aleatoir;
	MediaPlayer sdrPlayer;
	Uri myUri;
	ListView listView;
	List<Chanson> chansons = new ArrayList<Chanson>();
	String dossier = null;
	String year = null;
	protected XmlPullParser parser;
	protected XmlPullParserFactory xmlPullParserFactory;
	private String xmlPath = null;
	int actuelPosition = 0;
	Runnable progressUpdate;
	private final Handler handler = new Handler();
	View selectedView;
	private int selectionColor;
	static List<ChansonsAlbum> mesChansons = new ArrayList<ChansonsAlbum>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_display);

		// Recuperation info sur album choisie
		Intent intent = getIntent();
		dossier = intent.getStringExtra("dossier");
		year = intent.getStringExtra("year");

		// On masque tout sauf la view loading_panel
		findViewById(R.id.mobile_list).setVisibility(View.GONE);
		findViewById(R.id.simo).setVisibility(View.GONE);
		findViewById(R.id.seekbar).setVisibility(View.GONE);
		findViewById(R.id.scrolLyt1).setVisibility(View.GONE);
		findViewById(R.id.test).setVisibility(View.GONE);

		// Couleur de selection (noir translucide)
		selectionColor = Color.parseColor("#40000000");

		// //////////////////////////////////ADMOB///////////////////////////////////////////////////
		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// lien du fichier xml de l'album
		xmlPath = "http://www.streaming-host.example/000001/azert123/Streaming/music/"
				+ dossier + "/" + year + ".xml";

		// Recup objets des elements sur l'interface utilisateur (view)
		txtstarttime = findViewById(R.id.xstarttimer);
		txtendtime = findViewById(R.id.xendtimer);
		seekbar = findViewById(R.id.seekBar1);
		imgplay = findViewById(R.id.imgbtnplypause);
		imgNext = findViewById(R.id.nextBtn);
		imgPrev = findViewById(R.id.prevBtn);
		imgAleatoir = findViewById(R.id.aleatoirBtn);
		imgHome = findViewById(R.id.homeBtn);

		// Request audio focus for playback
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		// Objet de type parse pour chercher dans xml
		try {
			xmlPullParserFactory = XmlPullParserFactory.newInstance();
			xmlPullParserFactory.setNamespaceAware(false);
			parser = xmlPullParserFactory.newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// ///////////////PARTIE MUSIQUE///////////////////////////////////////////////////////////////////
		// Recuperation des elements sonores dans le xml
		sdrPlayer = new MediaPlayer();
		listView = findViewById(R.id.mobile_list);
		// Albums already fetched are kept in a static list that outlives this activity, matched by
		// folder and year, so a revisit skips the download.
		if (!mesChansons.isEmpty()) {
			boolean exist = false;
			for (ChansonsAlbum ch : mesChansons) {
				if (ch.getDossier().equals(dossier) && ch.getYear().equals(year)) {
					chansons = new ArrayList<>();
					chansons.addAll(ch.getChansons());
					adapter = new ListAdapter(ListDisplay.this, R.layout.activity_listview,
							chansons);
					listView.setAdapter(adapter);
					// On affiche tous les elements
					findViewById(R.id.mobile_list).setVisibility(View.VISIBLE);
					findViewById(R.id.simo).setVisibility(View.VISIBLE);
					findViewById(R.id.seekbar).setVisibility(View.VISIBLE);
					findViewById(R.id.scrolLyt1).setVisibility(View.VISIBLE);
					findViewById(R.id.test).setVisibility(View.VISIBLE);
					findViewById(R.id.loadingPanel1).setVisibility(View.GONE);
					startPlaying();
					exist=true;
				}
			}
			// Only download when no cached album matched; a match has already filled the list and
			// started playback.
			if(!exist){
				BackgroundAsyncTask backgroundAsyncTask = new BackgroundAsyncTask();
				backgroundAsyncTask.execute(ListDisplay.this, xmlPath);
			}
		} else {
			BackgroundAsyncTask backgroundAsyncTask = new BackgroundAsyncTask();
			backgroundAsyncTask.execute(ListDisplay.this, xmlPath);
		}

		// Clique sur image play pour lancer la lecture de la chanson
		play();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				aleatoir = false;
				System.out
						.println("==========================POSITION DU LECTEUR===================="
								+ position);
				// Selecting a song discards the old player entirely and builds a new one, which
				// startPlaying then configures.
				sdrPlayer.stop();
				sdrPlayer.release();
				sdrPlayer = new MediaPlayer();
				selectedView = getViewByPosition(position, listView);
				selectedView.setBackgroundColor(selectionColor);
				actuelPosition = position;
				startPlaying();
			}
		});

		seekbar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (sdrPlayer.isPlaying()) {
					SeekBar sb = (SeekBar) v;
					// Progress is 0 to 100; the length is divided first, so a 185000 ms song at 50
					// seeks to 1850*50 = 92500 ms, losing up to 99 ms per step.
					int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100)
							* sb.getProgress();
					sdrPlayer.seekTo(playPositionInMillisecconds);
				}
				return false;
			}
		});
		// This listener is attached to the first player only; players created later by next,
		// previous or item clicks do not update secondary progress.
		sdrPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				seekbar.setSecondaryProgress(percent);
			}
		});
		// Recherche chanson suivante (fleche next)
		imgNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aleatoir = false;
				sdrPlayer.stop();
				sdrPlayer.release();
				sdrPlayer = new MediaPlayer();
				actuelPosition++;
				Toast.makeText(getBaseContext(), "التالي",
						Toast.LENGTH_SHORT).show();
				startPlaying();
			}
		});
		// Recherche chanson precedente (fleche previous)
		imgPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aleatoir = false;
				sdrPlayer.stop();
				sdrPlayer.release();
				sdrPlayer = new MediaPlayer();
				// Previous wraps from the first song to the last; "next" relies on the modulo in
				// startPlaying instead.
				if (actuelPosition == 0) {
					actuelPosition = chansons.size() - 1;
				} else {
					actuelPosition--;
				}
				Toast.makeText(getBaseContext(), "السابق",
						Toast.LENGTH_SHORT).show();
				startPlaying();
			}
		});

		imgAleatoir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sdrPlayer.stop();
				sdrPlayer.release();
				sdrPlayer = new MediaPlayer();
				aleatoir = true;
				Toast.makeText(getBaseContext(), "تشغيل عشوائي",
						Toast.LENGTH_SHORT).show();
				startPlaying();
			}
		});
		// Home
		imgHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ListDisplay.this, MainActivity.class);
				sdrPlayer.stop();
				startActivity(intent);
				finish();
			}
		});

	}

	public void play() {
		imgplay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Refreshes the end-time label each press because the duration may not have been
				// known when the song was loaded.
				mediaFileLengthInMilliseconds = sdrPlayer.getDuration(); // getDuration()
																		// is in
																		// millisecond
				int secondsdur = mediaFileLengthInMilliseconds / 1000 % 60;
				int minutesdur = (mediaFileLengthInMilliseconds / (60 * 1000))
						% 60;
				txtendtime.setText(pad(minutesdur) + "." + pad(secondsdur));
				if (!sdrPlayer.isPlaying()) {
					sdrPlayer.start();
					// on change l'image
					imgplay.setImageResource(R.drawable.pause_btn);
					Toast.makeText(getBaseContext(), "تشغيل",
							Toast.LENGTH_SHORT).show();
					txtstarttime.clearAnimation();
				} else {
					sdrPlayer.pause();
					// on met txtstarttime aussitot clignotant
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(100); // You can manage the time of the
											// blink with this parameter
					anim.setStartOffset(20);
					anim.setRepeatCount(Animation.INFINITE);
					txtstarttime.startAnimation(anim);
					// Change the image
					imgplay.setImageResource(R.drawable.play_btn);
					Toast.makeText(getBaseContext(), "إيقاف", Toast.LENGTH_SHORT)
							.show();
				}
				// lancement du seekbar
				primarySeekBarProgressUpdater();
			}
		});
	}

	private void primarySeekBarProgressUpdater() {
		// actuelPosition only ever grows on "next" and auto-advance, so the modulo maps it back
		// into range; with 3 songs, position 4 selects row 1. An empty list throws here.
		selectedView = getViewByPosition(actuelPosition % chansons.size(),
				listView);
		selectedView.setBackgroundColor(selectionColor);
		// percentage of "was playing"/"song length"
		seekbar.setProgress((int) (((float) sdrPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));
		// Within the last second of the song, advance to the next track; the check runs once per
		// second from the posted Runnable.
		if (sdrPlayer.getCurrentPosition() + 1000 >= mediaFileLengthInMilliseconds) {
			actuelPosition++;
			Toast.makeText(getBaseContext(), "التالي",
					Toast.LENGTH_SHORT).show();
			startPlaying();
		}
		if (sdrPlayer.isPlaying()) {
			handler.removeCallbacks(progressUpdate);
			progressUpdate = new Runnable() {
				public void run() {
					primarySeekBarProgressUpdater();
					int elapsed = sdrPlayer.getCurrentPosition();
					int elapsedsecond = elapsed / 1000 % 60;
					int elapsedminute = (elapsed / (60 * 1000)) % 60;
					// Displaying time completed playing
					txtstarttime.setText(pad(elapsedminute) + "." + pad(elapsedsecond));
				}
			};
			// Each run posts itself again while playing; the pending run of the previous chain is
			// removed above, so one chain of updates runs at a time.
			handler.postDelayed(progressUpdate, 1000);
		}
	}

	/**
	 * Pads minutes or seconds to two digits, so 7 gives "07" and 42 gives "42".
	 */
	private String pad(int value) {
		if (value >= 10)
			return String.valueOf(value);
		else
			return "0" + value;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(progressUpdate);
		sdrPlayer.release();
		mAudioManager.abandonAudioFocus(this);
	}

	private void startPlaying() {
		if (aleatoir) {
			Random r = new Random();
			// Shuffle picks any index from 0 to size-1, possibly the song already playing; an
			// empty list makes nextInt throw.
			actuelPosition = r.nextInt(chansons.size());
		}
		// Same wrap as in the progress updater: positions past the end restart at 0, so "next" on
		// the last song plays the first.
		myUri = Uri.parse(chansons.get(actuelPosition % chansons.size())
				.getUrl());

		// A player that is still playing is replaced, because setDataSource is only accepted on a
		// fresh or reset MediaPlayer.
		if (sdrPlayer.isPlaying()) {
			sdrPlayer.stop();
			sdrPlayer.release();
			sdrPlayer = new MediaPlayer();
		}
		try {
			sdrPlayer.setDataSource(ListDisplay.this, myUri);
			sdrPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Synchronous prepare blocks the UI thread until the stream is buffered enough; on
			// IOException the player stays unprepared and nothing is started.
			sdrPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// On rend transparent la ligne qui annonçait dernier appui clique
		for (int i = 0; i < chansons.size(); i++) {
			selectedView = getViewByPosition(i, listView);
			selectedView.setBackgroundColor(Color.TRANSPARENT);
		}
		// On colore la chanson qu'on va charger
		selectedView = getViewByPosition(actuelPosition % chansons.size(),
				listView);
		selectedView.setBackgroundColor(selectionColor);

		// Duration is read after prepare; 185000 ms gives minutes 3 and seconds 5, shown as "03.05".
		mediaFileLengthInMilliseconds = sdrPlayer.getDuration(); // getDuration() is in millisecond

		// on affiche la duree de la chanson (fin)
		int secondsdur = mediaFileLengthInMilliseconds / 1000 % 60;
		int minutesdur = (mediaFileLengthInMilliseconds / (60 * 1000)) % 60;
			
		txtendtime.setText(pad(minutesdur) + "." + pad(secondsdur));

		// on lance la chanson
		sdrPlayer.start();
		imgplay.setImageResource(R.drawable.pause_btn);
		txtstarttime.clearAnimation();
		primarySeekBarProgressUpdater();
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
		startActivity(new Intent(ListDisplay.this, MainActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent(ListDisplay.this, MainActivity.class);
			sdrPlayer.stop();
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/* Get the view at a position: the visible child, or one built by the adapter */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;

		// Rows outside the visible range have no child view, so the adapter builds a detached one;
		// coloring it does not change the screen.
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Any focus change first rewrites the end-time label from the current duration.
		mediaFileLengthInMilliseconds = sdrPlayer.getDuration(); // getDuration() is in millisecond!!!!!
		int secondsdur = mediaFileLengthInMilliseconds / 1000 % 60;
		int minutesdur = (mediaFileLengthInMilliseconds / (60 * 1000)) % 60;
	
		txtendtime.setText(pad(minutesdur) + "." + pad(secondsdur));
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			// resume playback at full volume, also after a duck
			sdrPlayer.setVolume(1.0f, 1.0f);
			sdrPlayer.start();
			imgplay.setImageResource(R.drawable.pause_btn);
			Toast.makeText(getBaseContext(), "تشغيل", Toast.LENGTH_SHORT)
					.show();
			txtstarttime.clearAnimation();
			primarySeekBarProgressUpdater(); // lancement du seekBar
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			// Lost focus for an unbounded amount of time: pause playback
			sdrPlayer.pause();
			// on met txtstarttime aussitot clignotant
			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(100); // You can manage the time of the blink with
									// this parameter
			anim.setStartOffset(20);
			anim.setRepeatCount(Animation.INFINITE);
			txtstarttime.startAnimation(anim);
			// On change l'image
			imgplay.setImageResource(R.drawable.play_btn);
			Toast.makeText(getBaseContext(), "إيقاف", Toast.LENGTH_SHORT)
					.show();
			// lancement du seekBar
			primarySeekBarProgressUpdater();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// Lost focus for a short time: pause playback
			if (sdrPlayer.isPlaying())
				sdrPlayer.pause();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			// Lost focus for a short time, but it's ok to keep playing
			// at an attenuated level
			if (sdrPlayer.isPlaying())
				sdrPlayer.setVolume(0.1f, 0.1f);
			break;
		}

	}

	
	// Classe definie pour le chargement asynchrone du xml
	private class BackgroundAsyncTask extends AsyncTask<Object, Void, List<Chanson>> {

		Context context;

		// AsyncTask abstract methods :
		protected List<Chanson> doInBackground(Object... path) {
			context = (Context) path[0];
			URL url = null;
			List<Chanson> returnedResult = new ArrayList<Chanson>();
			try {
				url = new URL((String) path[1]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			HttpURLConnection conn = null;
			try {
				// If the URL was malformed, url is still null here and openConnection throws a
				// NullPointerException, which is not caught.
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(20000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				// A null encoding lets the parser detect it from the XML declaration.
				parser.setInput(is, null);
				returnedResult = getLoadedXmlValues(parser);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} finally {
				if (conn != null)
					conn.disconnect();
			}
			return returnedResult;
		}

		@Override
		protected void onPostExecute(List<Chanson> maList) {
			super.onPostExecute(maList);
			// An empty result, from a network or parse failure, leaves the loading panel shown and
			// nothing plays; nor does a result that comes after the activity was destroyed.
			if (!maList.isEmpty() && !isDestroyed()) {
				chansons = new ArrayList<>();
				chansons.addAll(maList);
				ChansonsAlbum ch = new ChansonsAlbum();
				ch.setDossier(dossier);
				ch.setYear(year);
				ch.setChansons(chansons);
				// The album is cached under its folder and year so later visits can reuse it
				// without a download.
				mesChansons.add(ch);
				adapter = new ListAdapter(context, R.layout.activity_listview,
						chansons);
				listView.setAdapter(adapter);
				findViewById(R.id.mobile_list).setVisibility(View.VISIBLE);
				findViewById(R.id.simo).setVisibility(View.VISIBLE);
				findViewById(R.id.seekbar).setVisibility(View.VISIBLE);
				findViewById(R.id.scrolLyt1).setVisibility(View.VISIBLE);
				findViewById(R.id.test).setVisibility(View.VISIBLE);
				findViewById(R.id.loadingPanel1).setVisibility(View.GONE);
				selectedView = getViewByPosition(actuelPosition
						% chansons.size(), listView);
				selectedView.setBackgroundColor(selectionColor);
				startPlaying();
			}
		}

		private List<Chanson> getLoadedXmlValues(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			int eventType = parser.getEventType();
			List<Chanson> chansons = new ArrayList<Chanson>();
			Chanson chanson = new Chanson();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// nextText consumes up to the closing tag, so the following next() moves past
					// the element.
					if (tag.equals("titre")) {
						chanson.setTitre(parser.nextText());
					}
					if (tag.equals("url")) {
						chanson.setUrl(parser.nextText());
					}

				}
				// A song is emitted once both its title and URL have been read, in either order,
				// and a fresh one is started; extra tags between songs are ignored.
				if (chanson.getTitre() != null && chanson.getUrl() != null) {
					System.out
							.println("====================================" + chanson.toString());
					chansons.add(chanson);
					chanson = new Chanson();
				}

				eventType = parser.next();
			}
			return chansons;
		}

	}

}
