/*
 * Runs a tilt-steered top-down driving game on a SurfaceView, with a loop thread that calls Step
 * to advance the game and then Draw to render it, at most once every 25 ms of uptime. Touch,
 * back-key and accelerometer callbacks arrive on other threads and change the same fields. The int
 * state picks the screen (menu, vehicle submenu, settings, high scores, play or game over), and
 * both Step and Draw branch on it. The first Draw only reads the canvas size and calls initialise,
 * which scales every bitmap to the screen width. During play, handle_obstacles spawns obstacles by
 * step count, Step scrolls them and scores or ends the run, and game over hands the score to
 * activities looked up by name in the app package. The host must call resume to start the loop and
 * pause to stop it, because the thread started by the constructor finds isRunning false and ends
 * at once.
 */
package com.car.racing.gamefree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

/**
 * Serves as its own render loop (Runnable), touch handler and accelerometer listener. The click
 * and long-click listeners are registered but do nothing, so all input goes through onTouch, back
 * and onSensorChanged.
 */
public class Surface extends SurfaceView implements Runnable, View.OnTouchListener, View.OnClickListener, View.OnLongClickListener, SensorEventListener{
/**
 * Written by pause and resume on the caller's thread and read by run on the loop thread. Volatile
 * makes the loop see the change and leave its while loop.
 */
volatile boolean isRunning = false;
/**
 * Becomes true only at the end of initialise. Until then Draw measures the canvas instead of
 * drawing, and the scaled bitmaps and the text paints are not ready.
 */
boolean initialised = false;
/**
 * Enlarged copies of the menu buttons, scaled to half the screen width instead of 0.4. Draw shows
 * them while the matching press flag is set.
 */
Bitmap selected_play_img,	selected_play_img2,	selected_play_img3,	selected_play_img4, selected_settings_img, selected_highscores_img;
Bitmap selected_exit_img,	selected_home_img,	selected_speed_img;
Thread thread = null;
SurfaceHolder ourholder;
Context context;
Activity activity;
/**
 * Stays -1 until the first Draw copies the canvas size. Step checks for -1 before it uses them.
 */
int width = -1, height = -1;
/**
 * The accelerometer reading stored when the calibrate bar is tapped. Steering and the settings
 * circle use sensory minus calibratey, so a device held at that angle counts as straight.
 */
float	calibratex = 0,	calibratey = 0;
/**
 * Chooses the axis mapping in onSensorChanged. When true, the sensor's Y axis becomes sensorx and
 * its negated X axis becomes sensory.
 */
boolean default_lanscape = false;
/**
 * Start position of the star that pops up when points are scored. Step moves it up 4 px per step
 * while scorestar_countdown is running.
 */
float scorestar_x = 100;
float scorestar_y = 200;
/**
 * Counts steps down from 20 after a scoring pass. Draw fades the pop-up star by this value and
 * hides it at 0.
 */
int scorestar_countdown = 0;
/**
 * cary is the top edge of the player's vehicle and carx its horizontal centre, both in pixels.
 */
float cary = 400;
float carx;
/**
 * Raw accelerometer values after the axis swap in onSensorChanged. speedx is only changed by the
 * screen-edge clamp in Step.
 */
float sensorx, sensory, speedx;
float sensitivity = 5;
/**
 * car_speed is how many pixels the street and obstacles move down per step. max_speed is the level
 * factor that obstacles_at_timeperiod sets, and Step multiplies it by height*0.001.
 */
float car_speed = 0, max_speed = 1;
/**
 * These three lists run in parallel: index i in each one describes the same obstacle, with x and y
 * as its centre. They must always be added to and removed from together, as create_obstacle and
 * Step do.
 */
ArrayList<Integer> obstaclex = new ArrayList<Integer>();
ArrayList<Integer> obstacley = new ArrayList<Integer>();
ArrayList<Integer> obstacletype = new ArrayList<Integer>();
/**
 * Holds one bitmap per obstacle type, indexed by the constants below. initialise replaces each one
 * with a copy scaled to 13% of the screen width.
 */
Bitmap obstacle_img[] = new Bitmap[16];
/**
 * Obstacle type ids, each one an index into obstacle_img and into the three per-type arrays below.
 * The repeated ids differ only in lane.
 */
final int stone1_left = 0, blue_lane1_car = 1, blue_lane2_car = 2, red_lane1_car = 3, red_lane2_car = 4, tree1 = 5, star_lane1 = 6, silver_lane3 = 7, silver_lane4 = 8, pink_lane3 = 9, pink_lane4 = 10, star_lane3 = 11, stone2_left = 12, stone3_left = 13, stone2_right = 14, stone3_right = 15;
				// Per obstacle type: points for passing it, its own speed and its lane (0-5)
				int obstacle_points[] = new int[]{0, 2, 2, 4, 4, 0, -10, 10, 10, 8, 8, -10, 0, 0, 0, 0};
				/**
				 * Step moves an obstacle by car_speed minus speed*height*0.0005 per step. With
				 * height 1000 and car_speed 20, a blue car (40) moves 20-20 = 0 and holds its
				 * place on screen, a silver car (-20) moves 20+10 = 30 and closes in faster than
				 * the road, and a stone (0) moves with the road at 20.
				 */
				int obstacle_speed[] = new int[]{0, 40, 40, 30, 30, 0, 0, -20, -20, -1, -1, 0, 0, 0, 0, 0};
				/**
				 * create_obstacle turns these lanes into x bands: 0 is the left edge, 1 starts at
				 * width/6, 2 at width/3, 3 at width/2, 4 at 2*width/3 and 5 at 11*width/12. Each
				 * band is width/12 wide.
				 */
				int obstacle_lane[] = new int[]{0, 1, 2, 1, 2, 5, 1, 3, 4, 3, 4, 3, 0, 0, 5, 5};
	/**
	 * time counts play steps, not milliseconds. Step increments it only while the level is
	 * running, and the obstacle schedule in handle_obstacles is keyed to it.
	 */
	int score = 0,	time = 0;
	/**
	 * Values of state. Both Step and Draw branch on them, and only play runs the game logic.
	 */
	final int menu = 0,	play = 1,	hiscores = 3,	gameover = 4,	settings = 5,	submenu = 6;
	int state = menu;
	/**
	 * A run goes through three phases: instructions is true until the first tap, then levelstarted
	 * is false for the 3-second countdown, then play proceeds. paused freezes Step and can only be
	 * set once levelstarted is true.
	 */
	boolean paused = false;
	boolean levelstarted  = false;
	boolean instructions = false;
	/**
	 * laststep is the uptime at which the last frame finished. start is the uptime from which the
	 * countdown is measured.
	 */
	long laststep;
	long now = SystemClock.uptimeMillis(), start;
	int countdown;
	Paint scoretext = new Paint(),	stroke_scoretext = new Paint(),	logotext = new Paint(),	titletext = new Paint(),	stroke_titletext = new Paint();
	Paint menutext = new Paint(),	gameplaytext = new Paint(),	semitrasparentwhite = new Paint(),	trasparentblack = new Paint(),	white = new Paint();
	Paint black = new Paint(),	yellow_light = new Paint(),	blue = new Paint(),	starpaint = new Paint();
	/**
	 * The ten saved high scores with their names. show_enter_highscore compares a new score only
	 * with index 9, so that entry is treated as the lowest one to beat.
	 */
	int hiscore[] = new int[10];
	String hiscorename[] = new String[10];
	/**
	 * Press flags. ACTION_DOWN sets them, every ACTION_UP clears all of them, and Draw uses them
	 * to show enlarged buttons. On the vehicle submenu, onhighscores, onsettings and onexit
	 * highlight vehicles 2 to 4, and onspeed holds the boost for as long as a finger stays down.
	 */
	boolean oncalibrate = false,	onplay = false,	onsettings = false,	onexit = false,	onhighscores = false,	onmenu = false,	onsubmenu = false, onspeed = false;
	boolean sound_muted = false,	music_muted = false;
	SensorManager sm;
	Sensor s;
	/**
	 * car_img is the rotated copy that rotateCar rebuilds from unrotated_car_img. Step uses its
	 * size for the car's position and collision box, while Draw paints a separately loaded vehicle
	 * bitmap.
	 */
	Bitmap play_img,	play_img2,	play_img3,	play_img4,	settings_img,	highscores_img,	exit_img,	home_img,	car_img, pause_img, pause_play_img;
	Bitmap boost_img, instruction_img;
	Bitmap street_img, menu_street_img;
	Bitmap unrotated_car_img;
	Bitmap smoke_img, star_img;
	Bitmap sound_img, sound_mute_img, music_img, music_mute_img;
	/**
	 * A new emitter is made for each run. Step moves it to just below the vehicle and changes its
	 * speed, life and direction every step.
	 */
	Particles smoke;
	/**
	 * A pool with a single stream, so starting one effect can cut off the one before. Every play
	 * call first checks that the sound id is not 0 and that sound is not muted.
	 */
	SoundPool sp;
	int sound_score, sound_beep;
	/**
	 * Not started here. playgame and the resume paths release it and create a new player before
	 * each start.
	 */
	MediaPlayer music;
	/**
	 * The top y of each street tile, stacked vertically. Step scrolls them down and moves any tile
	 * that falls below the screen to above the highest one.
	 */
	float street_y[];
	private InterstitialAd interstitial;

