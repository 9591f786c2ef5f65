package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.view.View;

/**
 * Holds the fallback ad networks, forwards activity events to them and
 * picks the next fallback network for a banner layout.
 */
public final class FallbackAdManager implements AdBannerLayout {
	private static final boolean debugMode = false; // allows LeadBolt to be chosen as a fallback
	private static final boolean testMode = false;
	
	// Fallback indexes of the ad networks
	private static int networkIndexOne = -1;
	private static int networkIndexTwo = -1;
	private static int networkIndexThree = -1;
	private static int networkIndexFour = -1;
	private static int networkIndexFive = -1;
	private static int networkIndexSix = -1;
	private static int networkIndexSeven = 0;
	private static int networkIndexEight = -1;
	private static int networkIndexNine = -1;
	private static int networkIndexTen = -1;
	private static int networkIndexEleven = -1;
	private static int networkIndexTwelve = -1;
	private static int networkIndexThirteen = -1;
	private static int networkIndexFourteen = -1;
	private static int networkIndexFifteen = -1;
	private static int networkIndexSixteen = -1;
	private static int networkIndexSeventeen = -1;
	private static int networkIndexEighteen = -1;
	private static int networkIndexNineteen = -1;
	private static int networkIndexTwenty = -1;
	private static int networkIndexTwentyOne = -1;
	private static int networkIndexTwentyTwo = -1;
	private static int networkIndexTwentyThree = -1;
	private static int networkIndexTwentyFour = -1;
	private static int networkIndexTwentyFive = -1;
	private static int networkIndexTwentySix = -1;
	private static int networkIndexTwentySeven = -1;
	private static int networkIndexTwentyEight = -1;
	private static int networkIndexTwentyNine = -1;
	private static int networkIndexThirty = -1;
	
	// Ad Networks - static (global) accessible ad networks
	private static NetworkAdapterOne adNetworkOne;
	private static NetworkAdapterTwo adNetworkTwo;
	private static NetworkAdapterThree adNetworkThree;
	private static NetworkAdapterFour adNetworkFour;
	private static NoopNetworkOne adNetworkFive;
	private static NetworkAdapterSix adNetworkSix;
	private static LeadBoltAdapter leadBoltNetwork;
	private static NetworkAdapterEight adNetworkEight;
	private static NoopNetworkFour adNetworkNine;
	private static NetworkAdapterTen adNetworkTen;
	private static NoopNetworkFive adNetworkEleven;
	private static NetworkAdapterTwelve adNetworkTwelve;
	private static NoopNetworkThree adNetworkThirteen;
	private static NoopNetworkTwo adNetworkFourteen;
	private static NetworkAdapterFifteen adNetworkFifteen;
	
	// highest fallback index that is tried
    private static final int maxFallbackIndex = Math.max(debugMode ? 1 : 0, 9);
	
    // current fallback network index
    private static int currentFallbackIndex = 0;
	
	private static boolean networkEnabled = false;
	
	public FallbackAdManager() {
	}	
	
	/**
	 * Nothing to clear; kept as a lifecycle hook.
	 */
	static void clearNetworks() {
	}	

	/**
	 * No ad network needs work at this point; kept as a lifecycle hook.
	 */
	static void checkNetworksReady() {
	}	
		
