package com.quadetec.android.quadetec;

import android.app.Fragment;

/**
 * Parent of ScreenFragment: the platform fragment that the screens are hosted in
 * (they are found through the activity's getFragmentManager).
 */
public class BaseFragment extends Fragment {
}
