// Stand-in for the MyTracker SDK's campaign service: a plain Service that does nothing until it is stopped.
package com.my.tracker.campaign

import android.app.Service
import android.content.Intent

class CampaignService : Service() {
    override fun onBind(intent: Intent?) = null
}
