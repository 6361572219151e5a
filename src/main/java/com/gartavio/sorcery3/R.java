package com.gartavio.sorcery3;

public final class R {
	
	public static final class string {
		public static final int kilobytes_per_second = 2130968576;
		public static final int notification_download_complete = 2130968577;
		public static final int notification_download_failed = 2130968578;
		public static final int state_completed = 2130968579;
		public static final int state_connecting = 2130968580;
		public static final int state_downloading = 2130968581;
		public static final int state_failed = 2130968582;
		public static final int state_failed_cancelled = 2130968583;
		public static final int state_failed_fetching_url = 2130968584;
		public static final int state_failed_sdcard_full = 2130968585;
		public static final int state_failed_unlicensed = 2130968586;
		public static final int state_fetching_url = 2130968587;
		public static final int state_idle = 2130968588;
		public static final int state_paused_by_request = 2130968589;
		public static final int state_paused_network_setup_failure = 2130968590;
		public static final int state_paused_network_unavailable = 2130968591;
		public static final int state_paused_roaming = 2130968592;
		public static final int state_paused_sdcard_unavailable = 2130968593;
		public static final int state_paused_wifi_disabled = 2130968594;
		public static final int state_paused_wifi_unavailable = 2130968595;
		public static final int state_unknown = 2130968596;
		public static final int time_remaining = 2130968597;
		public static final int time_remaining_notification = 2130968598;
	}
	
	public static final class drawable {
		public static final int blank = 2130771968;
		public static final int icon = 2130771969;
		public static final int icon_small = 2130771970;
		public static final int logo = 2130771971;
		public static final int twitter = 2130771972;
	}
	
	public static final class layout {
		public static final int share = 2130837504;
		public static final int share_button = 2130837505;
		public static final int share_edit = 2130837506;
		public static final int share_label = 2130837507;
		public static final int share_label_small = 2130837508;
		public static final int share_space = 2130837509;
		public static final int share_twitter = 2130837510;
	}
	
	public static final class xml {
		public static final int file_paths = 2131034112;
	}
	
	public static final class mipmap {
		public static final int background = 2130903040;
		public static final int foreground = 2130903041;
	}
}
