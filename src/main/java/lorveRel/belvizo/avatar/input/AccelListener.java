package lorveRel.belvizo.avatar.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Keeps the last accelerometer reading, in the axes of the screen as it is turned: x to the
 * right, y up, z out of the screen.
 */
public class AccelListener implements SensorEventListener {

	private final Context context;
	private final float[] accel = new float[3];

	public AccelListener(Context context) {
		this.context = context;
	}

	/** @param direction 0 for x, 1 for y, 2 for z */
	public float getAccel(int direction) {
		return accel[direction];
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
		float x = event.values[0], y = event.values[1];
		// the sensor's axes are those of the device's natural orientation
		switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			accel[0] = -y;
			accel[1] = x;
			break;
		case Surface.ROTATION_180:
			accel[0] = -x;
			accel[1] = -y;
			break;
		case Surface.ROTATION_270:
			accel[0] = y;
			accel[1] = -x;
			break;
		default:
			accel[0] = x;
			accel[1] = y;
		}
		accel[2] = event.values[2];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
