/*
 * Stand-in for simplecropimage's CropImage (eu.janmuller.android.simplecropimage), written for this
 * project. An Activity started for a result with the extras IMAGE_PATH (a readable image file),
 * ASPECT_X/ASPECT_Y (the crop box's proportions; equal values give a square) and SCALE.
 * It shows the image fitted to the screen with a crop box (the largest box of that shape, at 4/5 size,
 * centred) that can be dragged around and resized from its lower-right corner, and Cancel/Save
 * buttons built in code. Save writes the boxed part of the image as JPEG back to the given path
 * (or, when that file can't be written, to a file in the cache directory), returns RESULT_OK with
 * IMAGE_PATH = the written file, and finishes. Cancel (or Back) returns RESULT_CANCELED with no data.
 * An unreadable image also ends with RESULT_CANCELED. Left out: rotation, face detection, output
 * sizes (outputX/outputY), SCALE (the crop keeps the image's resolution), return-data bitmaps.
 */
package eu.janmuller.android.simplecropimage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	private static final String TAG = "CropImage";
	/** longest side an image is decoded at */
	private static final int MAX_DECODE_SIDE = 2048;

	private String imagePath;
	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();
		imagePath = extras != null ? extras.getString(IMAGE_PATH) : null;
		int aspectX = extras != null ? extras.getInt(ASPECT_X, 1) : 1;
		int aspectY = extras != null ? extras.getInt(ASPECT_Y, 1) : 1;
		// Missing, zero or negative proportions give a square box here; the library instead lets
		// the box take any shape.
		if (aspectX <= 0 || aspectY <= 0) {
			aspectX = aspectY = 1;
		}

		bitmap = imagePath != null ? decode(imagePath) : null;
		if (bitmap == null) {
			Toast.makeText(this, "Can't open the image", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		cropView = new CropView(this, bitmap, aspectX / (float) aspectY);
		root.addView(cropView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		int pad = Math.round(8 * density);
		buttons.setPadding(pad, pad, pad, pad);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		Button save = new Button(this);
		save.setText("Save");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(save, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	private void cancel() {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	/** Writes the boxed part of the image and returns its path. */
	private void save() {
		Rect r = cropView.getCropRect();
		Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		String written = write(cropped, new File(imagePath));
		if (written == null) {
			File fallback = new File(getCacheDir(), "cropped_" + System.currentTimeMillis()
					+ ".jpg");
			written = write(cropped, fallback);
		}
		if (cropped != bitmap) {
			cropped.recycle();
		}
		if (written == null) {
			Toast.makeText(this, "Can't save the image", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED, null);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, written));
		}
		finish();
	}

	private static String write(Bitmap image, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!image.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
			return file.getPath();
		} catch (IOException e) {
			Log.w(TAG, "Can't write " + file, e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.w(TAG, "close", e);
				}
			}
		}
	}

	/** Decodes the file, halving its size until the longest side fits MAX_DECODE_SIDE. */
	private static Bitmap decode(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		while (bounds.outWidth / sample > MAX_DECODE_SIDE
				|| bounds.outHeight / sample > MAX_DECODE_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !isChangingConfigurations()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Shows the image fitted and centred, darkened outside the crop box. The box is kept in image
	 * pixels; a drag inside it moves it, a drag at its lower-right corner resizes it (same shape).
	 */
	static final class CropView extends View {
		private final Bitmap image;
		private final float aspect; // width / height of the box
		private final RectF box; // in image pixels
		private final Paint shade = new Paint();
		private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final float handleRadius;
		private final RectF imageOnScreen = new RectF();
		private float scale = 1f; // screen pixels per image pixel
		private boolean moving, resizing;
		private float lastX, lastY;

		CropView(Context context, Bitmap image, float aspect) {
			super(context);
			this.image = image;
			this.aspect = aspect;
			float density = context.getResources().getDisplayMetrics().density;
			handleRadius = 24 * density;
			shade.setColor(0x99000000);
			border.setColor(Color.WHITE);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(2 * density);
			float w = image.getWidth(), h = image.getHeight();
			float boxW = Math.min(w, h * aspect) * 4 / 5;
			float boxH = boxW / aspect;
			box = new RectF((w - boxW) / 2, (h - boxH) / 2, (w + boxW) / 2, (h + boxH) / 2);
		}

		/** The box in image pixels, inside the image. */
		Rect getCropRect() {
			Rect r = new Rect(Math.round(box.left), Math.round(box.top),
					Math.round(box.right), Math.round(box.bottom));
			r.intersect(0, 0, image.getWidth(), image.getHeight());
			if (r.width() < 1 || r.height() < 1) {
				r.set(0, 0, Math.max(1, r.width()), Math.max(1, r.height()));
			}
			return r;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			scale = Math.min(w / (float) image.getWidth(), h / (float) image.getHeight());
			float iw = image.getWidth() * scale, ih = image.getHeight() * scale;
			imageOnScreen.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
		}

		private RectF boxOnScreen() {
			return new RectF(imageOnScreen.left + box.left * scale, imageOnScreen.top
					+ box.top * scale, imageOnScreen.left + box.right * scale,
					imageOnScreen.top + box.bottom * scale);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (imageOnScreen.isEmpty()) {
				return;
			}
			canvas.drawBitmap(image, null, imageOnScreen, imagePaint);
			RectF b = boxOnScreen();
			canvas.drawRect(imageOnScreen.left, imageOnScreen.top, imageOnScreen.right, b.top,
					shade);
			canvas.drawRect(imageOnScreen.left, b.bottom, imageOnScreen.right,
					imageOnScreen.bottom, shade);
			canvas.drawRect(imageOnScreen.left, b.top, b.left, b.bottom, shade);
			canvas.drawRect(b.right, b.top, imageOnScreen.right, b.bottom, shade);
			canvas.drawRect(b, border);
			canvas.drawCircle(b.right, b.bottom, handleRadius / 3, border);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (scale <= 0) {
				return false;
			}
			float x = event.getX(), y = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				RectF b = boxOnScreen();
				resizing = Math.hypot(x - b.right, y - b.bottom) <= handleRadius;
				moving = !resizing && b.contains(x, y);
				lastX = x;
				lastY = y;
				return resizing || moving;
			case MotionEvent.ACTION_MOVE:
				float dx = (x - lastX) / scale, dy = (y - lastY) / scale;
				lastX = x;
				lastY = y;
				if (moving) {
					move(dx, dy);
				} else if (resizing) {
					resize(dx, dy);
				}
				invalidate();
				return true;
			default:
				moving = resizing = false;
				return true;
			}
		}

		private void move(float dx, float dy) {
			dx = Math.max(-box.left, Math.min(image.getWidth() - box.right, dx));
			dy = Math.max(-box.top, Math.min(image.getHeight() - box.bottom, dy));
			box.offset(dx, dy);
		}

		private void resize(float dx, float dy) {
			float newW = box.width() + Math.max(dx, dy * aspect);
			float minW = Math.max(32f, 32f * aspect);
			float maxW = Math.min(image.getWidth() - box.left,
					(image.getHeight() - box.top) * aspect);
			newW = Math.max(Math.min(minW, maxW), Math.min(maxW, newW));
			box.right = box.left + newW;
			box.bottom = box.top + newW / aspect;
		}
	}
}
