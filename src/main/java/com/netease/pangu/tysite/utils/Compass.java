/*
 * Turns accelerometer and magnetometer readings into a compass heading in [0, 360) degrees, passes
 * it to an optional listener and rotates an optional arrow image to match. Callers build it, call
 * start to register for both sensors, and call stop to unregister. Each event smooths the matching
 * vector in place, rebuilds the rotation matrix from both smoothed vectors and, when that
 * succeeds, updates azimuth and animates arrowView from the last animated angle.
 */
package com.netease.pangu.tysite.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.netease.pangu.tysite.SystemContext;

import java.util.HashMap;

public class Compass implements SensorEventListener {

    private static final String TAG = "Compass";

    private SensorManager sensorManager;
    private Sensor gsensor;
    private Sensor msensor;

    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
    private float azimuth = 0f;
    /**
     * Angle the arrow was last animated to; adjustArrow rotates from this angle and then sets it
     * to azimuth.
     */
    private float currectAzimuth = 0;
    public ImageView arrowView = null;

    OnAngleChangeListener mAngleChangeListener;

    public void setOnAngleChangeListener(OnAngleChangeListener onAngleChangeListener) {
        mAngleChangeListener = onAngleChangeListener;
    }

    public interface OnAngleChangeListener {
        void onAngleChange(int newAngle);
    }

    public Compass(Context context) {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("type", "Accelerometer|Magnetic-Field-Sensor");

        // Passes a map naming both sensor types, under the name "sensor", to SystemContext's
        // trackServicesEventMap each time a Compass is built.
        SystemContext.getInstance().trackServicesEventMap("sensor", hashMap);
    }

    public void start() {
        sensorManager.registerListener(this, gsensor,
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, msensor,
                SensorManager.SENSOR_DELAY_GAME);
    }


    public void stop() {
        sensorManager.unregisterListener(this);
    }

    private void adjustArrow() {
        if (arrowView == null) {
            return;
        }
        // Shortest signed turn, in [-180, 180): going from currectAzimuth 350 to azimuth 10,
        // ((-340 % 360) + 540) % 360 - 180 gives 20, so the arrow turns 20 degrees instead of 340
        // back.
        float delta = ((azimuth - currectAzimuth) % 360 + 540) % 360 - 180;
        // Angles are negated so the arrow counter-rotates against the heading, about the view's
        // centre; an end angle such as -370 draws the same as -10.
        Animation an = new RotateAnimation(-currectAzimuth, -(currectAzimuth + delta),
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        currectAzimuth = azimuth;
        an.setDuration(500);
        an.setRepeatCount(0);
        // Keeps the final rotation once the animation ends, because the view itself is never
        // rotated.
        an.setFillAfter(true);
        arrowView.startAnimation(an);

    }

    /**
     * Weight kept from the previous filtered value, so each reading adds only 3%: from zero, a
     * steady 9.8 reading moves the value to 0.294 after one event.
     */
    private static final float ALPHA = 0.97f;// set the low-pass filter alpha
    // value

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                // use the low-pass filter to get the gravity of earth
                mGravity[0] = ALPHA * mGravity[0] + (1 - ALPHA)
                        * event.values[0];
                mGravity[1] = ALPHA * mGravity[1] + (1 - ALPHA)
                        * event.values[1];
                mGravity[2] = ALPHA * mGravity[2] + (1 - ALPHA)
                        * event.values[2];
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                // use the low-pass filter to get the magnetic field
                mGeomagnetic[0] = ALPHA * mGeomagnetic[0] + (1 - ALPHA)
                        * event.values[0];
                mGeomagnetic[1] = ALPHA * mGeomagnetic[1] + (1 - ALPHA)
                        * event.values[1];
                mGeomagnetic[2] = ALPHA * mGeomagnetic[2] + (1 - ALPHA)
                        * event.values[2];
            }

            // use get method to get the rotate matrix, then use get orientation
            // method to calculate the values
            float R[] = new float[9];
            float I[] = new float[9];
            // Returns false in degenerate cases such as a near-zero gravity vector, which the
            // filter produces for the first events because both arrays start at zero; nothing is
            // reported then.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity,
                    mGeomagnetic);

            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimuth = (float) Math.toDegrees(orientation[0]);
                // After conversion the azimuth lies in [-180, 180]; adding 360 and taking the
                // remainder maps -90 to 270, while 90 stays 90.
                azimuth = (azimuth + 360) % 360;

                if (mAngleChangeListener != null) {
                    mAngleChangeListener.onAngleChange((int) azimuth);
                }

                adjustArrow();
            }
        }
    }

    // not in use
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
