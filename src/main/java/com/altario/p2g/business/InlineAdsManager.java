package com.altario.p2g.business;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.util.DataUtils;

/**
 * Class to hold the inline ads values and provide the proper logic if inline
 * ads are supported or not.
 */
public class InlineAdsManager {

	/**
	 * The singleton instance.
	 */
	private static InlineAdsManager instance;

	/**
	 * Full ad cap.
	 */
	public int inLineAdCap;

	/**
	 * Repeat of the full ad.
	 */
	public int inLineAdRepeat;

	/**
	 * Default first occurrence.
	 */
	public int inLineAdStart;

	/**
	 * Default constructor.
	 */
	private InlineAdsManager() {
		// inline ads start
		this.inLineAdStart = DataUtils.parseIntSafe(ConfigurationManager.getInstance().getKey("InLineAdStart"));

		// inline ads repeat
		this.inLineAdRepeat = DataUtils.parseIntSafe(ConfigurationManager.getInstance().getKey("InLineAdRepeat"));

		// Fixed cap, not read from configuration like the start and repeat values.
		this.inLineAdCap = 1000;
	}

	/**
	 * @return InlineAdsManager the singleton instance.
	 */
	public static InlineAdsManager getInstance() {
		// Configuration is read only once, on first access; later changes to the keys are not
		// picked up.
		if (null == InlineAdsManager.instance) {
			InlineAdsManager.instance = new InlineAdsManager();
		}
		return InlineAdsManager.instance;
	}

	/**
	 * @return true if inline ads are enabled, false otherwise.
	 */
	public final boolean isInlineAdEnabled() {
		// A missing or unparsable InLineAdStart value is treated as disabled whenever parseIntSafe
		// yields zero or a negative number.
		return this.inLineAdStart > 0;
	}
}
