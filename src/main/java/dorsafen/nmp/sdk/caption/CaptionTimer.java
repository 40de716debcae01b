package dorsafen.nmp.sdk.caption;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs the given task on the main thread once a caption's duration has played. Pausing keeps the
 * time left, and start() continues from it.
 */
public class CaptionTimer
{
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTask;
	private final Runnable mExpire = new Runnable()
	{
		public void run()
		{
			mRemaining = 0;
			mRunning = false;
			mTask.run();
		}
	};

	/**
	 * Milliseconds still to play; 0 when nothing is pending.
	 */
	private long mRemaining = 0;
	private long mStartedAt = 0;
	private boolean mRunning = false;

	public CaptionTimer(Runnable task)
	{
		mTask = task;
	}

	/**
	 * Replaces any pending duration. A duration of 0 or less sets nothing, so the caption stays
	 * until it is cleaned.
	 */
	public synchronized void setDuration(long durationMs, boolean start)
	{
		cancel();
		if (durationMs <= 0)
		{
			return;
		}
		mRemaining = durationMs;
		if (start)
		{
			start();
		}
	}

	public synchronized void start()
	{
		if (mRunning || mRemaining <= 0)
		{
			return;
		}
		mRunning = true;
		mStartedAt = SystemClock.uptimeMillis();
		mHandler.postDelayed(mExpire, mRemaining);
	}

	public synchronized void pause()
	{
		if (!mRunning)
		{
			return;
		}
		mHandler.removeCallbacks(mExpire);
		mRunning = false;
		mRemaining = Math.max(1, mRemaining - (SystemClock.uptimeMillis() - mStartedAt));
	}

	public synchronized void cancel()
	{
		mHandler.removeCallbacks(mExpire);
		mRunning = false;
		mRemaining = 0;
	}
}
