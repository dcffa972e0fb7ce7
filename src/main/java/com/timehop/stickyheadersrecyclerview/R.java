package com.timehop.stickyheadersrecyclerview;

public final class R {
	
	public static final class styleable {
		
		public static final int RecyclerView_android_orientation   = 0x00000000;
		public static final int RecyclerView_layoutManager         = 0x00000002;
		public static final int RecyclerView_reverseLayout         = 0x00000004;
		public static final int RecyclerView_spanCount             = 0x00000003;
		public static final int RecyclerView_stackFromEnd          = 0x00000005;
		public static final int[] RecyclerView = {
			0x010100c4, 0x010100f1, 0x7f010191, 0x7f010192,
			0x7f010193, 0x7f010194
		};
		
	}
	
	public static final class id {
		
		public static final int item_touch_helper_previous_elevation = 0x7f130021;
		
	}
	
	public static final class dimen {
		
		public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0c011f;
		
	}
	
	public static final class attr {
		
		public static final int layoutManager  = 0x7f010191;
		public static final int reverseLayout  = 0x7f010193;
		public static final int spanCount      = 0x7f010192;
		public static final int stackFromEnd   = 0x7f010194;
		
	}
}
