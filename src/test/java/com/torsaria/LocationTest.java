/*
 * Tests that BaseActivity forwards locations and rotation to the native side only while updates
 * are on. Providers and sensors are driven through Robolectric shadows, and the test then compares
 * the exact native calls.
 */
package com.torsaria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import host.NativeSide;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class LocationTest extends LaunchedActivityTest {
    /**
     * Only latitude and time vary, so each expected call string can be told apart by those two
     * values.
     */
    private static Location location(String provider, double latitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(13.4);
        location.setAltitude(35);
        location.setAccuracy(5);
        location.setTime(time);
        return location;
    }

    @Test
    public void sendsLocationsWhileUpdating() {
        launch(new Intent(Intent.ACTION_MAIN));
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 52.1, 1000));
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 52.2, 2000));
        // The network fix at time 2000 is newer than the GPS fix at 1000, so only it is sent.
        activity.getLastLocation();

        activity.startLocationUpdates(1000, 10);
        activity.setLocationInterval(5000);
        // Changing the interval while updating must re-register the GPS provider with the new
        // value.
        assertEquals(5000, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 52.3, 3000));
        idle();
        activity.stopLocationUpdates();
        // This fix arrives after the stop, so it must not appear among the calls.
        locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 52.4, 4000));
        idle();

        assertEquals(List.of("locationUpdated(52.2, 13.4, 35.0, 5.0, 2000)", "locationUpdated(52.3, 13.4, 35.0, 5.0, 3000)"), NativeSide.CALLS);
    }

    @Test
    public void sendsRotationWhileUpdating() {
        launch(new Intent(Intent.ACTION_MAIN));
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotation);
        // A half turn about the axis out of the screen.
        float[] halfTurn = { 0, 0, 1, 0 };

        activity.startRotationUpdates();
        // Only the event sent between start and stop is reported; the second event arrives after
        // the listener has been removed.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, halfTurn).build());
        activity.stopRotationUpdates();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, halfTurn).build());

        // Pitch and roll come out as negative zero, so the string comparison requires the sign.
        assertEquals(List.of("rotationChanged(180.0, -0.0, -0.0)"), NativeSide.CALLS);
    }
}
