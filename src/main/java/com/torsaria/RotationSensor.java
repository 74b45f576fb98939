/*
 * Turns each rotation vector event into a 3x3 rotation matrix, then into orientation angles, and
 * passes them to the native side in degrees. startSensors and stopSensors register and unregister
 * this object as the listener, and the two arrays are reused for every event.
 */
package com.torsaria;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device's orientation from the rotation vector sensor to the native side as azimuth,
 * pitch and roll in degrees.
 */
public class RotationSensor implements SensorEventListener {
    private final SensorManager mSensorManager;
    /**
     * Nine entries ask getRotationMatrixFromVector for a 3x3 matrix, which is the form
     * getOrientation reads.
     */
    private final float[] mRotationMatrix = new float[9];
    private final float[] mOrientation = new float[3];

    public RotationSensor(BaseActivity activity) {
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Does nothing on a device without a rotation vector sensor.
     */
    public void startSensors() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            // SENSOR_DELAY_UI sets the event rate that the system delivers.
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stopSensors() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
        SensorManager.getOrientation(mRotationMatrix, mOrientation);
        // getOrientation fills the array in radians with azimuth, pitch and roll. A half turn
        // about the screen axis gives azimuth π, sent as 180.0.
        rotationChanged((float) Math.toDegrees(mOrientation[0]), (float) Math.toDegrees(mOrientation[1]), (float) Math.toDegrees(mOrientation[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    public native void rotationChanged(float azimuth, float pitch, float roll);
}