	/**
	 * Loads every bitmap at its resource size, to be scaled later by initialise, sets up sounds
	 * and music, and starts a loop thread. Because isRunning is still false, that thread returns
	 * at once and frames only begin after resume.
	 */
	public Surface(Context context, final Activity act) {
		super(context);
		setOnTouchListener(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		// The listener is registered only when an accelerometer exists. Without one, s stays null
		// and sensory stays 0, so steering never moves.
		if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
			s = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
			sm.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		obstacle_img[stone1_left] = BitmapFactory.decodeResource(this.getResources(), R.drawable.stone1);
		obstacle_img[blue_lane1_car] = BitmapFactory.decodeResource(this.getResources(), R.drawable.car1);
		obstacle_img[blue_lane2_car] = BitmapFactory.decodeResource(this.getResources(), R.drawable.car1);
		obstacle_img[red_lane1_car] = BitmapFactory.decodeResource(this.getResources(), R.drawable.car2);
		obstacle_img[red_lane2_car] = BitmapFactory.decodeResource(this.getResources(), R.drawable.car2);
		obstacle_img[tree1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.tree);
		obstacle_img[star_lane1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.star);
		obstacle_img[silver_lane3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.car4);
		obstacle_img[silver_lane4] = BitmapFactory.decodeResource(this.getResources(), R.drawable.car4);
		obstacle_img[pink_lane3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.car3);
		obstacle_img[pink_lane4] = BitmapFactory.decodeResource(this.getResources(), R.drawable.car3);
		obstacle_img[star_lane3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.star);
		obstacle_img[stone2_left] = BitmapFactory.decodeResource(this.getResources(), R.drawable.stone2);
		obstacle_img[stone3_left] = BitmapFactory.decodeResource(this.getResources(), R.drawable.stone3);
		obstacle_img[stone2_right] = BitmapFactory.decodeResource(this.getResources(), R.drawable.stone2);
		obstacle_img[stone3_right] = BitmapFactory.decodeResource(this.getResources(), R.drawable.stone3);
		play_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_play);
		play_img2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_play2);
		play_img3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_play3);
		play_img4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_play4);
		settings_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_options);
		highscores_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_highscores);
		exit_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_exit);
		home_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_home);
		pause_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pause);
		pause_play_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.pause_play);
		boost_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.boost);
		instruction_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.instruction);
		street_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.street);
		menu_street_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_street);
		unrotated_car_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.motorcycle);
		smoke_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.cloud);
		star_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.star);
		sound_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.sound);
		sound_mute_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.sound_mute);
		music_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.music);
		music_mute_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.music_mute);
		
		// Loading is asynchronous, so an effect played before its load finishes may stay silent.
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sound_score = sp.load(act, R.raw.score, 1);
		sound_beep = sp.load(act, R.raw.beep, 1);
		// Makes the hardware volume keys change the music stream, which both the effects and the
		// music use.
		act.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		music = MediaPlayer.create(act, R.raw.music);
		
		ourholder = getHolder();
		thread = new Thread(this);
		thread.start();
		// Placeholders that the high-score screen shows until loadscore reads the saved list.
		for (int i=0; i<10; i++) {
			hiscore[i] = 0;
			hiscorename[i] = "---";
		}
		this.context = context;
		this.activity = act;
	}
	
	/**
	 * ACTION_DOWN only sets press flags for highlighting, toggles the mute icons and starts the
	 * boost. ACTION_UP clears every flag and performs the action, so the action depends on where
	 * the finger lifts. The hit boxes repeat the positions that Draw uses for the same images, so
	 * the two must be changed together.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
				
		try {
			// Blocks the UI thread for 50 ms on every touch event, which limits how often events
			// are handled.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		float touchx = event.getX(), touchy = event.getY();
		
		if(event.getAction() == MotionEvent.ACTION_UP) {
			oncalibrate = false;
			onplay = false;
			onsettings = false;
			onexit = false;
			onhighscores = false;
			onmenu = false;
			onsubmenu = false;
			onspeed = false;
			if (state == settings) {	// Settings Screen
				// The calibrate bar is half the screen wide and width/10 tall, centred on the
				// screen, matching the rectangle Draw paints. With 720x1280 it spans x 180..540
				// and y 604..676.
				if (intersect(width/2-width/4, height/2-width/20, width/2, width/10, (int) touchx, (int) touchy)) {
					// Stores the current tilt as neutral. Step and the settings circle subtract it
					// from later readings.
					calibratex = sensorx; calibratey = sensory;
					if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0); //floats are left and right volume, loop 0 = no loop, -1 = loop forever, other = number of times to repeat), rate1=normal playback
				}
				// The home button is centred at (0.8*width, 0.85*height), the same place as the
				// exit button on the menu.
				if (intersect((int)(width*0.8f)-home_img.getWidth()/2, (int)(height*0.85f-home_img.getHeight()/2), home_img.getWidth(), home_img.getHeight(), (int)touchx, (int)touchy)) {
					state = menu ;
					if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
			}
			else if (state == hiscores) {	// Highscore Screen
				if (intersect((int)(width*0.8f)-home_img.getWidth()/2, (int)(height*0.85f-home_img.getHeight()/2), home_img.getWidth(), home_img.getHeight(), (int)touchx, (int)touchy)) {
					state = menu ;
					if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
			}
			else if (state == menu) {
				// Resets every run field the same way playgame does, but moves to the vehicle
				// submenu instead of play and does not start the music. playgame resets them all
				// again once a vehicle is picked.
				if (intersect((int)(width*0.4f)-play_img.getWidth()/2, (int)(height*0.15f-play_img.getHeight()/2), play_img.getWidth(), play_img.getHeight(), (int)touchx, (int)touchy)) {
					obstaclex.clear();
					obstacley.clear();
					obstacletype.clear();
					start = SystemClock.uptimeMillis();
					levelstarted  = false;
					carx=width/2;
					rotateCar(0);
					car_speed = height*0.02f;
					cary = height-car_img.getHeight()*1.5f;
					instructions = true;
					score = 0;
					time = 0;
					max_speed = 1;
					smoke = new Particles(smoke_img, 1, 20, 180, 1, 1, 10);
					smoke.y = cary + unrotated_car_img.getHeight()/4;
					smoke.x = carx;
					state = submenu;
					if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
				if (intersect((int)(width*0.6f)-highscores_img.getWidth()/2, (int)(height*0.4f-highscores_img.getHeight()/2), highscores_img.getWidth(), highscores_img.getHeight(), (int)touchx, (int)touchy)) {
					state = hiscores;
					loadscore();
					if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
				if (intersect((int)(width*0.35f)-settings_img.getWidth()/2, (int)(height*0.65f-settings_img.getHeight()/2), settings_img.getWidth(), settings_img.getHeight(), (int)touchx, (int)touchy)) {
					state = settings;
					if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
				if (intersect((int)(width*0.8f)-exit_img.getWidth()/2, (int)(height*0.85f-exit_img.getHeight()/2), exit_img.getWidth(), exit_img.getHeight(), (int)touchx, (int)touchy)) {
					// Exits the process at once, so the lines after it on this path do not run.
					System.exit(0);
					activity.finish();
					if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
			}
			else if (state == submenu) {
				// The four vehicle images share the menu buttons' positions. The ACTION_DOWN at
				// the same spot has already set CurrentCar, so the choice is in place by the time
				// playgame switches to play.
				if (intersect((int)(width*0.4f)-play_img.getWidth()/2, (int)(height*0.15f-play_img.getHeight()/2), play_img.getWidth(), play_img.getHeight(), (int)touchx, (int)touchy)) {
					playgame();
					CurrentCar = Motorcycle;
				}
				if (intersect((int)(width*0.6f)-play_img2.getWidth()/2, (int)(height*0.4f-play_img2.getHeight()/2), play_img2.getWidth(), play_img2.getHeight(), (int)touchx, (int)touchy)) {
					playgame();
					CurrentCar = Car;
				}
				if (intersect((int)(width*0.35f)-play_img3.getWidth()/2, (int)(height*0.65f-play_img3.getHeight()/2), play_img3.getWidth(), play_img3.getHeight(), (int)touchx, (int)touchy)) {
					playgame();
					CurrentCar = Bus;
				}
				if (intersect((int)(width*0.8f)-play_img4.getWidth()/2, (int)(height*0.85f-play_img4.getHeight()/2), play_img4.getWidth(), play_img4.getHeight(), (int)touchx, (int)touchy)) {
					playgame();
					CurrentCar = Truck;
				}
			}
			else if (state == play) {
				// The first tap of a run dismisses the instructions. start is set again so that
				// the 3-2-1 countdown runs from this tap and not from when the game was chosen.
				if (instructions) {
					if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
					instructions = false;
					start = SystemClock.uptimeMillis();
				}
				else if (levelstarted) {
					// The pause button sits at 0.74*width near the top. While the game is paused,
					// a tap anywhere else also resumes it.
					if (intersect((int)(width*0.74f-pause_img.getWidth()/2), (int)(pause_img.getHeight()*0.2f), pause_img.getWidth(), pause_img.getHeight(), (int)touchx, (int)touchy)) {
						if (paused) {
							// Resume
							paused = false;
							if (!music_muted) {
								// A stopped MediaPlayer cannot start again without being prepared,
								// so a new player is created from the resource instead, unless
								// music is muted.
								music.release();
								music = MediaPlayer.create(activity, R.raw.music);
								music.start();
								music.setLooping(true);
							}
						}
						else {
							// Pause
							paused = true;
							music.stop();
						}
						if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
					}
					else if (paused) {
						// Resume
						if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
						paused = false;
						if (!music_muted) {
							music.release();
							music = MediaPlayer.create(activity, R.raw.music);
							music.start();
							music.setLooping(true);
						}
					}
				}
			}
			else if (state == gameover) {
				// Any tap on the game-over screen checks the score against the saved table and
				// returns to the menu.
				show_enter_highscore();
				if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
			}
		}
		// Only highlights and toggles happen here. The button actions wait for ACTION_UP.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if (state == settings) {	// Settings Screen
				if (intersect(width/2-width/4, height/2-width/20, width/2, width/10, (int) touchx, (int) touchy)) {
					oncalibrate = true;
				}
				if (intersect((int)(width*0.8f)-home_img.getWidth()/2, (int)(height*0.85f-home_img.getHeight()/2), home_img.getWidth(), home_img.getHeight(), (int)touchx, (int)touchy)) {
					onmenu = true;
				}
			}
			else if (state == hiscores) {	// Highscore Screen
				if (intersect((int)(width*0.8f)-home_img.getWidth()/2, (int)(height*0.85f-home_img.getHeight()/2), home_img.getWidth(), home_img.getHeight(), (int)touchx, (int)touchy)) {
					onmenu = true;
				}
			}
			else if (state == menu) {
				if (intersect((int)(width*0.4f)-play_img.getWidth()/2, (int)(height*0.15f-play_img.getHeight()/2), play_img.getWidth(), play_img.getHeight(), (int)touchx, (int)touchy)) {
					onsubmenu = true;
				}
				if (intersect((int)(width*0.6f)-highscores_img.getWidth()/2, (int)(height*0.4f-highscores_img.getHeight()/2), highscores_img.getWidth(), highscores_img.getHeight(), (int)touchx, (int)touchy)) {
					onhighscores = true;
				}
				if (intersect((int)(width*0.35f)-settings_img.getWidth()/2, (int)(height*0.65f-settings_img.getHeight()/2), settings_img.getWidth(), settings_img.getHeight(), (int)touchx, (int)touchy)) {
					onsettings = true;
				}
				if (intersect((int)(width*0.8f)-exit_img.getWidth()/2, (int)(height*0.85f-exit_img.getHeight()/2), exit_img.getWidth(), exit_img.getHeight(), (int)touchx, (int)touchy)) {
					onexit = true;
				}
			}
			else if (state == submenu) {
				// These hit boxes use the menu images' sizes at the same spots. Each one sets the
				// press flag that Draw uses to enlarge the matching vehicle image, and also
				// records the chosen vehicle.
				if (intersect((int)(width*0.4f)-play_img.getWidth()/2, (int)(height*0.15f-play_img.getHeight()/2), play_img.getWidth(), play_img.getHeight(), (int)touchx, (int)touchy)) {
					onplay = true;
					CurrentCar = Motorcycle;
				}
				if (intersect((int)(width*0.6f)-highscores_img.getWidth()/2, (int)(height*0.4f-highscores_img.getHeight()/2), highscores_img.getWidth(), highscores_img.getHeight(), (int)touchx, (int)touchy)) {
					onhighscores = true;
					CurrentCar = Car;
				}
				if (intersect((int)(width*0.35f)-settings_img.getWidth()/2, (int)(height*0.65f-settings_img.getHeight()/2), settings_img.getWidth(), settings_img.getHeight(), (int)touchx, (int)touchy)) {
					onsettings = true;
					CurrentCar = Bus;
				}
				if (intersect((int)(width*0.8f)-exit_img.getWidth()/2, (int)(height*0.85f-exit_img.getHeight()/2), exit_img.getWidth(), exit_img.getHeight(), (int)touchx, (int)touchy)) {
					onexit = true;
					CurrentCar = Truck;
				}
			}
			else if (state == play) {
				// Sets the boost, which lasts until the next ACTION_UP of any touch.
				if (intersect((int)(width*0.88f-boost_img.getWidth()/2), (int)(height*0.88f-boost_img.getHeight()/2), boost_img.getWidth(), boost_img.getHeight(), (int)touchx, (int)touchy)) {
					onspeed = true;
				}
			}
			// The music and sound icons sit at 0.95 and 0.86 of the width along the top, and
			// respond on play, menu and submenu screens.
			if (state == play || state == menu || state == submenu) {
				if (intersect((int)(width*0.95f-music_mute_img.getWidth()/2), (int)(music_mute_img.getHeight()*0.12f), music_mute_img.getWidth(), music_mute_img.getHeight(), (int)touchx, (int)touchy)) {
					if (music_muted) {
						music_muted = false;
						// Unmuting restarts music only during play and not while paused; on the
						// menus it starts with the next game, and when paused with the resume.
						if (state == play && !paused && !music.isPlaying()) {
							music.release();
							music = MediaPlayer.create(activity, R.raw.music);
							music.start();
							music.setLooping(true);
						}
					}
					else {
						music_muted = true;
						music.stop();
					}
				}
				// Only sets the flag. Every later sp.play call checks it before playing.
				if (intersect((int)(width*0.86f)-sound_mute_img.getWidth()/2, (int)(sound_mute_img.getHeight()*0.12f), sound_mute_img.getWidth(), sound_mute_img.getHeight(), (int)touchx, (int)touchy)) {
					sound_muted = !sound_muted;
				}
			}
		}
		return true;
	}
	
	/**
	 * Static, so the chosen vehicle is shared by every Surface and kept while the process lives.
	 * Draw maps 1 to 4 to the four vehicle images and falls back to the motorcycle for any other
	 * value.
	 */
	private static int CurrentCar = 1;
	private static final int Motorcycle = 1;
	private static final int Car = 2;
	private static final int Bus = 3;
	private static final int Truck = 4;	
	
