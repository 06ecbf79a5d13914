/*
 * Shows the game full screen with looping background music and passes accelerometer readings into
 * the game view. The listener copies each reading into the view's dataX and dataY fields, and the
 * game thread reads those fields. Pausing stops the music and the sensor updates, resuming starts
 * both again, and destroying the activity releases the music player.
 */
package com.example.flybird;

import android.app.Activity;
import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity {

	private SensorManager manager;
	private Sensor sensor;
	private MediaPlayer player;
	private MySurfaceView gameView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.activity_main);
		
	    player = MediaPlayer.create(this, R.raw.bgmusic);
	    player.setLooping(true);
	    player.start();
	    // The view casts its Context to MainActivity, so it must be created from this activity.
	    gameView = new MySurfaceView(this);
        // This replaces the layout set above, so the game view fills the window.
        setContentView(gameView);
	    
	    //注册加速度 感应器监听  
	    manager=(SensorManager) getSystemService(Service.SENSOR_SERVICE);  
	    sensor=manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);  
	    manager.registerListener(sensorListener, sensor,SensorManager.SENSOR_DELAY_GAME);  
   
	}
	@Override
	protected void onPause() {
		super.onPause();
		player.pause();
		// Stops sensor updates while the activity is hidden, so tilt is not read in the
		// background.
		manager.unregisterListener(sensorListener);
	}
	@Override
	 protected void onResume() {  
		super.onResume();
		player.start();
		manager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);  
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released here and cannot be restarted afterwards.
		player.release();
	}
	final SensorEventListener sensorListener=new SensorEventListener() {  
	      
	    // For the accelerometer, values[0] is acceleration along the device's x axis and values[1]
	    // along its y axis.
	    public void onSensorChanged(SensorEvent event) {
	        gameView.dataX = event.values[0];
	        gameView.dataY = event.values[1];
	    }  
	    
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {  
	          
	    }  
	};  
}
