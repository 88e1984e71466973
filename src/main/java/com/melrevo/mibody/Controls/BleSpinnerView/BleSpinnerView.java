/*
 * Shows a Bluetooth refresh control built from an inflated layout that holds an arrows image and a
 * Bluetooth image. Spinning runs a looping rotate animation on the arrows. Flashing toggles the
 * Bluetooth image between full and dimmed alpha on a fixed interval. The enabled state, spinning
 * and flashing all write image alpha, so each setter checks the other states before it picks a
 * value.
 */
package com.melrevo.mibody.Controls.BleSpinnerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrevo.mibody.R;

public class BleSpinnerView extends RelativeLayout {

	ImageView _arrowsImage;
	ImageView _bluetoohtImage;
	boolean _spinning;
	
	Animation _animation;

	public BleSpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonInit(context);
	}

	public BleSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonInit(context);
	}

	public BleSpinnerView(Context context) {
		super(context);
		commonInit(context);
	}

	/**
	 * Reapplies the current enabled and spinning state once the child images exist, so their alpha
	 * matches the view's state from the start; setSpinning(false) here also cancels the animation
	 * and takes the arrows' alpha from isEnabled().
	 */
	private void commonInit(Context context) {
		String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater;
        inflater = (LayoutInflater)context.getSystemService(infService);        
        inflater.inflate(R.layout.ble_refresh_layout, this, true);
		
		_arrowsImage = (ImageView) findViewById(R.id.ble_refresh_arrows_imageview);
		_bluetoohtImage = (ImageView) findViewById(R.id.ble_refresh_bluetooth_imageview);

		_animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_indefinitely);
		
		setEnabled(isEnabled());
		setSpinning(isSpinning());
	}
	
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// While flashing, the runnable owns the Bluetooth alpha, so enabling and disabling leave
		// the Bluetooth image's alpha as it is until flashing stops.
		_arrowsImage.setAlpha(enabled ? ENABLED_ALPHA : DISABLED_ALPHA);
		if (!_flashing) {
			if (enabled) {
				_bluetoohtImage.setAlpha(ENABLED_ALPHA);
			}
			else {
				_bluetoohtImage.setAlpha(DISABLED_ALPHA);
			}
		}
		// Clickability follows the enabled state, so a disabled control does not take clicks.
		setClickable(enabled);
	}


	public boolean isSpinning() {
		return _spinning;
	}

	public void setSpinning(boolean spinning) {
		_spinning = spinning;
		// While spinning, the arrows are drawn at full alpha even if the view is disabled;
		// stopping restores the alpha that setEnabled would give.
		if (spinning) {
			_arrowsImage.setAlpha(ENABLED_ALPHA);
			_arrowsImage.startAnimation(_animation);
		}
		else {
			_animation.cancel();
			_arrowsImage.setAlpha(isEnabled() ? ENABLED_ALPHA : DISABLED_ALPHA);
		}
	}



	// Flashing..
	static final float ENABLED_ALPHA = 1.0f;
	static final float DISABLED_ALPHA = 0.3f;
	static final long FLASH_INTERVAL = 200;
	boolean _flashing;
	boolean _flashed;
	/**
	 * Each run swaps the Bluetooth image between dimmed and full alpha and reposts itself after
	 * FLASH_INTERVAL ms; once _flashing is false it stops reposting, which ends the cycle.
	 */
	Runnable _flashRunnable = new Runnable() {
		@Override
		public void run() {
			if (_flashing) {
				if (_flashed)
					_bluetoohtImage.setAlpha(DISABLED_ALPHA);
				else
					_bluetoohtImage.setAlpha(ENABLED_ALPHA);
				_flashed = !_flashed;
				postDelayed(_flashRunnable, FLASH_INTERVAL);
			}
		}
	};
	
	public void setFlashing(boolean flash) {
		// Repeated calls with the same value return early, so the runnable is not posted a second
		// time.
		if (_flashing == flash) return;
		_flashing = flash;
		if (flash) {
			_flashed = false;
			_bluetoohtImage.setAlpha(DISABLED_ALPHA);
			getHandler().postDelayed(_flashRunnable, FLASH_INTERVAL);
		}
		else {
			// When flashing stops, the Bluetooth image goes back to the alpha for the current
			// enabled state and pending runs are removed.
			if (isEnabled()) 
				_bluetoohtImage.setAlpha(ENABLED_ALPHA);
			else 
				_bluetoohtImage.setAlpha(DISABLED_ALPHA);
			getHandler().removeCallbacks(_flashRunnable);
		}
	}
}
