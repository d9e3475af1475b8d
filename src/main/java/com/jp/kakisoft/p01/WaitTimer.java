/*
 * Measures progress through a wait of ms milliseconds as a fraction from 0 to 1. set starts the
 * wait, get reports elapsed/ms clamped to that range, and isFinish is true at 1. onPouase freezes
 * progress, and onRestart resumes it by carrying the paused amount in pouseTime.
 */
package com.jp.kakisoft.p01;

import android.annotation.SuppressLint;

public class WaitTimer {

	private long startTime;
	private long endTime;

	private int ms;

	private long pouseTime;

	private boolean fPouse;

	public void set(int ms){
		this.ms = ms;
		startTime = System.currentTimeMillis();
		endTime = startTime + ms;
		pouseTime = 0;
	}

	public boolean isFinish(){
		return (get() >= 1.0)	;
	}

	/**
	 * Restarts the window but keeps pouseTime, so progress resumes from the carried fraction
	 * rather than from 0.
	 */
	public void reset(){
		startTime = System.currentTimeMillis();
		endTime = startTime + ms;
	}



	public void onPouase(){
		// Example: ms=1000, paused 300 ms in. pouseTime=300, and get() returns 0.3 while paused.
		// After onRestart it continues from 0.3, since pouseTime stays added until set().
		pouseTime = System.currentTimeMillis() + pouseTime - startTime;
		fPouse = true;
	}

	/**
	 * With pouseTime 300 and ms 1000, restarting at time T makes get() reach 1.0 at T + 700.
	 */
	public void onRestart(){
		startTime = System.currentTimeMillis();
		endTime = startTime + ms;
		fPouse = false;
	}

	@SuppressLint("DefaultLocale")
	public String toString(){
		return String.format("[%d %d %d]", startTime,System.currentTimeMillis(), endTime);
	}


	public double get(){
		long t = System.currentTimeMillis();
		double ret;
		t += pouseTime;


		// A duration of zero or less counts as already finished.
		if(ms <= 0){
			ret = 1.0;
		}else if(fPouse){
			ret = ((double)pouseTime / (double)ms);
		}else if (t >= endTime) {
			ret = 1.0;
		} else {
			ret = ((double)(t - startTime) / (double)ms);
		}

		if(ret > 1.0){
			ret = 1.0;
		}else if(ret < 0.0){
			ret = 0;
		}

		return ret;
	}

}
