package com.mpcore.common.entity;

import java.util.List;

/**
 * The campaigns of one answer of the campaign server.
 */
public class CampaignResponse {

    private final List<Campaign> campaigns;

    public CampaignResponse(List<Campaign> campaigns) {
        // Kept as given, not copied; the caller and this response share the list.
        this.campaigns = campaigns;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }
}