/**
 * Resets a run and enters play with instructions showing, so Step does nothing until the first
 * tap. The car must be rotated to 0 before cary is set, because cary depends on car_img's height.
 */
private void playgame() {
	obstaclex.clear();
	obstacley.clear();
	obstacletype.clear();
	start = SystemClock.uptimeMillis();
	levelstarted  = false;
	carx=width/2;
	rotateCar(0);
	car_speed = height*0.02f;
	// The base position puts the vehicle's top 1.5 car heights above the bottom edge. Step lets
	// cary drift away from it and back.
	cary = height-car_img.getHeight()*1.5f;
	instructions = true;
	score = 0;
	time = 0;
	max_speed = 1;
	// A new smoke emitter is placed just below the vehicle for each run.
	smoke = new Particles(smoke_img, 1, 20, 180, 1, 1, 10);
	smoke.y = cary + unrotated_car_img.getHeight()/4;
	smoke.x = carx;
	state = play;
	// The old player is released and a new one started and looped, because a stopped player cannot
	// start again without being prepared.
	if (!music_muted) {
		music.release();
		music = MediaPlayer.create(activity, R.raw.music);
		music.start();
		music.setLooping(true);
	}
	if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
}

	/**
	 * Back-key handling. From play it stops the music and returns to the vehicle submenu, from the
	 * other screens it returns to the menu, from the menu it exits, and from game over it works
	 * like a tap.
	 */
	public void back() {
		if (state == play) {
			music.stop();
			state = submenu ;
			if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
		}
		else if (state == submenu) {
			state = menu ;
			if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
		}
		else if (state == settings) {
			state = menu ;
			if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
		}
		else if (state == hiscores) {
			state = menu ;
			if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
		}
		else if (state == menu) {
			System.exit(0);
			activity.finish();
		}
		else if (state == gameover) {
			show_enter_highscore();
			if(sound_beep != 0 && !sound_muted)sp.play(sound_beep, 1, 1, 0, 0, 0);
		}
	}
	
	/**
	 * Reads keys score0..score9 and name0..name9 from default shared preferences. Missing keys
	 * give 0 and "---".
	 */
	public void loadscore() {
		SharedPreferences hiscores = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		for (int i=0; i<10; i++) {
			hiscore[i] = hiscores.getInt("score"+i, 0);
			hiscorename[i] = hiscores.getString("name"+i, "---");
		}
	}
	
	/**
	 * Writes all ten entries under the keys loadscore reads. commit saves them before it returns.
	 */
	public void savescore() {
		SharedPreferences hiscores = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor hiscores_editor = hiscores.edit();
		for (int i=0; i<10; i++) {
			hiscores_editor.putInt("score"+i, hiscore[i]);
			hiscores_editor.putString("name"+i, hiscorename[i]);
		}
		hiscores_editor.commit();
	}
	
	/**
	 * Reloads the saved table first, so the comparison uses stored values. For example, if the
	 * tenth score is 50, a score of 60 starts the activity and a score of 50 does not. In every
	 * case the screen returns to the menu and score is reset.
	 */
	public void show_enter_highscore() {
		loadscore();
		if(score > hiscore[9]) {
			Class<?> classtostart;
			try {
				// The activity class is looked up by name inside the app's package. If it is
				// missing, only a stack trace is printed and play continues to the menu.
				classtostart = Class.forName(context.getPackageName()+".EnterHiscore");
				// The score goes into the intent as an int extra before the field is zeroed below,
				// so the new activity gets the final value.
				Intent intent = new Intent(context, classtostart).putExtra("score",score);
				context.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		state = menu ;
		score = 0;
	}
	
	/**
	 * Starts the activity named ShowAd from the app package. Step calls it at the moment of a
	 * game-ending crash.
	 */
	public void show_ad() {
		Class<?> classtostart;
		try {
			classtostart = Class.forName(context.getPackageName()+".ShowAd");
			Intent intent = new Intent(context, classtostart);
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one obstacle to the three parallel lists, starting 100 px above the top edge. Its x is
	 * its lane offset plus a random amount below width/12. For example, with width 720, lane 3
	 * gives 360 plus 0..59. The width must be at least 12 for nextInt to get a positive bound, and
	 * obstacle_lane values must be 0..5, or no x is added while y and type are.
	 */
	public void create_obstacle(int type) {
		obstacley.add(-100);
		if (obstacle_lane[type] == 0) obstaclex.add((new Random().nextInt(width/12)));
		if (obstacle_lane[type] == 1) obstaclex.add(width/6 + (new Random().nextInt(width/12)));
		if (obstacle_lane[type] == 2) obstaclex.add((width*1/3) + (new Random().nextInt(width/12)));
		if (obstacle_lane[type] == 3) obstaclex.add((width*1/2) + (new Random().nextInt(width/12)));
		if (obstacle_lane[type] == 4) obstaclex.add((width*2/3) + (new Random().nextInt(width/12)));
		if (obstacle_lane[type] == 5) obstaclex.add((width*11/12) + (new Random().nextInt(width/12)));
		obstacletype.add(type);
	}
	
	/**
	 * Treats (x, y) as the top-left corner. The comparisons are strict, so points exactly on an
	 * edge do not count as hits.
	 */
	public boolean intersect(int x, int y, int width, int height, int pointx, int pointy) {
		if (pointx > x && pointy > y && pointx < x+width && pointy < y+height) return true;
		return false;
	}
	
	/**
	 * Builds each box from its top-left corner and size. Rect.intersect returns true only when the
	 * boxes overlap by more than touching edges.
	 */
	public  boolean checkcollision (int box1x,  int box1y,  int width1,  int height1,  int box2x,  int box2y,  int width2,  int height2) {
        Rect    r1  =   new Rect (box1x,box1y,box1x+width1,box1y+height1);  
        Rect    r2  =   new Rect (box2x,box2y,box2x+width2,box2y+height2);  
        return r1.intersect(r2);  
    }
	
	/**
	 * The 1-based list position picked last time. It is shared by every time window, so two spawns
	 * in a row never use the same position.
	 */
	int last_type = 0;
	/**
	 * Active when starttime <= time < endtime, or from starttime on when endtime is -1. Spawns one
	 * random type from list every (100 - generation_frequency) steps, so 80 gives one every 20
	 * steps. generation_frequency must stay below 100, and list needs at least two entries, or the
	 * do-while can loop forever once last_type is 1.
	 */
	public void obstacles_at_timeperiod(int starttime, int endtime, int list[], int generation_frequency, int car_speed) {
		if (((time >= starttime) && (endtime == -1)) || ((time >= starttime) && (time < endtime))) {
			// time is incremented before this runs, so with frequency 70 the first spawn comes at
			// time 30 and the next at 60.
			if (time % (100-generation_frequency) == 0) {
				int rand_type;
				do {
					 rand_type = (int)(Math.random() * list.length)+1;
				} while (rand_type == last_type);
				last_type = rand_type;
				create_obstacle(list[rand_type-1]);
				// The car_speed parameter hides the field of the same name and becomes the level
				// factor that Step uses for the top speed.
				max_speed = car_speed;
			}
		}
	}
	
	/**
	 * The windows are contiguous and end where the next begins, so exactly one of them is active
	 * at any step. At no less than 25 ms per step, each 1000-step window lasts at least 25 s. The
	 * last window has no end and raises the level factor to 15.
	 */
	public void handle_obstacles() {
		obstacles_at_timeperiod(0, 500, 	new int[]{	blue_lane1_car, blue_lane2_car,
				pink_lane3, pink_lane4, stone2_right, tree1,stone2_left, stone3_right}, 70, 8);
		obstacles_at_timeperiod(500, 1000, 	new int[]{	blue_lane1_car, red_lane2_car,
				pink_lane3, pink_lane4, star_lane1, stone2_left, stone3_right}, 80, 8);
		obstacles_at_timeperiod(1000, 2000,	new int[]{	red_lane1_car, red_lane2_car,
				pink_lane4, star_lane3, stone2_right, tree1,stone2_left}, 80, 8);
		obstacles_at_timeperiod(2000, 3000, new int[]{	red_lane1_car, red_lane2_car,
				pink_lane4, pink_lane3, star_lane3, stone2_right, tree1,stone2_left, stone3_right}, 80, 8);
		obstacles_at_timeperiod(3000, 4000, new int[]{	blue_lane1_car, red_lane2_car,
				silver_lane4, pink_lane3, star_lane3, star_lane1, stone2_right, tree1,stone2_left}, 80, 8);
		obstacles_at_timeperiod(4000, 5000, new int[]{	red_lane1_car, red_lane2_car,
				silver_lane4, silver_lane3, star_lane3, stone2_right, tree1,stone2_left}, 80, 10);
		obstacles_at_timeperiod(5000, 6000, new int[]{	red_lane1_car, red_lane2_car,
				silver_lane4, silver_lane3, stone2_right, tree1,stone2_left}, 80, 10);
		obstacles_at_timeperiod(6000, 7000, new int[]{	red_lane1_car, red_lane2_car,
				pink_lane4, pink_lane3, star_lane3, stone2_right, tree1,stone2_left}, 80, 10);
		obstacles_at_timeperiod(7000, 8000, new int[]{	blue_lane1_car, red_lane2_car,
				silver_lane4, pink_lane3, stone2_right, tree1,stone2_left}, 80, 10);
		obstacles_at_timeperiod(8000, 9000, new int[]{	red_lane1_car, red_lane2_car,
				silver_lane4, silver_lane3, star_lane1, stone2_right, tree1,stone2_left}, 80, 10);
		obstacles_at_timeperiod(9000, 10000, new int[]{	red_lane1_car, red_lane2_car,
				silver_lane4, silver_lane3, star_lane1, star_lane3, stone2_right, tree1,stone2_left, stone3_right}, 80, 10);
		obstacles_at_timeperiod(10000, -1, new int[]{	red_lane1_car, red_lane2_car,
				silver_lane4, silver_lane3, star_lane1, star_lane3, stone2_right, tree1,stone2_left, stone3_right}, 80, 15);
	}
	
	/**
	 * angle is in degrees. The car is drawn into a new bitmap big enough for the rotated sprite. At
	 * 0° that is the source size.
	 */
	public void rotateCar(float angle) {
		// Draws the player's vehicle into a new bitmap rotated by angle degrees about its centre
		// and stores the result in car_img. Step passes the steering shift in pixels as the angle.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap blank_bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		
		// The new height is h*|cos| + 0.2h, or just h when h*|cos| truncates to 0. For h = 100: at
		// 0° this gives 120, and at 10° it gives 98.5 + 20, which is 118.
		int scaled_height = (int) (unrotated_car_img.getHeight() * Math.abs(Math.cos(Math.toRadians(angle))));
		if (scaled_height == 0) scaled_height = unrotated_car_img.getHeight();
		else scaled_height = (int) (unrotated_car_img.getHeight() * Math.abs(Math.cos(Math.toRadians(angle))) + (unrotated_car_img.getHeight() * 0.2f));
		
		// The new width is h*|sin| + 0.9w, or just w when h*|sin| truncates to 0, which is the
		// case at 0°. For h = 100 and w = 60 at 10°: 17.4 + 54, which is 71.
		int scaled_width = (int) (unrotated_car_img.getHeight() * Math.abs(Math.sin(Math.toRadians(angle))));
		if (scaled_width == 0) scaled_width = unrotated_car_img.getWidth();
		else scaled_width = (int) (unrotated_car_img.getHeight() * Math.abs(Math.sin(Math.toRadians(angle))) + (unrotated_car_img.getWidth() * 0.9f));
		
		// Scaling a fresh 5x5 ARGB bitmap gives a blank transparent canvas of the target size for
		// the rotated sprite.
		car_img = Bitmap.createScaledBitmap(blank_bitmap, scaled_width, scaled_height, true);
		Canvas canvas = new Canvas(car_img);
		// Rotates about the centre, draws the source centred, then undoes the rotation.
		canvas.rotate(angle, car_img.getWidth()/2, car_img.getHeight()/2);
		canvas.drawBitmap(unrotated_car_img, car_img.getWidth()/2-unrotated_car_img.getWidth()/2, car_img.getHeight()/2-unrotated_car_img.getHeight()/2, paint);
		canvas.rotate(-angle, car_img.getWidth()/2, car_img.getHeight()/2);
	}
	
	/**
	 * Runs once, from the first Draw, after width and height are known. Each bitmap becomes a
	 * fraction of the screen width, with its height scaled to keep the aspect ratio. With width
	 * 720, an obstacle becomes 93 px wide.
	 */
	public void initialise() {
		for (int i=0; i<obstacle_img.length; i++) {
			obstacle_img[i] = Bitmap.createScaledBitmap(obstacle_img[i], (int)(width*(0.13f)), (int)((width*(0.13f)/obstacle_img[i].getWidth())*obstacle_img[i].getHeight()), true);
		}
		play_img = Bitmap.createScaledBitmap(play_img, (int)(width*(0.4f)), (int)((width*(0.4f)/play_img.getWidth())*play_img.getHeight()), true);
		play_img2 = Bitmap.createScaledBitmap(play_img2, (int)(width*(0.4f)), (int)((width*(0.4f)/play_img2.getWidth())*play_img2.getHeight()), true);
		play_img3 = Bitmap.createScaledBitmap(play_img3, (int)(width*(0.4f)), (int)((width*(0.4f)/play_img3.getWidth())*play_img3.getHeight()), true);
		play_img4 = Bitmap.createScaledBitmap(play_img4, (int)(width*(0.4f)), (int)((width*(0.4f)/play_img4.getWidth())*play_img4.getHeight()), true);
		settings_img = Bitmap.createScaledBitmap(settings_img, (int)(width*(0.4f)), (int)((width*(0.4f)/settings_img.getWidth())*settings_img.getHeight()), true);
		highscores_img = Bitmap.createScaledBitmap(highscores_img, (int)(width*(0.4f)), (int)((width*(0.4f)/highscores_img.getWidth())*highscores_img.getHeight()), true);
		exit_img = Bitmap.createScaledBitmap(exit_img, (int)(width*(0.4f)), (int)((width*(0.4f)/exit_img.getWidth())*exit_img.getHeight()), true);
		home_img = Bitmap.createScaledBitmap(home_img, (int)(width*(0.4f)), (int)((width*(0.4f)/home_img.getWidth())*home_img.getHeight()), true);
		
		// The enlarged copies are made from the images just scaled, at half the screen width.
		selected_play_img = Bitmap.createScaledBitmap(play_img, (int)(width*(0.5f)), (int)((width*(0.5f)/play_img.getWidth())*play_img.getHeight()), true);
		selected_play_img2 = Bitmap.createScaledBitmap(play_img2, (int)(width*(0.5f)), (int)((width*(0.5f)/play_img2.getWidth())*play_img2.getHeight()), true);
		selected_play_img3 = Bitmap.createScaledBitmap(play_img3, (int)(width*(0.5f)), (int)((width*(0.5f)/play_img3.getWidth())*play_img3.getHeight()), true);
		selected_play_img4 = Bitmap.createScaledBitmap(play_img4, (int)(width*(0.5f)), (int)((width*(0.5f)/play_img4.getWidth())*play_img4.getHeight()), true);
		selected_settings_img = Bitmap.createScaledBitmap(settings_img, (int)(width*(0.5f)), (int)((width*(0.5f)/settings_img.getWidth())*settings_img.getHeight()), true);
		selected_highscores_img = Bitmap.createScaledBitmap(highscores_img, (int)(width*(0.5f)), (int)((width*(0.5f)/highscores_img.getWidth())*highscores_img.getHeight()), true);
		selected_exit_img = Bitmap.createScaledBitmap(exit_img, (int)(width*(0.5f)), (int)((width*(0.5f)/exit_img.getWidth())*exit_img.getHeight()), true);
		selected_home_img = Bitmap.createScaledBitmap(home_img, (int)(width*(0.5f)), (int)((width*(0.5f)/home_img.getWidth())*home_img.getHeight()), true);
		boost_img = Bitmap.createScaledBitmap(boost_img, (int)(width*(0.1f)), (int)((width*(0.1f)/boost_img.getWidth())*boost_img.getHeight()), true);
		selected_speed_img = Bitmap.createScaledBitmap(boost_img, (int)(width*(0.13f)), (int)((width*(0.13f)/boost_img.getWidth())*boost_img.getHeight()), true);
		pause_img = Bitmap.createScaledBitmap(pause_img, (int)(width*(0.07f)), (int)((width*(0.07f)/pause_img.getWidth())*pause_img.getHeight()), true);
		pause_play_img = Bitmap.createScaledBitmap(pause_play_img, (int)(width*(0.07f)), (int)((width*(0.07f)/pause_play_img.getWidth())*pause_play_img.getHeight()), true);
		smoke_img = Bitmap.createScaledBitmap(smoke_img, (int)(width*(0.02f)), (int)((width*(0.02f)/smoke_img.getWidth())*smoke_img.getHeight()), true);
		instruction_img = Bitmap.createScaledBitmap(instruction_img, (int)(width*(0.25f)), (int)((width*(0.25f)/instruction_img.getWidth())*instruction_img.getHeight()), true);
		sound_img = Bitmap.createScaledBitmap(sound_img, (int)(width*(0.09f)), (int)((width*(0.09f)/sound_img.getWidth())*sound_img.getHeight()), true);
		sound_mute_img = Bitmap.createScaledBitmap(sound_mute_img, (int)(width*(0.09f)), (int)((width*(0.09f)/sound_mute_img.getWidth())*sound_mute_img.getHeight()), true);
		music_img = Bitmap.createScaledBitmap(music_img, (int)(width*(0.09f)), (int)((width*(0.09f)/music_img.getWidth())*music_img.getHeight()), true);
		music_mute_img = Bitmap.createScaledBitmap(music_mute_img, (int)(width*(0.09f)), (int)((width*(0.09f)/music_mute_img.getWidth())*music_mute_img.getHeight()), true);
		star_img = Bitmap.createScaledBitmap(star_img, (int)(width*(0.10f)), (int)((width*(0.10f)/star_img.getWidth())*star_img.getHeight()), true);
		street_img = Bitmap.createScaledBitmap(street_img, (int)(width*(1f)), (int)((width*(1f)/street_img.getWidth())*street_img.getHeight()), true);
		// Scaled to the screen height instead of the width, because Draw tiles the menu street
		// horizontally.
		menu_street_img = Bitmap.createScaledBitmap(menu_street_img, (int)((height*(1f)/menu_street_img.getHeight())*menu_street_img.getWidth()), (int)(height*(1f)), true);
		unrotated_car_img = Bitmap.createScaledBitmap(unrotated_car_img, (int)(width*(0.13f)), (int)((width*(0.13f)/unrotated_car_img.getWidth())*unrotated_car_img.getHeight()), true);
		// Holds enough tiles to cover the height plus two, starting one tile above the top. With
		// height 1280 and tiles 720 tall, that is 3 tiles at -720, 0 and 720.
		street_y = new float[height/street_img.getHeight()+2];
		for (int y=0; y<street_y.length; y++) street_y[y] = street_img.getHeight()*y-street_img.getHeight();
		
		Typeface FORTE = Typeface.createFromAsset(context.getAssets(), "forte.ttf"); // Label Letters Font
		
		scoretext.setARGB(255, 222, 222, 222);
		scoretext.setTypeface(FORTE);
		// The text sizes are in dp and are converted to pixels for the device density.
		scoretext.setTextSize(dpToPx(20));
		scoretext.setAntiAlias(true);
		
		stroke_scoretext.setARGB(255, 40, 40, 40);
		stroke_scoretext.setTypeface(FORTE);
		stroke_scoretext.setTextSize(dpToPx(15));
		stroke_scoretext.setAntiAlias(true);
		stroke_scoretext.setStyle(Paint.Style.STROKE);
		stroke_scoretext.setStrokeWidth(7);
		
		titletext.setTypeface(FORTE);
		titletext.setARGB(255, 230, 230, 230);
		titletext.setTextSize(dpToPx(30));
		titletext.setAntiAlias(true);
		
		stroke_titletext.setTypeface(FORTE);
		stroke_titletext.setTextSize(dpToPx(30));
		stroke_titletext.setARGB(255, 0, 0, 0);
		stroke_titletext.setStyle(Paint.Style.STROKE);
		stroke_titletext.setStrokeWidth(4);
		stroke_titletext.setAntiAlias(true);
		
		menutext.setTypeface(FORTE);
		menutext.setARGB(255, 222, 222, 222);
		menutext.setTextSize(dpToPx(16));
		menutext.setAntiAlias(true);
		
		gameplaytext.setTypeface(FORTE);
		gameplaytext.setAntiAlias(true);
		gameplaytext.setTextSize(dpToPx(20));
		gameplaytext.setARGB(255, 222, 222, 222);
		
		semitrasparentwhite.setARGB(80, 222, 222, 222);
		trasparentblack.setARGB(150, 0, 0, 0);
		yellow_light.setARGB(150, 255, 218, 94);
		blue.setARGB(255, 38, 134, 181);
		black.setARGB(255, 40, 40, 40);
		white.setARGB(255, 222, 222, 222);
		
		// Set last, so Draw starts using the scaled images and paints only after all of them
		// exist.
		initialised = true;
	}
	
	/**
	 * Spins continuously and does a frame only when the surface is valid and more than 25 ms have
	 * passed. Step and Draw run one after the other on this same thread.
	 */
	public void run() {
		while (isRunning) {
			// The surface is not usable before it is created or after it is destroyed. The loop
			// keeps spinning until it is.
			if (ourholder.getSurface().isValid()) {
				now = SystemClock.uptimeMillis();
				
				// After the specified time interval (in ms)
				if (now-laststep>25) {
					Step();
					// lockCanvas returns null once the surface is gone; that frame is not drawn.
					Canvas canvas = ourholder.lockCanvas();
					if (canvas != null) {
						Draw(canvas);
						ourholder.unlockCanvasAndPost(canvas);
					}
					// Taken after drawing, so the 25 ms gap is measured from the end of one frame
					// to the start of the next.
					laststep = SystemClock.uptimeMillis();
				}
			}
		}
	}
	
	/**
	 * Advances the game by one step, and only while playing with the instructions dismissed and
	 * the game not paused. It first runs the countdown and then the driving, scrolling, spawning,
	 * scoring and collision logic.
	 */
	public void Step() {
		if (state == play) {
			if (!instructions && !paused) {
				if (!levelstarted) {		// Countdown before starting
					now = SystemClock.uptimeMillis();
					// Counts 3, 2, 1 over whole seconds of uptime; play begins when it reaches 0,
					// or at once if it passed 0 while the app was away.
					countdown = 3 - (int)((now - start) / 1000L);
					if (countdown <= 0) levelstarted = true;
				} else if (width != -1 && height != -1) {
					// The top speed is max_speed*height*0.001, times 1.5 while boosting, converted
					// to pixels. With height 1000, level factor 8 and density 2: 8 becomes 16, or
					// 12 becomes 24 with boost. The floor is height*0.08 converted the same way,
					// which is 160.
					float speed_scale = height*(0.001f);
					float max_car_speed = ((onspeed?1.5f:1f)*(max_speed*speed_scale));
					max_car_speed = dpToPx((int)max_car_speed);
					float min_car_speed = height*(0.08f);
					min_car_speed = dpToPx((int)min_car_speed);
					// The emitter follows the vehicle from 0.7 of its height below its top. While
					// boosting, particles move faster and live shorter, and their direction tilts
					// with the device.
					smoke.step(carx, cary + (car_img.getHeight()*0.7f));
					smoke.speed = onspeed?40:10;
					smoke.particle_life = onspeed?5:7;
					smoke.particle_direction = (int) (sensory*5) + 180;
					// Tilt past the calibration times height*0.007, scaled by
					// car_speed/(height/15) with integer division. With height 1000, a tilt of 2
					// and car_speed 20: 14 * 20/66, which is about 4.2 px per step.
					float steer = (sensory - calibratey);
					float deltax = (height * (steer * 0.007f)) * (onspeed?1.0008f:1f);	// Change in x when steering
					deltax *= car_speed/(height/15);

					// Handle left and right screen boundaries
					if (carx > width*0.75f) {
						speedx = -Math.abs(speedx/20f);
						carx = width*0.75f;
					}
					if (carx < width*0.18f) {
						speedx = Math.abs(speedx/20f);
						carx = width*0.18f;
					}
					
					// Rebuilds the rotated sprite every step, so the tilt angle in degrees equals
					// the sideways shift in pixels.
					rotateCar(deltax);
					// Above the base position and lower than one car height from the top, boosting
					// climbs 1.001 px per step and otherwise it falls back 1.01. Higher up, the
					// vehicle always falls back. At the base, boosting climbs 1.002 and otherwise
					// it stays.
					if (cary < height-car_img.getHeight()*1.5f) {	// Car above its base position
						if (cary > car_img.getHeight()) cary += (onspeed?-1.001f:1.01f);
						else cary += 1.01f;
					}
					else cary -= (onspeed?1.002f:0);					
					// The boost adds 2 px per step until the top speed is reached.
					if (car_speed < max_car_speed) car_speed += (onspeed?2:0);	// Speed Boost
					carx += deltax;
					// Steering sharper than height*0.007 px per step slows the vehicle while it is
					// above the floor, and gentler steering speeds it up while it is below the
					// top. With height 1000 the limit is 7, so a shift of 10 changes speed by -0.3
					// and a shift of 2 by +0.5.
					if ((car_speed > min_car_speed) && (height * 0.007f - Math.abs(deltax) < 0))
						car_speed += (height * 0.007f - Math.abs(deltax))/10f;
					if ((car_speed < max_car_speed) && (height * 0.007f - Math.abs(deltax) > 0))
						car_speed += (height * 0.007f - Math.abs(deltax))/10f;
					for (int y=0; y<street_y.length; y++) street_y[y] += car_speed + (onspeed?1:0);
					// A tile that has scrolled fully below the screen moves to just above the
					// highest tile, so the street loops without gaps.
					for (int y=0; y<street_y.length; y++) {
						if (street_y[y] > height) {
							float temp_min = 100000;
							for (int i=0; i<street_y.length; i++) {
								if (street_y[i] < temp_min) temp_min = street_y[i];
							}
							street_y[y] = temp_min - street_img.getHeight();
						}
					}
					// Incremented before spawning, so the schedule in handle_obstacles sees 1 on
					// the first played step.
					time++;
					handle_obstacles();
					// Removing an entry shifts the later ones down, so i-- makes the loop visit
					// the entry that moved into slot i.
					for (int i=0; i<=obstaclex.size()-1; i++) {
						obstacley.set(i, (int)(obstacley.get(i)+car_speed-(obstacle_speed[obstacletype.get(i)]*height*0.0005f)));
						// Once an obstacle is 100 px past the bottom it is dropped. Only types
						// with positive points, the moving cars, add to the score and set off the
						// rising star, so passed stars, stones and trees give nothing.
						if (obstacley.get(i) > (height+100)) {
							if (obstacle_points[obstacletype.get(i)] > 0) {
								score += obstacle_points[obstacletype.get(i)];
								if(sound_score != 0 && !sound_muted)sp.play(sound_score, 1, 1, 0, 0, 0);
								scorestar_countdown = 20;
								scorestar_x = obstaclex.get(i) - (obstacle_img[obstacletype.get(i)].getWidth()/2);
								scorestar_y = height - (height/30);
							}
							obstaclex.remove(i);
							obstacley.remove(i);
							obstacletype.remove(i);
							i--;
						}
						else if (checkcollision(obstaclex.get(i)-(obstacle_img[obstacletype.get(i)].getWidth()/2), obstacley.get(i)-(obstacle_img[obstacletype.get(i)].getHeight()/2),
								obstacle_img[obstacletype.get(i)].getWidth(), obstacle_img[obstacletype.get(i)].getHeight(),
								(int)carx-(car_img.getWidth()/4), (int)cary, car_img.getWidth()/2, car_img.getHeight()/2)) {
							// Stars have negative points, so subtracting them adds 10. Touching
							// any other type, including those worth 0, ends the run, stops the
							// music and shows the ad activity.
							if (obstacle_points[obstacletype.get(i)] < 0) {
								score -= obstacle_points[obstacletype.get(i)];
								if(sound_score != 0 && !sound_muted)sp.play(sound_score, 1, 1, 0, 0, 0);
							}
							else {
								state = gameover;
								music.stop();
								show_ad();
							}
							obstaclex.remove(i);
							obstacley.remove(i);
							obstacletype.remove(i);
							i--;
						}
					}
					// The pop-up star rises 4 px per step for 20 steps and then disappears.
					if (scorestar_countdown > 0) {
						scorestar_countdown--;
						scorestar_y -= 4;
					}
				}
			}
		}
	}
	
	/**
	 * Paints the screen for the current state. The first call only measures the canvas and runs
	 * initialise, and nothing is drawn in that frame.
	 */
	public void Draw(Canvas canvas) {
		if (!initialised) {
			width = canvas.getWidth();
			height = canvas.getHeight();
			initialise();
		}
		else {
			if (state == menu) {
				// Draws width/tileWidth + 1 copies side by side, so a partial tile covers the
				// right edge.
				for (int x=0; x<width/menu_street_img.getWidth()+1; x++) canvas.drawBitmap(menu_street_img, menu_street_img.getWidth()*x, 0, null);
				// Each title is drawn twice at the same spot, outline first and fill on top, to
				// give outlined text.
				canvas.drawText(context.getString(R.string.app_name), width/2-stroke_titletext.measureText(context.getString(R.string.app_name))/2, height/2+height/40, stroke_titletext);
				canvas.drawText(context.getString(R.string.app_name), width/2-titletext.measureText(context.getString(R.string.app_name))/2, height/2+height/40, titletext);
				if (music_muted) canvas.drawBitmap(music_mute_img, width*0.95f-music_mute_img.getWidth()/2, (music_mute_img.getHeight()*0.12f), null);
				else canvas.drawBitmap(music_img, width*0.95f-music_img.getWidth()/2, (music_img.getHeight()*0.12f), null);
				if (sound_muted) canvas.drawBitmap(sound_mute_img, width*0.86f-sound_mute_img.getWidth()/2, (sound_mute_img.getHeight()*0.12f), null);
				else canvas.drawBitmap(sound_img, width*0.86f-sound_img.getWidth()/2, (sound_img.getHeight()*0.12f), null);
				if (onsubmenu) canvas.drawBitmap(selected_play_img, width*0.4f-selected_play_img.getWidth()/2, height*0.15f-selected_play_img.getHeight()/2, null);
				else canvas.drawBitmap(play_img, width*0.4f-play_img.getWidth()/2, height*0.15f-play_img.getHeight()/2, null);
				if (onhighscores) canvas.drawBitmap(selected_highscores_img, width*0.6f-selected_highscores_img.getWidth()/2, height*0.4f-selected_highscores_img.getHeight()/2, null);
				else canvas.drawBitmap(highscores_img, width*0.6f-highscores_img.getWidth()/2, height*0.4f-highscores_img.getHeight()/2, null);
				if (onsettings) canvas.drawBitmap(selected_settings_img, width*0.35f-selected_settings_img.getWidth()/2, height*0.65f-selected_settings_img.getHeight()/2, null);
				else canvas.drawBitmap(settings_img, width*0.35f-settings_img.getWidth()/2, height*0.65f-settings_img.getHeight()/2, null);
				if (onexit) canvas.drawBitmap(selected_exit_img, width*0.8f-selected_exit_img.getWidth()/2, height*0.85f-selected_exit_img.getHeight()/2, null);
				else canvas.drawBitmap(exit_img, width*0.8f-exit_img.getWidth()/2, height*0.85f-exit_img.getHeight()/2, null);
			}
			if (state == submenu) {
				for (int x=0; x<width/menu_street_img.getWidth()+1; x++) canvas.drawBitmap(menu_street_img, menu_street_img.getWidth()*x, 0, null);
								
				canvas.drawText("MENU", width/2-stroke_titletext.measureText("MENU")/2, height/2+height/40, stroke_titletext);
				canvas.drawText("MENU", width/2-titletext.measureText("MENU")/2, height/2+height/40, titletext);
				if (music_muted) canvas.drawBitmap(music_mute_img, width*0.95f-music_mute_img.getWidth()/2, (music_mute_img.getHeight()*0.12f), null);
				else canvas.drawBitmap(music_img, width*0.95f-music_img.getWidth()/2, (music_img.getHeight()*0.12f), null);
				if (sound_muted) canvas.drawBitmap(sound_mute_img, width*0.86f-sound_mute_img.getWidth()/2, (sound_mute_img.getHeight()*0.12f), null);
				else canvas.drawBitmap(sound_img, width*0.86f-sound_img.getWidth()/2, (sound_img.getHeight()*0.12f), null);
				if (onplay) canvas.drawBitmap(selected_play_img, width*0.4f-selected_play_img.getWidth()/2, height*0.15f-selected_play_img.getHeight()/2, null);
				else canvas.drawBitmap(play_img, width*0.4f-play_img.getWidth()/2, height*0.15f-play_img.getHeight()/2, null);
				// The submenu reuses the menu's press flags, so each one enlarges the vehicle
				// image placed where the matching menu button sits.
				if (onhighscores) canvas.drawBitmap(selected_play_img2, width*0.6f-selected_play_img2.getWidth()/2, height*0.4f-selected_play_img2.getHeight()/2, null);
				else canvas.drawBitmap(play_img2, width*0.6f-play_img2.getWidth()/2, height*0.4f-play_img2.getHeight()/2, null);
				if (onsettings) canvas.drawBitmap(selected_play_img3, width*0.35f-selected_play_img3.getWidth()/2, height*0.65f-selected_play_img3.getHeight()/2, null);
				else canvas.drawBitmap(play_img3, width*0.35f-play_img3.getWidth()/2, height*0.65f-play_img3.getHeight()/2, null);
				if (onexit) canvas.drawBitmap(selected_play_img4, width*0.8f-selected_play_img4.getWidth()/2, height*0.85f-selected_play_img4.getHeight()/2, null);
				else canvas.drawBitmap(play_img4, width*0.8f-play_img4.getWidth()/2, height*0.85f-play_img4.getHeight()/2, null);
			}
			if (state == settings) {
				for (int x=0; x<width/menu_street_img.getWidth()+1; x++) canvas.drawBitmap(menu_street_img, menu_street_img.getWidth()*x, 0, null);
				canvas.drawText(context.getString(R.string.settings_title), width/2-stroke_titletext.measureText(context.getString(R.string.settings_title))/2, height/7, stroke_titletext);
				canvas.drawText(context.getString(R.string.settings_title), width/2-titletext.measureText(context.getString(R.string.settings_title))/2, height/7, titletext);
				// This rectangle is the same area onTouch checks for calibrating. The circle moves
				// 15 px per unit of tilt from neutral, and turns yellow while the bar is pressed.
				canvas.drawRect(width/2-width/4, height/2-width/20, width/2+width/4, height/2+width/20, white);
				if (oncalibrate) {
					canvas.drawCircle(width/2-(sensory-calibratey)*15, height/2, width/30, yellow_light);
				}
				else {
					canvas.drawCircle(width/2-(sensory-calibratey)*15, height/2, width/30, black);
				}
				canvas.drawText(context.getString(R.string.calibrate_instructions), width/2-menutext.measureText(context.getString(R.string.calibrate_instructions))/2, height*0.65f, menutext);
				if (onmenu) canvas.drawBitmap(selected_home_img, width*0.8f-selected_home_img.getWidth()/2, height*0.85f-selected_home_img.getHeight()/2, null);
				else canvas.drawBitmap(home_img, width*0.8f-home_img.getWidth()/2, height*0.85f-home_img.getHeight()/2, null);
			}
			if (state == gameover) {
				for (int x=0; x<width/menu_street_img.getWidth()+1; x++) canvas.drawBitmap(menu_street_img, menu_street_img.getWidth()*x, 0, null);
				canvas.drawText(context.getString(R.string.game_over), width/2-stroke_titletext.measureText(context.getString(R.string.game_over))/2, height/2+height/40, stroke_titletext);
				canvas.drawText(context.getString(R.string.game_over), width/2-titletext.measureText(context.getString(R.string.game_over))/2, height/2+height/40, titletext);
				canvas.drawText(context.getString(R.string.game_over_continue), width/2-menutext.measureText(context.getString(R.string.game_over_continue))/2, height/2+titletext.getTextSize(), menutext);
			}
			if (state == hiscores) {
				for (int x=0; x<width/menu_street_img.getWidth()+1; x++) canvas.drawBitmap(menu_street_img, menu_street_img.getWidth()*x, 0, null);
				canvas.drawText(context.getString(R.string.highscore_title), width/2-stroke_titletext.measureText(context.getString(R.string.highscore_title))/2, height/7, stroke_titletext);
				canvas.drawText(context.getString(R.string.highscore_title), width/2-titletext.measureText(context.getString(R.string.highscore_title))/2, height/7, titletext);
				if (onmenu) canvas.drawBitmap(selected_home_img, width*0.8f-selected_home_img.getWidth()/2, height*0.85f-selected_home_img.getHeight()/2, null);
				else canvas.drawBitmap(home_img, width*0.8f-home_img.getWidth()/2, height*0.85f-home_img.getHeight()/2, null);
				for (int i=0; i<10; i++) {
					// Rows start height/3.5 above the centre and are spaced 1.5 text sizes apart,
					// with names on the left and scores on the right.
					canvas.drawText(hiscorename[i], width/2-width/4, (height/2-height/3.5f)+i*menutext.getTextSize()*1.5f, menutext);
					canvas.drawText(hiscore[i]+"", width/2+width/6, (height/2-height/3.5f)+i*menutext.getTextSize()*1.5f, menutext);
				}
			}
			if(state==play){
				for (int y=0; y<street_y.length; y++) canvas.drawBitmap(street_img, 0, street_y[y], null);
				smoke.draw(canvas);
				// Obstacles are stored by their centre, so each one is drawn offset by half its
				// size.
				for (int i=0; i<=obstaclex.size()-1; i++) canvas.drawBitmap(obstacle_img[obstacletype.get(i)], obstaclex.get(i)-(obstacle_img[obstacletype.get(i)].getWidth()/2), obstacley.get(i)-(obstacle_img[obstacletype.get(i)].getHeight()/2), null);
				
				Bitmap car_bitmap;
				
				// The chosen vehicle is decoded and scaled to 13% of the width on every frame. It
				// is drawn without rotation, while the collision box comes from car_img.
				switch (CurrentCar) {
				case Motorcycle:
					car_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.motorcycle);
					break;
				case Car:
					car_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.car);
					break;
				case Bus:
					car_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bus);
					break;
				case Truck:
					car_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.truck);
					break;
				default:
					car_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.motorcycle);
					break;
				}
				
				car_bitmap = Bitmap.createScaledBitmap(car_bitmap, (int)(width*(0.13f)), (int)((width*(0.13f)/car_bitmap.getWidth())*car_bitmap.getHeight()), true);
				
				// Drawn with its top at cary and centred on carx.
				canvas.drawBitmap(car_bitmap, carx-car_bitmap.getWidth()/2, cary, null);
				
				canvas.drawBitmap(star_img, width*0.01f, height*0.015f, null);
				canvas.drawText(score+"", width*0.15f, height*0.07f, stroke_scoretext);
				canvas.drawText(score+"", width*0.15f, height*0.07f, scoretext);
				if (scorestar_countdown > 0) {
					// Fades with the countdown. For example, 10 of 20 steps left gives alpha 127.
					starpaint.setAlpha((int)((scorestar_countdown/20f)*255));
					canvas.drawBitmap(star_img, scorestar_x, scorestar_y, starpaint);
				}
				if (paused) canvas.drawBitmap(pause_play_img, width*0.74f-pause_play_img.getWidth()/2, (pause_play_img.getHeight()*0.2f), null);
				else canvas.drawBitmap(pause_img, width*0.74f-pause_img.getWidth()/2, (pause_img.getHeight()*0.2f), null);
				if (onspeed) canvas.drawBitmap(selected_speed_img, width*0.88f-selected_speed_img.getWidth()/2, height*0.88f-selected_speed_img.getHeight()/2, null);
				else canvas.drawBitmap(boost_img, width*0.88f-boost_img.getWidth()/2, height*0.88f-boost_img.getHeight()/2, null);
				
				if (music_muted) canvas.drawBitmap(music_mute_img, width*0.95f-music_mute_img.getWidth()/2, (music_mute_img.getHeight()*0.12f), null);
				else canvas.drawBitmap(music_img, width*0.95f-music_img.getWidth()/2, (music_img.getHeight()*0.12f), null);
				if (sound_muted) canvas.drawBitmap(sound_mute_img, width*0.86f-sound_mute_img.getWidth()/2, (sound_mute_img.getHeight()*0.12f), null);
				else canvas.drawBitmap(sound_img, width*0.86f-sound_img.getWidth()/2, (sound_img.getHeight()*0.12f), null);
				
				// The instructions are wrapped to width/1.6 and centred. The canvas is moved to
				// the text origin for the layout and moved back afterwards, so later drawing is
				// not offset.
				if (instructions) {
					StaticLayout instructionlayout = new StaticLayout (
							context.getString(R.string.instructions),	// Text
							new TextPaint(menutext),	// Paint
							(int)(width/(1.6)),	// Max width
							Layout.Alignment.ALIGN_CENTER,	// Alignment 
							1.2f,	// Line spacing multiplier 	
							1.0f,	// Line spacing addition 
							false	// Include padding
					);
					canvas.translate(width/2-width/3.3f, height/2+height/30);
					instructionlayout.draw(canvas);
					canvas.translate(-(width/2-width/3.3f), -(height/2+height/30));
					
					canvas.drawText(context.getString(R.string.instructions_continue), width/2-menutext.measureText(context.getString(R.string.instructions_continue))/2, height/2+height/3, menutext);
					canvas.drawBitmap(instruction_img, width/2-instruction_img.getWidth()/2, height*0.4f-instruction_img.getHeight()/2, null);
				}
				else if (!levelstarted) {
					// Shows the value that Step last computed for the countdown.
					canvas.drawText(context.getString(R.string.Prepare), width/2-gameplaytext.measureText(context.getString(R.string.Prepare))/2, height/2-gameplaytext.getTextSize()/2, gameplaytext);
					canvas.drawText(""+countdown, width/2-gameplaytext.measureText(""+countdown)/2, height/2+gameplaytext.getTextSize(), gameplaytext);
				}
				if (paused) {
					// Darkens the whole play screen behind the pause label.
					canvas.drawRect(0, 0, width, height, trasparentblack);
					canvas.drawText(context.getString(R.string.Pause), width/2-gameplaytext.measureText(context.getString(R.string.Pause))/2, height/2-gameplaytext.getTextSize()/2, gameplaytext);
				}
			}
		}
	}
	
	/**
	 * Returning false leaves long presses unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Multiplies by the display density and rounds. At density 2, 20 dp gives 40 px.
	 */
	public int dpToPx(int dp)	// Convert Density Pixels to Normal Pixels
	{
	    float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;        
	    return Math.round(dp * density);
	}
	
	/**
	 * Takes percent of the display height in pixels and converts it back to dp. With 1920 px, 5%
	 * and density 3, that is 96 px, which gives 32.
	 */
	public int fontpercent_screenheight(double percent)
	{
	    DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    int pixels = (int) (dm.heightPixels * ((float) percent / 100f));

	    float dps = pixels / dm.density;
	    return (int)dps;
	}
	
	/**
	 * Stops the loop and waits for it, stops the music during play, and auto-pauses only a run
	 * that is past its instructions and countdown. It must be paired with resume, which makes the
	 * next thread.
	 */
	public void pause() {
		isRunning = false;
		if (state == play) music.stop();
		if (state == play && levelstarted && !instructions) paused = true;
		try {
			// Blocks the calling thread until run sees isRunning false and returns, which happens
			// after any frame already in progress.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		thread = null;
		sm.unregisterListener(this);
	}
	
	/**
	 * Starts a new loop thread each time, so calls must alternate with pause, or two loops would
	 * run at once. It also registers the accelerometer listener again.
	 */
	public void resume() {
		isRunning = true;
		thread = new Thread(this);
		thread.start();
		sm.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * Sleeps 16 ms on the thread that delivers sensor events, then stores the tilt. DATA_X and
	 * DATA_Y index values[0] and values[1], and the portrait branch uses the negated second axis
	 * as sensory, the value that drives steering.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (default_lanscape) {
			sensorx = event.values[SensorManager.DATA_Y];	// Note that sensorx has been swapped with sensory
			sensory = -event.values[SensorManager.DATA_X];
		}
		else {
			sensory = -event.values[SensorManager.DATA_Y];	// Note that sensory has been swapped with sensorx
			sensorx = event.values[SensorManager.DATA_X];					
		}
	}
}
