/*
 * Callback contract: states is always one of these three STATES_ constants.
 */
package device.impl;

import android.view.View;

public interface ControlButtonListener {
	int STATES_PRESS = 0;
	int STATES_REPEATED = 1;
	int STATES_RELEASE = 2;
	void onClick(View v,int states);
}
