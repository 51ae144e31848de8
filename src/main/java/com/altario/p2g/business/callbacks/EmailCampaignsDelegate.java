package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.EmailCampaign;

import java.util.List;

/**
 * Interface for Email Campaign Processor delegate events.
 */

public interface EmailCampaignsDelegate {
    /**
     * Handles successful completion of email campaign call.
     *
     * @param mEmailCampaigns List of email campaign.
     */
    void handleEmailCampaignsSuccess(List<EmailCampaign> mEmailCampaigns);

    /**
     * Handles unsuccessful completion of email campaign call.
     */
    void handleEmailCampaignsError();
}
