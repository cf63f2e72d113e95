package com.example.photoview;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 2130837621;
	}

	public static final class string {
		public static final int app_name = 2131427348;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131493182;
		public static final int AppTheme = 2131493183;
	}
}
