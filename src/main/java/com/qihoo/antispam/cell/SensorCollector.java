/*
 * Listens to device sensors and buffers their readings, at most one per channel per interval, for
 * later draining in two formats. Each started sensor type gets one SensorChannel in a map keyed by
 * type. One shared listener hands each event to that type's channel, which records it and then
 * forwards it to its dependent channels. Accelerometer and magnetic-field channels list the
 * orientation type as a dependent, so when an orientation channel is also registered, it derives
 * azimuth, pitch and roll from their latest values. drainSamples and drainBatches each take and
 * clear one of two separate buffers, so draining one leaves the other intact.
 */
package com.qihoo.antispam.cell;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import litchi_10606.ExtensionDispatcher;
import litchi_10606.ExtensionInvoker;
import litchi_10606.ExtensionResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorCollector extends CollectorBase {

  // When a dispatcher handles a call, its result is returned instead of running the method body
  public static ExtensionDispatcher changeQuickRedirect;

  private SensorManager sensorManager = null;
  private Context context;
  /**
   * Holds at most one channel per sensor type, because registerChannel refuses a type that is
   * already present.
   */
  private Map<Integer, SensorChannel> channels;

  public SensorCollector(final Context context) {
    this.channels = new HashMap<>();

    this.context = context;
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
  }

  /**
   * Starts a channel with a 600000 ms (ten minute) interval, and delay sets whether the channel is
   * enabled. A disabled channel still gets the listener registered, but it never records and is
   * skipped when draining. Returns false if the type is already started, the sensor is
   * unavailable, or anything throws.
   */
  public boolean startSensor(final int sensorType, boolean delay) {
    ExtensionResult ext = ExtensionInvoker.invoke(
        new Object[]{Integer.valueOf(sensorType), Byte.valueOf(delay ? (byte) 1 : (byte) 0)}, this,
        changeQuickRedirect, false, 70, new Class[]{int.class, boolean.class}, boolean.class);
    if (ext.handled) {
      return (Boolean) ext.value;
    }
    try {
      return registerChannel(sensorType, createChannel(sensorType, 600000, delay));
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Same as startSensor with delay true: an enabled channel with a ten minute interval.
   */
  public boolean startThrottledSensor(final int sensorType) {
    ExtensionResult ext = ExtensionInvoker.invoke(new Object[]{Integer.valueOf(sensorType)}, this,
        changeQuickRedirect, false, 71, new Class[]{int.class}, boolean.class);
    if (ext.handled) {
      return (Boolean) ext.value;
    }
    try {
      return registerChannel(sensorType, createChannel(sensorType, 600000, true));
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Only accelerometer and magnetic-field channels get a dependent, the orientation type;
   * forwardEvent skips it until an orientation channel is registered.
   */
  private void linkDependent(final int sensorType, final SensorChannel channel) {
    if (ExtensionInvoker.invoke(new Object[]{Integer.valueOf(sensorType), channel}, this,
        changeQuickRedirect, false, 72, new Class[]{int.class, SensorChannel.class}, void.class).handled) {
      return;
    }
    switch (sensorType) {
      case Sensor.TYPE_ACCELEROMETER:
      case Sensor.TYPE_MAGNETIC_FIELD:
        channel.addDependent(Sensor.TYPE_ORIENTATION);
        break;

      default:
        break;
    }
  }

  /**
   * The orientation type gets an OrientationCollector, which computes its values from other
   * channels; every other type gets a plain SensorChannel.
   */
  private SensorChannel createChannel(
      final int sensorType, final int intervalMillis, final boolean enable) {
    ExtensionResult ext = ExtensionInvoker.invoke(
        new Object[]{Integer.valueOf(sensorType), Integer.valueOf(intervalMillis),
            Byte.valueOf(enable ? (byte) 1 : (byte) 0)}, this,
        changeQuickRedirect, false, 73, new Class[]{int.class, int.class, boolean.class}, SensorChannel.class);
    if (ext.handled) {
      return (SensorChannel) ext.value;
    }
    if (sensorType != Sensor.TYPE_ORIENTATION) {
      return new SensorChannel(sensorType, intervalMillis, enable);
    }

    return new OrientationCollector(sensorType, intervalMillis, enable);
  }

  /**
   * The channel is linked and stored only after registration succeeds, so a failure leaves no
   * entry and the type can be tried again. registerListener returns false when the device has no
   * default sensor of that type. Every sensor is registered at SENSOR_DELAY_NORMAL whatever the
   * channel interval is; the interval only thins what gets recorded.
   */
  public boolean registerChannel(final int sensorType, final SensorChannel channel) {
    ExtensionResult ext = ExtensionInvoker.invoke(new Object[]{Integer.valueOf(sensorType), channel}, this,
        changeQuickRedirect, false, 74, new Class[]{int.class, SensorChannel.class}, boolean.class);
    if (ext.handled) {
      return (Boolean) ext.value;
    }
    SensorChannel sc = channels.get(sensorType);
    if (sc != null) {
      return false;
    }

    boolean registered = sensorManager.registerListener(
        this.listener, sensorManager.getDefaultSensor(sensorType),
        SensorManager.SENSOR_DELAY_NORMAL);
    if (registered) {
      linkDependent(sensorType, channel);
      channels.put(sensorType, channel);
      return true;
    }

    return false;
  }

  /**
   * Concatenates each enabled channel's drained list. Each part starts with the sensor type and
   * the element count. For example, one accelerometer reading x, y, z at time t gives [1, 4, x, y,
   * z, t], because the count includes the timestamp.
   */
  public ArrayList drainSamples() {
    ExtensionResult ext = ExtensionInvoker.invoke(new Object[0], this,
        changeQuickRedirect, false, 77, new Class[0], ArrayList.class);
    if (ext.handled) {
      return (ArrayList) ext.value;
    }
    ArrayList result = new ArrayList();
    for (SensorChannel sc : channels.values()) {
      if (!sc.isEnabled()) {
        continue;
      }

      ArrayList samples = sc.drainSamples();
      if (samples.size() <= 0) {
        continue;
      }
      result.addAll(samples);
    }

    return result;
  }

  /**
   * Keys are sensor types as decimal strings, so the accelerometer goes under "1". Each value is
   * an array of batches shaped like [v0, v1, v2, timestamp], and channels with nothing buffered
   * are left out.
   */
  public JSONObject drainBatches() {
    ExtensionResult ext = ExtensionInvoker.invoke(new Object[0], this,
        changeQuickRedirect, false, 78, new Class[0], JSONObject.class);
    if (ext.handled) {
      return (JSONObject) ext.value;
    }
    JSONObject result = new JSONObject();
    for (SensorChannel sc : channels.values()) {
      if (!sc.isEnabled()) continue;

      try {
        JSONArray batches = sc.drainBatches();
        if (batches.length() <= 0)
          continue;

        result.put(String.valueOf(sc.sensorType), batches);
      } catch (JSONException e) {
      }
    }

    return result;
  }

  private SensorEventListener listener = new SensorEventListener() {
    public static ExtensionDispatcher changeQuickRedirect;

    @Override
    public void onSensorChanged(SensorEvent event) {
      if (ExtensionInvoker.invoke(new Object[]{event}, this,
          changeQuickRedirect, false, 79, new Class[]{SensorEvent.class}, void.class).handled) {
        return;
      }
      SensorChannel sc;
      // Events of a type that has no channel are dropped.
      int sensorType = event.sensor.getType();

      sc = channels.get(sensorType);
      if (sc != null) {
        // recordEvent runs before forwardEvent, so when a dependent orientation channel reads the
        // accelerometer's getLastValues, it already sees this event's values.
        sc.recordEvent(event);
        sc.forwardEvent(event);
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
  };

  /**
   * Channel for TYPE_ORIENTATION whose values are computed rather than taken from its own events.
   * recordEvent does nothing here, and the work happens in onSensorEvent when accelerometer or
   * magnetic-field events are forwarded to it.
   */
  public class OrientationCollector extends SensorChannel {
    public static ExtensionDispatcher changeQuickRedirect;
    private float[] rotationMatrix = null;
    /**
     * gravity and geomagnetic keep the last arrays fetched, so once both channels have a reading,
     * every forwarded event recomputes the orientation.
     */
    private float[] gravity = null;
    private float[] geomagnetic = null;

    public OrientationCollector(final int sensorType, final int intervalMillis, final boolean enable) {
      super(sensorType, intervalMillis, enable);
      rotationMatrix = new float[9];
    }

    @Override
    public void onSensorEvent(final SensorEvent event) {
      if (ExtensionInvoker.invoke(new Object[]{event}, this,
          changeQuickRedirect, false, 88, new Class[]{SensorEvent.class}, void.class).handled) {
        return;
      }
      super.onSensorEvent(event);

      SensorChannel sc = channels.get(Sensor.TYPE_ACCELEROMETER);
      if (sc != null) {
        gravity = sc.getLastValues();
      }

      sc = channels.get(Sensor.TYPE_MAGNETIC_FIELD);
      if (sc != null) {
        geomagnetic = sc.getLastValues();
      }

      if ((gravity != null) && (geomagnetic != null)) {
        // getRotationMatrix returns false when the inputs give no usable matrix, such as in free
        // fall, and lastValues then keeps its previous value.
        if (SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
          float[] orientation = new float[3];
          // getOrientation fills and returns the given array with azimuth, pitch and roll in
          // radians.
          lastValues = SensorManager.getOrientation(rotationMatrix, orientation);
        }
      }

      // Throttled by this channel's own interval and enabled flag. Until both inputs have arrived,
      // lastValues is null and recordValues ignores it.
      if (isDue(event)) {
        recordValues(lastValues);
      }
    }

    @Override
    public void recordEvent(final SensorEvent event) {
    }
  }

  /**
   * Inner class, so forwardEvent can look up its dependents in the collector's channel map.
   */
  public class SensorChannel {
    public static ExtensionDispatcher changeQuickRedirect;
    /**
     * The constructor always overwrites this 10000 default.
     */
    long intervalMillis = 10000;
    long lastSampleMillis = 0;

    int sensorType = 0;
    List<Integer> dependents = new ArrayList<>();
    float[] lastValues = null;
    /**
     * samples holds a flat run of Float values, each reading followed by its Long timestamp;
     * batches holds one JSONArray per reading. recordValues fills both buffers.
     */
    final ArrayList samples = new ArrayList();
    final ArrayList<JSONArray> batches = new ArrayList<>();
    private boolean enabled;

    public SensorChannel(final int sensorType, final int intervalMillis,boolean enable) {
      this.sensorType = sensorType;
      this.intervalMillis = intervalMillis;
      this.enabled=enable;
    }

    public void addDependent(final int type) {
      if (ExtensionInvoker.invoke(new Object[]{Integer.valueOf(type)}, this,
          changeQuickRedirect, false, 80, new Class[]{int.class}, void.class).handled) {
        return;
      }
      // Duplicates are ignored, so an event is forwarded at most once to each dependent type.
      if (dependents.contains(type)) {
        return;
      }

      dependents.add(Integer.valueOf(type));
    }

    public void forwardEvent(final SensorEvent event) {
      if (ExtensionInvoker.invoke(new Object[]{event}, this,
          changeQuickRedirect, false, 81, new Class[]{SensorEvent.class}, void.class).handled) {
        return;
      }
      // Dependents are found through the shared map, so a type that has no registered channel is
      // skipped.
      for (int dependType : dependents) {
        SensorChannel sc = channels.get(dependType);
        if (sc == null) continue;
        sc.onSensorEvent(event);
      }
    }

    public void onSensorEvent(final SensorEvent event) {}

    public void recordEvent(final SensorEvent event) {
      if (ExtensionInvoker.invoke(new Object[]{event}, this,
          changeQuickRedirect, false, 82, new Class[]{SensorEvent.class}, void.class).handled) {
        return;
      }
      // Returns before lastValues is updated, so an event of a different type leaves this
      // channel's state alone.
      if (!matchesType(event)) return;
      
      lastValues = event.values;
      if (isDue(event)) recordValues(lastValues);
    }

    /**
     * A null or empty array records nothing and does not reset the interval. JSONArray.put(double)
     * throws for NaN or infinity, so such a value is kept in samples but left out of that batch.
     */
    void recordValues(final float[] values) {
      if (ExtensionInvoker.invoke(new Object[]{values}, this,
          changeQuickRedirect, false, 83, new Class[]{float[].class}, void.class).handled) {
        return;
      }
      if (values == null || values.length == 0) return;
      lastSampleMillis = System.currentTimeMillis();
      
      JSONArray batch = new JSONArray();

      synchronized (samples) {
        for (float f : values) {
          samples.add(Float.valueOf(f));
          try {
            batch.put((double) f);
          } catch (JSONException e) {
          }
        }

        samples.add(Long.valueOf(lastSampleMillis));
        batch.put(lastSampleMillis);
      }

      synchronized (batches) {
        batches.add(batch);
      }
    }

    /**
     * A channel created with type -1 adopts the type of the first event it sees; after that, only
     * events of that type match.
     */
    boolean matchesType(final SensorEvent event) {
      ExtensionResult ext = ExtensionInvoker.invoke(new Object[]{event}, this,
          changeQuickRedirect, false, 84, new Class[]{SensorEvent.class}, boolean.class);
      if (ext.handled) {
        return (Boolean) ext.value;
      }
      int etype = event.sensor.getType();

      if (sensorType == -1) {
        sensorType = etype;
      }

      if (sensorType != etype) {
        return false;
      }
      return true;
    }

    /**
     * Due only when enabled and strictly more than intervalMillis have passed since the last
     * recording. With a 600000 interval and a recording at time 1000, an event at 601000 is not
     * due and one at 601001 is. lastSampleMillis starts at 0, so the first event is due.
     */
    boolean isDue(final SensorEvent event) {
      ExtensionResult ext = ExtensionInvoker.invoke(new Object[]{event}, this,
          changeQuickRedirect, false, 85, new Class[]{SensorEvent.class}, boolean.class);
      if (ext.handled) {
        return (Boolean) ext.value;
      }
      long now = System.currentTimeMillis();

      if (!this.enabled || (now - lastSampleMillis <= intervalMillis)) {
        return false;
      }

      return true;
    }

    /**
     * The count inserted at index 0 is read before either insertion, so it counts stored elements,
     * values plus timestamps, not readings. An empty buffer returns an empty list, which the
     * collector skips.
     */
    public ArrayList drainSamples() {
      ExtensionResult ext = ExtensionInvoker.invoke(new Object[0], this,
          changeQuickRedirect, false, 86, new Class[0], ArrayList.class);
      if (ext.handled) {
        return (ArrayList) ext.value;
      }
      ArrayList result = null;

      synchronized (samples) {
        result = new ArrayList();
        if (samples.size() > 0) {
          result.addAll(samples);
          result.add(0, Integer.valueOf(samples.size()));
          result.add(0, Integer.valueOf(sensorType));
          samples.clear();
        }
      }

      return result;
    }

    /**
     * Copies the batch references and clears the list under the same lock, so each batch is
     * returned by exactly one call.
     */
    public JSONArray drainBatches() {
      ExtensionResult ext = ExtensionInvoker.invoke(new Object[0], this,
          changeQuickRedirect, false, 87, new Class[0], JSONArray.class);
      if (ext.handled) {
        return (JSONArray) ext.value;
      }
      JSONArray result = new JSONArray();
      synchronized (batches) {
        for (JSONArray ja : batches) {
          result.put(ja);
        }

        batches.clear();
      }

      return result;
    }

    public float[] getLastValues() {
      return lastValues;
    }

    public boolean isEnabled() {
      return this.enabled;
    }
  }
}