	/**
	 * Forwards onShow to every ad network created so far.
	 */
	static void dispatchShow(Activity activity) {
		// Networks are created on demand, so a null one is skipped and gets no event.
		if (adNetworkOne != null) {
			adNetworkOne.onShow(activity);
		}
		if (adNetworkTwo != null) {
			adNetworkTwo.onShow(activity);
		}
		if (adNetworkThree != null) {
			adNetworkThree.onShow(activity);
		}
		if (adNetworkFour != null) {
			adNetworkFour.onShow(activity);
		}
		if (adNetworkFive != null) {
			adNetworkFive.onShow(activity);
		}
		if (adNetworkSix != null) {
			adNetworkSix.onShow(activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onShow(activity);
		}
		if (adNetworkEight != null) {
			adNetworkEight.onShow(activity);
		}
		if (adNetworkNine != null) {
			adNetworkNine.onShow(activity);
		}
		if (adNetworkTen != null) {
			adNetworkTen.onShow(activity);
		}
		if (adNetworkEleven != null) {
			adNetworkEleven.onShow(activity);
		}
		if (adNetworkTwelve != null) {
			adNetworkTwelve.onShow(activity);
		}
		if (adNetworkThirteen != null) {
			adNetworkThirteen.onShow(activity);
		}
		if (adNetworkFourteen != null) {
			adNetworkFourteen.onShow(activity);
		}
		if (adNetworkFifteen != null) {
			adNetworkFifteen.onShow(activity);
		}
	}	
	
	/**
	 * Forwards onHide to every ad network created so far.
	 */
	static void dispatchHide(Activity activity) {
		// Same order and null rule as dispatchShow.
		if (adNetworkOne != null) {
			adNetworkOne.onHide(activity);
		}
		if (adNetworkTwo != null) {
			adNetworkTwo.onHide(activity);
		}
		if (adNetworkThree != null) {
			adNetworkThree.onHide(activity);
		}
		if (adNetworkFour != null) {
			adNetworkFour.onHide(activity);
		}
		if (adNetworkFive != null) {
			adNetworkFive.onHide(activity);
		}
		if (adNetworkSix != null) {
			adNetworkSix.onHide(activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onHide(activity);
		}
		if (adNetworkEight != null) {
			adNetworkEight.onHide(activity);
		}
		if (adNetworkNine != null) {
			adNetworkNine.onHide(activity);
		}
		if (adNetworkTen != null) {
			adNetworkTen.onHide(activity);
		}
		if (adNetworkEleven != null) {
			adNetworkEleven.onHide(activity);
		}
		if (adNetworkTwelve != null) {
			adNetworkTwelve.onHide(activity);
		}
		if (adNetworkThirteen != null) {
			adNetworkThirteen.onHide(activity);
		}
		if (adNetworkFourteen != null) {
			adNetworkFourteen.onHide(activity);
		}
		if (adNetworkFifteen != null) {
			adNetworkFifteen.onHide(activity);
		}
	}	

	/**
	 * No ad network needs to be started; kept as a lifecycle hook.
	 */
	static void checkNetworksStarted() {
	}
	
	/**
	 * Forwards onDestroy to every ad network created so far.
	 */
	static void dispatchDestroy(Activity activity) {
		// Same order and null rule as dispatchShow.
		if (adNetworkOne != null) {
			adNetworkOne.onDestroy(activity);
		}
		if (adNetworkTwo != null) {
			adNetworkTwo.onDestroy(activity);
		}
		if (adNetworkThree != null) {
			adNetworkThree.onDestroy(activity);
		}
		if (adNetworkFour != null) {
			adNetworkFour.onDestroy(activity);
		}
		if (adNetworkFive != null) {
			adNetworkFive.onDestroy(activity);
		}
		if (adNetworkSix != null) {
			adNetworkSix.onDestroy(activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onDestroy(activity);
		}
		if (adNetworkEight != null) {
			adNetworkEight.onDestroy(activity);
		}
		if (adNetworkNine != null) {
			adNetworkNine.onDestroy(activity);
		}
		if (adNetworkTen != null) {
			adNetworkTen.onDestroy(activity);
		}
		if (adNetworkEleven != null) {
			adNetworkEleven.onDestroy(activity);
		}
		if (adNetworkTwelve != null) {
			adNetworkTwelve.onDestroy(activity);
		}
		if (adNetworkThirteen != null) {
			adNetworkThirteen.onDestroy(activity);
		}
		if (adNetworkFourteen != null) {
			adNetworkFourteen.onDestroy(activity);
		}
		if (adNetworkFifteen != null) {
			adNetworkFifteen.onDestroy(activity);
		}
	}	
	
	/**
	 * This function resets the current index to 0.
	 */
	@Override
	public final void resetFallbackIndex() {
		// this gets the first ad network lined up
        currentFallbackIndex = 0;
	}
	
   /**
    * Advances the fallback index and, if a fallback network is found, hands it the
    * banner view found in the content view.
    */
	@Override
	public final void loadNextFallback(Activity activity, View contentView) {
	    AnimatedBanner nextNetwork;
		// With a null contentView the index does not advance and nothing is loaded.
		if (contentView != null) {
	        // The index advances even when no network is found, so each call moves one step along
	        // the chain until resetFallbackIndex.
	        int index = currentFallbackIndex + 1;
	        currentFallbackIndex = index;
	        nextNetwork = null;
	        // only LeadBolt is in the fallback chain, and only in debug mode
	        for (; index <= maxFallbackIndex; index++) {
				// maxFallbackIndex is 9 whether or not debugMode is set, and only slot 1 has a
				// network. With debugMode on and index 0, the next call picks slot 1. Later calls
				// start at 2 and find nothing until a reset.
				if (debugMode && index == 1) {
					currentFallbackIndex = index;
					// Created on first use and then reused across calls.
					if (leadBoltNetwork == null) {
						leadBoltNetwork = new LeadBoltAdapter();
					}
					nextNetwork = leadBoltNetwork;
					break;
				}
	        }
            
            // if we have loaded the ad network, ask the ad network to show the ad
			if (nextNetwork != null) {
				// The network is linked to this manager and marked shown before its view is looked
				// up.
				nextNetwork.adView = this;
				nextNetwork.shown = true;
			}
            
            if (nextNetwork != null) {	            
	            // get reference to the sub view of the ad network
		        int id = nextNetwork.getLayoutId();
				// If no view with this id is found under contentView, onViewInflated is skipped
				// but the network stays marked shown.
				View adViewBanner = ViewUtils.findView(contentView, id);
		        if (adViewBanner != null) {
		        	nextNetwork.onViewInflated(activity, adViewBanner);
		        }
			}
		}
	}	

}
