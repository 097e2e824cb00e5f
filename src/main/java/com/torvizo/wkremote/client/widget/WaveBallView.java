/*
 * Draws a round ball of moving water: a sine-wave path whose mean line sits at level percent of
 * the diameter, clipped to a circle and turned by rotation, with the level printed as a
 * percentage. The static helpers rebuild wavePath for an elapsed time and step rotation, for the
 * runnable held in animator. onSizeChanged recomputes radius, waterLevelOffset and the clip
 * circle, so a setLevel call before layout still takes effect. While the sensor is started,
 * gravity readings set tilt, clamped to ±60 degrees.
 */
package com.torvizo.wkremote.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.torvizo.wkremote.client.R;

public class WaveBallView extends View implements SensorEventListener {
	int radius;
	Path wavePath = new Path();
	private int level;
	private int waterLevelOffset;
	float waveHeight;
	float waveSpeed;
	float rotation;
	float tilt;
	private SensorManager sensorManager;
	private Context context;
	private Path clipPath = new Path();
	private Paint borderPaint = new Paint();
	private Paint wavePaint = new Paint();
	private Paint textPaint = new Paint();
	private boolean showNumerical = true;
	private Point center = new Point();
	private int textSize = 0;
	long animStartTime;
	Runnable animator = new WaveAnimationRunnable(this);

	// Rebuilds the wave outline for the given elapsed time, sampling every 10 px.
	static void updateWavePath(WaveBallView view, long elapsed) {
		float x = 0.0f;
		view.wavePath.reset();
		int diameter = view.radius * 2;
		// The path starts at the bottom-left, follows the wave left to right, then closes along
		// the bottom, so everything below the wave is filled.
		view.wavePath.moveTo(0.0f, diameter);
		float phase = view.waveSpeed * elapsed;
		for (; x < diameter; x += 10.0f) {
			float y = view.waveY(x, phase);
			view.wavePath.lineTo(x, y);
		}
		// Adds the exact right edge, because the 10 px steps stop short of it when the diameter is
		// not a multiple of 10.
		view.wavePath.lineTo(diameter, view.waveY(diameter, phase));
		view.wavePath.lineTo(diameter, diameter);
		view.wavePath.close();
	}

	static float increaseRotation(WaveBallView view) {
		// Each call moves rotation by 1.2 degrees and returns the new value.
		return view.rotation += 1.2f;
	}

	static float decreaseRotation(WaveBallView view) {
		return view.rotation -= 1.2f;
	}

	@SuppressLint("NewApi")
	public WaveBallView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		if (Build.VERSION.SDK_INT >= 11) {
			// A software layer lets canvas.clipPath work on API levels whose hardware-accelerated
			// canvases lack it.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		textSize = 0;
		borderPaint.setColor(Color.TRANSPARENT);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setAntiAlias(true);
		wavePaint.setColor(this.context.getResources().getColor(R.color.sb_level_def));
		wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		wavePaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Style.FILL);

		waveHeight = dpToPx(2);
		// The phase advances by waveSpeed per millisecond of elapsed time: 40 dp per second,
		// converted to pixels.
		waveSpeed = dpToPx(40) / 1000f;
	}

	public void setWaveHeightInDp(int waveHeight) {
		this.waveHeight = dpToPx(waveHeight);
	}

	public WaveBallView(Context context) {
		super(context);
		this.context = context;
	}

	public WaveBallView(Context context, AttributeSet attr) {
		this(context, attr, 0);
		this.context = context;
	}

	/**
	 * range 0~100
	 * 
	 * @param level
	 */
	public void setLevel(int level) {
		if (level > 100) {
			level = 100;
		}
		if (level < 0) {
			level = 45;
		}
		this.level = level;
		waterLevelOffset = radius * 2 * (100 - level) / 100;
	}

	public void setShowNumerical(boolean show) {
		showNumerical = show;
	}

	public final void startSensor() {
		// Registers only while no manager is held, so repeated calls do not add the listener
		// twice; stopSensor clears it for the next start.
		if (getContext() != null && sensorManager == null) {
			sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null)
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public final void stopSensor() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
			rotation = 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is reused for the height, so the view is measured square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != h) {
			Object[] args = new Object[1];
			args[0] = "view is not a square!";
		}
		// Only the left padding is used, counted on both sides: width 220 with padding 10 gives
		// radius 100.
		radius = (w - getPaddingLeft() * 2) / 2;
		waterLevelOffset = radius * 2 * (100 - level) / 100;

		clipPath.reset();
		clipPath.addCircle((float) this.radius, (float) this.radius, (float) this.radius, Path.Direction.CCW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		center.x = w / 2;
		center.y = h / 2;
		canvas.save();
		// Shifts by the left padding on both axes, so the circle drawn at (radius, radius) sits
		// inside the padding.
		canvas.translate(getPaddingLeft(), getPaddingLeft());
		canvas.drawCircle(radius, radius, radius, borderPaint);
		canvas.clipPath(clipPath);
		// Near-zero rotation skips the rotate call; stopSensor resets rotation to 0. Rotation
		// comes after clipping, so the wave turns inside the circle.
		if (Math.abs(rotation) > 0.0005f) {
			canvas.rotate(rotation, radius, radius);
		}
		canvas.drawPath(wavePath, wavePaint);
		canvas.restore();
		if (showNumerical) {
			// The text size defaults to a fifth of the width, 44 px for a 220 px view. The text is
			// level as a whole percent, such as 45%.
			textPaint.setTextSize(textSize == 0 ? w / 5 : textSize);
			String text = String.format("%.0f", level * 1.0f / 100 * 100) + "%";
			float textWidth = textPaint.measureText(text, 0, text.length());
			canvas.drawText(text, center.x - textWidth / 2, center.x * 1.5f - textSize / 2, textPaint);
		}
	}

	final float waveY(float i, float offset) {
		// One wave spans 2 × radius / 1.3 px, about 154 px for radius 100, and swings waveHeight
		// above and below waterLevelOffset.
		return (float) (waveHeight * Math.sin((i * 1.3f + offset) * Math.PI / radius) + waterLevelOffset);
	}

	private int dpToPx(int dp) {
		// Uses the display's horizontal physical dpi: at xdpi 320, 2 dp is 4 px.
		return Math.round(getContext().getResources().getDisplayMetrics().xdpi / 160 * dp);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		// The angle of gravity in the screen plane, measured from the y axis (0 to 180), with its
		// sign taken from x. Upright (x 0, y 9.8) gives 0; lying on its side (x 9.8, y 0) gives
		// 90, which is then clamped to 60.
		double radian = Math.acos(y / Math.sqrt(y * y + x * x));
		double degree = Math.toDegrees(radian);
		tilt = (float) (x > 0 ? degree : -degree);
		// clamp the tilt angle to +/-60 degrees
		if (tilt > 60) {
			tilt = 60;
		}
		if (tilt < -60) {
			tilt = -60;
		}
	}
}
