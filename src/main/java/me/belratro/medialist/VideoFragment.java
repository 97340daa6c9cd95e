package me.belratro.medialist;

public class VideoFragment extends MediaTabFragment {

	public static final String TAG = VideoFragment.class.getName();
}
