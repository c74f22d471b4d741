package com.car.racing.gamefree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Random;

/**
 * A particle emitter, used for the smoke trail behind the player's vehicle. Each step emits
 * puffs at the emitter, moves every live puff speed px along particle_direction (degrees; 0 is up
 * the screen, 180 down) and drops it once it is older than particle_life steps.
 */
public class Particles {
	float x, y;
	int speed, particle_life, particle_direction;
	Bitmap particle_img;
	int particles_per_step, spread, size;
	// Per puff: x, y and age in steps
	ArrayList<float[]> particles = new ArrayList<float[]>();
	Random random = new Random();
	Paint paint = new Paint();
	RectF puff = new RectF();

	/**
	 * spread is the most in degrees that a puff strays from particle_direction in a step; size
	 * scales the bitmap.
	 */
	public Particles(Bitmap particle_img, int particles_per_step, int speed, int particle_direction, int spread, int size, int particle_life) {
		this.particle_img = particle_img;
		this.particles_per_step = particles_per_step;
		this.speed = speed;
		this.particle_direction = particle_direction;
		this.spread = spread;
		this.size = size;
		this.particle_life = particle_life;
	}

	public void step(float x, float y) {
		this.x = x;
		this.y = y;
		// New puffs also move in this step, so they are first drawn at age 1.
		for (int i=0; i<particles_per_step; i++) {
			particles.add(new float[]{x, y, 0});
		}
		// Walks backwards so that remove(i) does not skip the puff after it.
		for (int i=particles.size()-1; i>=0; i--) {
			float particle[] = particles.get(i);
			// nextInt gives 0..2*spread, so the offset runs from -spread to spread inclusive. A
			// negative spread makes nextInt throw.
			double angle = Math.toRadians(particle_direction + random.nextInt(2*spread+1) - spread);
			particle[0] += speed * Math.sin(angle);
			particle[1] -= speed * Math.cos(angle);
			particle[2]++;
			// A puff is drawn at ages 1..particle_life and removed in the step it reaches
			// particle_life+1.
			if (particle[2] > particle_life) particles.remove(i);
		}
	}

	/**
	 * Puffs fade as they age.
	 */
	public void draw(Canvas canvas) {
		float half_width = particle_img.getWidth()*size/2f, half_height = particle_img.getHeight()*size/2f;
		for (float particle[] : particles) {
			// Dividing by particle_life+1 keeps the oldest drawn puff faintly visible. With life
			// 9, age 1 gives alpha 229 and age 9 gives 25.
			paint.setAlpha((int)(255*(1 - particle[2]/(particle_life+1))));
			puff.set(particle[0]-half_width, particle[1]-half_height, particle[0]+half_width, particle[1]+half_height);
			canvas.drawBitmap(particle_img, null, puff, paint);
		}
	}
}
