package com.altario.logging;

public final class R {
	public static final class raw {
		/** Analytics configuration file. */
		public static final int gtm_analytics=2131165187;
		/** Default container for Google Tag Manager. */
		public static final int gtm_default_container=2131165188;
	}
}
